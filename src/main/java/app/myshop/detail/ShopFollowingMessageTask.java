/*
 * Runnable that animates a store-following message in the shop detail fragment. It falls back to
 * the store_following_message string resource when the given text is null or empty.
 */
package app.myshop.detail;

import android.text.TextUtils;

import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.myshop.ShopDetailWebFragment;

public class ShopFollowingMessageTask implements Runnable {
    public final ShopDetailWebFragment fragment;
    public final String message;

    public ShopFollowingMessageTask(ShopDetailWebFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        // The fallback is resolved through getString when the task runs, so the fragment must be
        // attached at that moment.
        ShopDetailWebFragment.animateMessage(fragment,
                (TextUtils.isEmpty(message)) ?
                        fragment.getString(R.string.store_following_message) :
                        message);
    }
}
