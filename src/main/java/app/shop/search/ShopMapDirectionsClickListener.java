/*
 * Opens directions for a fixed URI when clicked. It tries the Google Maps app first, then any app
 * that can handle ACTION_VIEW for the URI. If no app resolves, it shows a processing-failed dialog
 * instead of starting anything.
 */
package app.shop.search;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.fragment.shopSearch.ShopSearchMapFragment;

public class ShopMapDirectionsClickListener implements View.OnClickListener {

    @NonNull
    public final ShopSearchMapFragment mapFragment;

    @NonNull
    public final Uri uri;

    public ShopMapDirectionsClickListener(@NonNull ShopSearchMapFragment fragment, @NonNull Uri uri) {
        this.mapFragment = fragment;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the package limits the intent to the Maps app; resolveActivity returns null if
        // that app is not installed or cannot handle the URI.
        mapIntent.setPackage("com.google.android.apps.maps");

        // Fall back to any app that can view the URI when Google Maps is unavailable
        if (mapIntent.resolveActivity(mapFragment.getActivity().getPackageManager()) == null) {
            mapIntent = new Intent(Intent.ACTION_VIEW, uri);
            // When neither intent resolves, the method returns before startActivity, which would
            // otherwise throw ActivityNotFoundException.
            if (mapIntent.resolveActivity(mapFragment.getActivity().getPackageManager()) == null) {
                AlertDialogFragment dialog = AlertDialogFragment.createWithMessage(mapFragment.getString(R.string.processing_failed));
                dialog.display(mapFragment.getFragmentManager());
                return;
            }
        }

        mapFragment.startActivity(mapIntent);
    }
}
