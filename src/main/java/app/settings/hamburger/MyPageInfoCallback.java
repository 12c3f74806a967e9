/*
 * Fills the my-page fragment from a loaded Account. It sets the nickname as both the text and the
 * content description of the name view. It builds a placeholder drawable from the icon path saved
 * under defaultUserIconPath, then has ImageLoader load the account's icon URL into the fragment's
 * image view. ProfileImageCallback receives that load's result. Finally, the newsletter button is
 * shown only when the account has an EC mail address.
 */
package app.settings.hamburger;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import app.api.request.AccountApi;
import app.cache.FileCache;
import app.cache.ImageLoader;
import app.model.Account;

import net.velnebex.passport.android.view.fragment.hamburger.MyPageFragment;

/**
 * 取得したユーザ情報をマイページに表示する
 */
public class MyPageInfoCallback implements AccountApi.AccountListener {

    public MyPageInfoCallback(final MyPageFragment fragment) {
        this.fragment = fragment;
    }

    public final MyPageFragment fragment;

    @Override
    public void onUserInfoLoaded(Account account) {
        fragment.userNameView.setText(account.nickName);
        fragment.userNameView.setContentDescription(account.nickName);

        Context context = fragment.getContext();
        String userIconUrl = account.userIconImage;
        // When no path has been stored, getString returns the supplied default instead of null.
        String basePath =
                (PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("defaultUserIconPath", ""));

        // 保存済みのデフォルトアイコンパスが無い場合は空文字で読み込む
        BitmapDrawable loadingDrawable = new BitmapDrawable(fragment.getContext().getResources(),
                ImageLoader.loadBitmap(fragment.getContext(),
                        basePath != null && !basePath.equals("") ? basePath : "",
                        -1, FileCache.CacheType.DEFAULT_USER_ICON));

        // The loading drawable is shown until the real icon arrives. The last argument comes from
        // account.isUserIconImage().
        ImageLoader.setImage(context,
                userIconUrl,
                loadingDrawable,
                // 実際に表示するイメージビュー
                fragment.userImageView,
                null,
                -1,
                -1,
                // ロード完了時のコールバック
                new ProfileImageCallback(fragment, fragment.userImageView, fragment.loadingBar),
                true,
                account.isUserIconImage());

        // Both branches set the visibility, so a repeated load always leaves the button matching
        // the latest account.
        if (!account.hasEcMailAddress()) {
            fragment.newsletterButton.setVisibility(View.GONE);
        } else {
            fragment.newsletterButton.setVisibility(View.VISIBLE);
        }
    }
}
