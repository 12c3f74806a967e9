/*
 * Enumerates account-link and unlink actions, each pairing a numeric code with a descriptive
 * request name that the constructor sets once and the getters or public fields expose.
 */
package app.account.support;

public enum AccountLinkType {
    LOGIN(1, "LINEアカウント以外の連携"),

    // LINE連携
    LINK_LINE(2, "LINEアカウントの連携"),


    // ネットストアアカウント連携解除
    UNLINK_DIALOG_MEMBER(3,"ネットストアアカウントの連携解除"),

    // Twitterアカウント連携解除
    UNLINK_DIALOG_TWITTER(4,"Twitterアカウントの連携解除"),

    // MUJICard連携解除
    UNLINK_DIALOG_CARD(5,"MUJICard情報の連携解除"),

    // LINEアカウント連携解除
    UNLINK_DIALOG_LINE(6,"LINEアカウントの連携解除"),
    RESTORE_LINE_ALERT(7, "LINEアカウントが他のpassportIDに紐づけ済み時のアラート表示"),
    // FaceBookアカウントの連携解除
    UNLINK_DIALOG_FACE_BOOK(8,"FaceBookアカウントの連携解除"),
    UNLINK_DIALOG_GOOGLE(9,"Googleの連携解除"),
    UNLINK_DIALOG_APPLE(10,"Appleの連携解除");

    /**
     * Codes run 1 to 10 in declaration order, so each constant's code equals its ordinal plus one.
     */
    public int code;
    public String requestName;

    AccountLinkType(int code, String requestName) {
        this.code = code;
        this.requestName = requestName;
    }

    public int getCode() {
        return code;
    }

    public String getRequestName() {
        return requestName;
    }
}
