/*
 * Shows a maintenance notice built from a GeneralItem passed in the arguments under
 * KEY_MAINTENANCE_ITEM, together with the barcode number kept in default shared preferences under
 * barcodeNo. onCreateView does all of the work: it renders the barcode as grouped digits and an
 * image only when a number is stored, then fills the message and the underlined learn-more link
 * from the item's option1 and option2. initViews sets the action bar title, and a tap on the
 * barcode area goes to the inherited increaseBrightnessTemporarily.
 */
package net.velnebex.passport.android.view.fragment.maintenance;

import app.util.AppUtils;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.maintenance.webview.MaintenanceWebViewClickListener;


import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.GeneralItem;
import net.velnebex.passport.android.my.R;

public class MaintenanceFragment extends MujiBaseFragment {

    public View rootView;
    public Bitmap barcodeBitmap;
    public View barcodeLoadingView = null;

    public GeneralItem menuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The item is read first because option1 and option2 are needed further down; a null
        // bundle or an absent key ends in a NullPointerException when option1 is read.
        menuItem = getArguments().getParcelable("KEY_MAINTENANCE_ITEM");
        rootView = inflater.inflate(R.layout.fragment_maintenance, container, false);
        barcodeLoadingView = rootView.findViewById(R.id.maintenance_barcode_loading);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "MUJI FONT Light.otf");
        SharedPreferences sharedPref = PreferenceManager
            .getDefaultSharedPreferences(getActivity());
        String barcode = sharedPref.getString("barcodeNo", "");
        // A null or empty stored value is treated the same way, so the whole barcode block below
        // is skipped and those views keep their layout defaults.
        if (barcode == null || barcode.equals("")) {
            barcode = "";
        }
        if (!barcode.isEmpty()) {
            ConstraintLayout link = rootView.findViewById(R.id.maintenance_barcode_area);
            link.setOnClickListener(barcodeAreaClickListener);

            // Groups the digits in fours with a space between groups but none at the end:
            // "123456789" gives "1234 5678 9", while "12345678" gives "1234 5678" because at count
            // 8 the length check suppresses the space.
            int count = 0;
            StringBuilder formatted = new StringBuilder();
            while (count < barcode.length()) {
                formatted.append(barcode.charAt(count));
                count++;
                if (count % 4 == 0) {
                    if (count != barcode.length())
                        formatted.append(" ");
                }
            }
            TextView tvBarcode = rootView.findViewById(R.id.maintenance_barcode_number);
            tvBarcode.setTypeface(typeface);
            String barcodeNoDesc = getString(R.string.accessibility_barcode_no_area);
            String barcodeNo = formatted.toString();
            String barcodeAccessKey = getContext().getString(R.string.accessibility_screen_max_brightness);
            // The content description joins three parts in order: the area label, the grouped
            // number after AppUtils.separateCharacters, and the brightness hint string.
            barcodeNoDesc += AppUtils.separateCharacters(getContext(), barcodeNo);
            barcodeNoDesc += barcodeAccessKey;
            tvBarcode.setContentDescription(barcodeNoDesc);
            tvBarcode.setText(formatted.toString());
            ImageView barcodeImage = rootView.findViewById(R.id.maintenance_barcode_image);
            // The bitmap is built from the raw, ungrouped number at the size given by the
            // barcode_image dimensions.
            barcodeBitmap = AppUtils.createBarcodeBitmap(barcode,
                getResources().getDimensionPixelSize(R.dimen.barcode_image_width),
                getResources().getDimensionPixelSize(R.dimen.barcode_image_height));

            // A null bitmap makes the loading view visible, and setImageBitmap(null) then leaves
            // the ImageView empty.
            if (barcodeBitmap == null) {
                barcodeLoadingView.setVisibility(View.VISIBLE);
            }

            barcodeImage.setImageBitmap(barcodeBitmap);
        }
        TextView message = rootView.findViewById(R.id.maintenance_message_text);
        message.setText(menuItem.option1);
        message.setContentDescription(menuItem.option1);
        TextView textView = rootView.findViewById(R.id.maintenance_link_learn_more);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setText(menuItem.option2);
        textView.setContentDescription(menuItem.option2);
        textView.setOnClickListener(new MaintenanceWebViewClickListener(this));

        return rootView;
    }

    @Override
    public void initViews() {
        hideActionBarViews();
        String title = getString(R.string.maintenance_title);
        String description = getString(R.string.accessibility_maintenance_title);
        setActionBarTitleWithDescription(title, description);
    }

    public View.OnClickListener barcodeAreaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Routed through the static helper, which calls the inherited
            // increaseBrightnessTemporarily on this fragment.
            MaintenanceFragment.onBarcodeAreaClick(MaintenanceFragment.this);
        }
    };

    public static void onBarcodeAreaClick(MaintenanceFragment fragment) {
        fragment.increaseBrightnessTemporarily();
    }

}
