/*
 * Pairs each ID or login kind with the code string it carries; for example, MAIL's getIdType
 * returns "N".
 */
package app.api.auth;

/**
 * ID type and its code value.
 *
 */
public enum IdType {

    BARCODE("A"), MAIL("N"), CARD("C"), LINE("L"),LINE2("L2"), FACE_BOOK("FACEBOOK"),GOOGLE("google"),APPLE("apple");

    public String idType;

    IdType(String idType) {
        this.idType = idType;
    }

    public String getIdType() {
        return idType;
    }
}
