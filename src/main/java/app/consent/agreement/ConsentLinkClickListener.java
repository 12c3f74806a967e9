/*
 * Click listener set on the whole label when touch exploration is on; it passes the row position
 * captured when the row was bound to AgreementAdapter.handleItemClick.
 */
package app.consent.agreement;

import android.view.View;

public class ConsentLinkClickListener implements View.OnClickListener {
    public final int position;
    public final AgreementAdapter agreementAdapter;

    public ConsentLinkClickListener(AgreementAdapter agreementAdapter, int position) {
        this.agreementAdapter = agreementAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AgreementAdapter.handleItemClick(this.agreementAdapter, this.position);
    }
}
