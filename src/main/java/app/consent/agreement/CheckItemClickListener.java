/*
 * Handles a checkbox tap in one agreement row. It copies the box's new state into the shared
 * AgreementAdapter.items entry at the position captured when the row was bound. It then recounts
 * every item and enables the activity's agree button only when all of them are checked. The
 * activity is reached through the adapter's linkHandler, cast to
 * AgreementActivity.AsyncTaskCallback.ItemLinkHandler.
 */
package app.consent.agreement;

import android.view.View;

import net.velnebex.passport.android.AgreementActivity;
import net.velnebex.passport.android.model.CheckItem;

public class CheckItemClickListener implements View.OnClickListener {

    public final int position;
    public final AgreementAdapter.AgreementViewHolder holder;
    public final AgreementAdapter agreementAdapter;

    public CheckItemClickListener(AgreementAdapter agreementAdapter, int position, AgreementAdapter.AgreementViewHolder agreementViewHolder) {
        this.agreementAdapter = agreementAdapter;
        this.position = position;
        this.holder = agreementViewHolder;
    }

    @Override
    public void onClick(View view) {
        AgreementAdapter.items.get(position).checked = holder.checkBox.isChecked();
        AgreementAdapter.LinkHandler linkHandler = this.agreementAdapter.linkHandler;
        if (((AgreementActivity.AsyncTaskCallback.ItemLinkHandler) linkHandler) != null) {
            // For example, three items with two checked leave the button disabled, and an empty
            // list gives 0 == 0 and enables it.
            int checkedCount = 0;
            for (CheckItem checkItem : AgreementAdapter.items) {
                if (checkItem.checked) {
                    checkedCount++;
                }
            }
            int size = AgreementAdapter.items.size();
            AgreementActivity.AsyncTaskCallback asyncTaskCallback = ((AgreementActivity.AsyncTaskCallback.ItemLinkHandler) linkHandler).listener;
            // The agree button is enabled only while every item is checked
            if (size == checkedCount) {
                asyncTaskCallback.activity.agreeButton.setEnabled(true);
                return;
            } else {
                asyncTaskCallback.activity.agreeButton.setEnabled(false);
                return;
            }
        }
        // Reached only when linkHandler is null; throwing null raises a NullPointerException.
        throw null;
    }
}
