/*
 * Plays a second check-in animation once the first ends, then finishes the check-in. When
 * checkin_action_after ends on the layout, it removes the stamp, clears and disables the
 * background, and saves the shop as fragment.selectedShop. It then offers a follow dialog unless
 * fragment.favoriteStores already holds that shop's code.
 */
package app.shop.search;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import net.velnebex.passport.android.model.FavoriteStore;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.CheckInShopFollowDialogFragment;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchFragment;

// animation終了後の処理
public class CheckInAnimationListener implements Animation.AnimationListener {

    @NonNull
    public final ShopSearchFragment fragment;

    @NonNull
    public final RelativeLayout layout;

    @NonNull
    public final ImageView stampView;

    @NonNull
    public final Shop shop;

    public CheckInAnimationListener(@NonNull ShopSearchFragment fragment, @NonNull RelativeLayout layout, @NonNull ImageView stampView, @NonNull Shop shop) {
        this.fragment = fragment;
        this.layout = layout;
        this.stampView = stampView;
        this.shop = shop;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The follow-up animation is loaded with the fragment's activity as context, so the
        // fragment must still be attached when the first animation ends.
        Animation afterAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.checkin_action_after);
        afterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // All cleanup and the follow decision run only after the second animation, not the
            // first.
            @Override
            public void onAnimationEnd(Animation animation) {
                // スタンプを非表示にする
                layout.removeView(stampView);
                // 背景色を戻す
                layout.setBackgroundColor(0);
                // 背景色を押せないようにする
                layout.setClickable(false);

                // 選択された店舗を保存
                fragment.selectedShop = shop;

                // フォロー状態であればフォロー提案を出さない
                if (fragment.favoriteStores == null || fragment.favoriteStores.size() == 0) {
                    // フォロー提案ダイアログを出す
                    CheckInShopFollowDialogFragment.OnClickListener actionListener =
                            fragment.followDialogListener;
                    // The dialog gets the fragment's followDialogListener as a Parcelable under
                    // "key_dialog_click". The fragment is set as its target with request code 0.
                    CheckInShopFollowDialogFragment followDialog = new CheckInShopFollowDialogFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("key_dialog_click", actionListener);
                    followDialog.setArguments(args);
                    followDialog.setTargetFragment(fragment, 0);
                    followDialog.display(fragment.getFragmentManager());
                } else {
                    // Compares the selected shop's shopCode with each favorite's shopCd. For
                    // example, with favorites A and B, checking in at B returns here with no
                    // dialog, while checking in at C falls through to the dialog below.
                    for (FavoriteStore favoriteStore : fragment.favoriteStores) {
                        // equals is called on shopCode, so the selected shop must carry a non-null
                        // code.
                        if (fragment.selectedShop.shopCode.equals(favoriteStore.shopCd)) {
                            return;
                        }
                    }
                    // フォロー提案ダイアログを出す
                    CheckInShopFollowDialogFragment.OnClickListener actionListener =
                            fragment.followDialogListener;
                    CheckInShopFollowDialogFragment followDialog = new CheckInShopFollowDialogFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("key_dialog_click", actionListener);
                    followDialog.setArguments(args);
                    followDialog.setTargetFragment(fragment, 0);
                    followDialog.display(fragment.getFragmentManager());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The second animation runs on the same layout that the stamp is later removed from.
        layout.startAnimation(afterAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
