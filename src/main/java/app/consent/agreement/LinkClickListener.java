/*
 * Receives taps on the linkified span from LinkClickMovementMethod and hands the row position
 * captured when the row was bound to AgreementAdapter.handleItemClick. The TextView and Uri are
 * ignored, so the action depends only on the item.
 */
package app.consent.agreement;

import android.net.Uri;
import android.widget.TextView;

import app.text.link.LinkClickMovementMethod;

public class LinkClickListener implements LinkClickMovementMethod.OnLinkClickListener {
    public final int position;
    public final AgreementAdapter agreementAdapter;

    public LinkClickListener(AgreementAdapter agreementAdapter, int position) {
        this.agreementAdapter = agreementAdapter;
        this.position = position;
    }

    @Override
    public void onLinkClick(TextView textView, Uri uri) {
        AgreementAdapter.handleItemClick(this.agreementAdapter, this.position);
    }
}
