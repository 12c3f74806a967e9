/*
 * Shows a Google map with its zoom controls turned off and a transparent full-size layer over the
 * map view. createWithOptions builds a GoogleMapOptions with zoom controls disabled and passes it
 * to a new instance in the arguments under "MapOptions". onCreateView then adds the overlay on top
 * of the view that SupportMapFragment creates.
 */
package net.velnebex.passport.android.fragment.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;

public class MujiMapFragment extends SupportMapFragment {
    public static MujiMapFragment createWithOptions() {
        GoogleMapOptions options = new GoogleMapOptions();
        options.zoomControlsEnabled(false);

        // Create a map fragment
        MujiMapFragment map = new MujiMapFragment();

        // Assign the MapOptions
        Bundle extras = new Bundle();
        // SupportMapFragment reads the map options from the arguments under this key.
        extras.putParcelable("MapOptions", options);
        map.setArguments(extras);

        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast below requires the parent's root view to be a ViewGroup.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout fl = new FrameLayout(getActivity());
        // The FrameLayout is added last, so it draws above the map's own children while staying
        // fully transparent.
        fl.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) rootView).addView(fl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }
}
