/*
 * Shows shops around a position on a map, with a bottom sheet that holds either a distance-sorted
 * shop list or one shop's detail. onViewCreated calls checkLocationPermission, which either asks
 * LocationUpdater for a fix or falls back to the default coordinates through initMap and
 * loadNearbyShops. A successful load sorts the list and rebuilds the markers; markersByKey and
 * shopsByKey share one coordinate key, so a list tap finds its marker and a marker tap finds its
 * shop. The sheet callback and onSlide move the peek height between a low height and
 * peekHeightMax, update map padding and record sheetStatus. hideShopDetail reads sheetStatus to
 * put the list back in its earlier state.
 */
package net.velnebex.passport.android.view.fragment.shopSearch;

import app.util.AppUtils;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.api.request.PagedListLoader;
import app.api.request.ShopListRequest;
import app.shop.checkin.ShopListAdapter;
import app.shop.search.ShopDistanceComparator;
import app.shop.search.ShopMapDirectionsClickListener;
import app.shop.search.ShopMapWebClickListener;
import app.util.PanelState;
import i.a.a.a.tracking.location.LocationUpdater;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.velnebex.passport.android.dialog.AlertDialogFragment;
import net.velnebex.passport.android.dialog.LocationConfirmDialigFragment;
import net.velnebex.passport.android.fragment.common.MujiBaseFragment;
import net.velnebex.passport.android.model.Shop;
import net.velnebex.passport.android.my.R;
import net.velnebex.passport.android.view.activity.WebViewActivity;

import org.json.JSONObject;

public class ShopSearchMapFragment extends MujiBaseFragment
        implements OnMapReadyCallback
        , LocationUpdater.MapHost
        , LocationUpdater.MapFragmentTarget
        , GoogleMap.OnInfoWindowClickListener
        , GoogleMap.OnMarkerClickListener
        , LocationConfirmDialigFragment.LocationConfirmListener
        , AlertDialogFragment.ResultListener {

    /**
     * onDenyLocation and onPermitLocation act only when they are given this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 100;
    /**
     * Request code of the runtime permission request in checkLocationPermission;
     * onRequestPermissionsResult handles only this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_MAP = 101;

    /**
     * The shop request's error dialogs use REQUEST_CODE_ERROR and the disabled-location alert uses
     * REQUEST_CODE_LOCATION; onButtonClicked does nothing with either.
     */
    private static final int REQUEST_CODE_ERROR = 1;
    private static final int REQUEST_CODE_LOCATION = 2;

    // UI Objects
    public View rootView;
    public AppCompatImageView closeButton;
    public RecyclerView shopRecycler;
    public ConstraintLayout shopDetailLayout;
    public AppCompatButton searchAroundButton;
    public TextView nearShopLabel;
    /**
     * One sheet shows both the list and the detail layout, and its peek height is switched at
     * runtime between the three heights below.
     */
    public BottomSheetBehavior bottomSheetBehavior;

    /**
     * Pixel sizes read once in onCreateView: peekHeightMax is the raised collapsed height,
     * peekHeightMin the list's low height and peekHeightDetailMin the detail's low height.
     */
    public int peekHeightMax;
    public int peekHeightMin;
    public int peekHeightDetailMin;

    public LocationUpdater locationHelper;

    public List<Shop> shops = new ArrayList<>();

    /**
     * The defaults come from string resources, and the current pair starts equal to them;
     * showShopDetail compares the two pairs to choose between its two route URI forms.
     */
    public double defaultLatitude;
    public double defaultLongitude;
    public double currentLatitude;
    public double currentLongitude;
    /**
     * True while the sheet may still rise to peekHeightMax on an upward drag; onSlide clears it
     * when it raises the sheet, and the STATE_HIDDEN branch sets it again.
     */
    public boolean canExpand = Boolean.TRUE;
    /**
     * List layout state as a PanelState status, written on collapse, expansion and hiding and read
     * by hideShopDetail; expandedStatus is written for the detail layout only.
     */
    public Integer sheetStatus = PanelState.MIN.getStatus();
    public Integer expandedStatus;
    /**
     * False until the first loadNearbyShops call, so the first load keeps the camera where
     * setupMap put it and later loads animate to the searched point.
     */
    public boolean initialZoomDone = false;

    public GoogleMap googleMap;
    /**
     * Camera snapshot taken by the first posted onSlide step and reused by later steps, so padding
     * changes keep the same centre; cleared on collapse and after a shop is centred.
     */
    public CameraPosition savedCameraPosition;
    public LatLng savedCenter;

    /**
     * Both maps use the shop's latitude string followed by its longitude string, e.g. 35.5 and
     * 139.7 give "35.5139.7"; setupMapMarkers clears and refills them together.
     */
    public Map<String, Marker> markersByKey = new HashMap<>();
    public Map<String, Shop> shopsByKey = new HashMap<>();

    /**
     * Low peek height of the visible layout, peekHeightMin for the list or peekHeightDetailMin for
     * the detail; the sheet callback compares the live peek height against it to tell low from
     * raised.
     */
    public int currentPeekHeight;

    public ShopListAdapter shopAdapter;

    /**
     * Created on the thread that builds the fragment; zero-delay posts run camera and text changes
     * after the current sheet callback has returned.
     */
    public final Handler handler3 = new Handler();
    /**
     * Title of the marker whose info window is open, so that a second tap on the same marker
     * closes it; hideShopDetail resets it.
     */
    public String selectedMarkerTitle;

    /**
     * Set by selectShop and cleared when the camera next goes idle; while set, onSlide skips
     * re-centring for a sheet sliding down from peekHeightMax.
     */
    public boolean isShopSelected = false;
    /**
     * True from camera move start to idle; a sheet drag during that time is forced back to
     * collapsed.
     */
    public boolean isCameraMoving = false;
    /**
     * Set on each collapse and cleared on drag or when a detail is shown; while set, an expansion
     * records no status.
     */
    public boolean isDetailDismissed = false;

    /**
     * Written when location permission is granted; nothing in this class reads it.
     */
    public boolean hasPermissionRequested = false;

    /**
     * Set once the map has been placed at a position. LocationUpdater then applies a later fix only
     * while pendingLocationUpdate is set.
     */
    public boolean locationFixed = false;
    public boolean pendingLocationUpdate = false;

    /**
     * Views are bound in onCreateView instead.
     */
    @Override
    public void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so that it exists before onViewCreated calls checkLocationPermission;
        // the fragment is passed as both its map host and its target, and onPause stops its
        // updates.
        locationHelper = new LocationUpdater(getContext(), this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shop_search_map_fragment, container, false);
        shopRecycler = rootView.findViewById(R.id.shop_recycler);
        shopDetailLayout = rootView.findViewById(R.id.shop_detail_contents);
        searchAroundButton = rootView.findViewById(R.id.search_around_button);
        nearShopLabel = rootView.findViewById(R.id.near_shop_label);
        closeButton = rootView.findViewById(R.id.close_button);

        // Pixel sizes come from dimensions; the sheet starts at the list's low height.
        peekHeightMax = getContext().getResources().getDimensionPixelSize(R.dimen.peek_height_max);
        peekHeightMin = getContext().getResources().getDimensionPixelSize(R.dimen.peek_height_min);
        peekHeightDetailMin = getContext().getResources().getDimensionPixelSize(R.dimen.peek_height_detail_min);

        currentPeekHeight = peekHeightMin;

        // BottomSheetBehavior.from throws IllegalArgumentException unless the view's layout params
        // carry a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.standardBottomSheet));

        /**
         * アダプター生成
         */
        shopAdapter = new ShopListAdapter(getContext(), new ArrayList<Shop>()) {
            @Override
            public void onItemClick(View view, int position, Shop shop) {
                selectShop(shop);
            }
        };

        /**
         * divider生成
         */
        final DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_small));

        shopRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        shopRecycler.addItemDecoration(divider);
        // Not fixed size, because each load can change the item count.
        shopRecycler.setHasFixedSize(Boolean.FALSE);
        shopRecycler.setAdapter(shopAdapter);

        // The root needs focus in touch mode to get key events; hideShopDetail returns true only
        // when it closed a detail, so a back press with the list showing is passed on.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return hideShopDetail();
                } else {
                    return false;
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideShopDetail();
            }
        });

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            /**
             * BottomSheetBehaviorのstate(状態)遷移時にコールバックが呼ばれる
             */
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Sheet state changes keep sheetStatus, the peek height and isDetailDismissed in
                // step with what is visible.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED: {

                        // An expansion that follows a collapse with no drag or new detail in
                        // between records nothing.
                        if (isDetailDismissed) {
                            break;
                        }

                        // An expanded list is recorded as EXPANDED, so hideShopDetail expands the
                        // sheet again when it returns from a detail.
                        if (shopRecycler != null && shopRecycler.getVisibility() == View.VISIBLE) {
                            sheetStatus = PanelState.EXPANDED.getStatus();
                        } else if (shopDetailLayout != null && shopDetailLayout.getVisibility() == View.VISIBLE) {
                            expandedStatus = PanelState.EXPANDED.getStatus();
                        }

                        break;
                    }

                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        // Dropping the snapshot makes the next slide take a fresh camera centre.
                        savedCenter = null;
                        savedCameraPosition = null;

                        // With the list showing, a peek above currentPeekHeight means
                        // peekHeightMax: status MAX if onSlide raised it (canExpand false), MIN
                        // otherwise. At the low height the status is MIN and the peek is raised to
                        // peekHeightMax.
                        if (shopRecycler != null && shopRecycler.getVisibility() == View.VISIBLE) {
                            if (bottomSheetBehavior.getPeekHeight() != currentPeekHeight) {
                                if (bottomSheetBehavior.getPeekHeight() == peekHeightMax && !canExpand) {
                                    sheetStatus = PanelState.MAX.getStatus();
                                } else if (bottomSheetBehavior.getPeekHeight() == peekHeightMax && canExpand) {
                                    sheetStatus = PanelState.MIN.getStatus();
                                }
                            } else {
                                sheetStatus = PanelState.MIN.getStatus();
                                bottomSheetBehavior.setPeekHeight(peekHeightMax);
                            }
                        } else if (shopDetailLayout != null && shopDetailLayout.getVisibility() == View.VISIBLE) {
                            // For the detail layout only the peek height changes: when it sits at
                            // its low height, it is raised to peekHeightMax.
                            if (bottomSheetBehavior.getPeekHeight() != currentPeekHeight) {
                                if (bottomSheetBehavior.getPeekHeight() == peekHeightMax && !canExpand) {
                                    PanelState.MAX.getStatus();
                                } else if (bottomSheetBehavior.getPeekHeight() == peekHeightMax && canExpand) {
                                    PanelState.MIN.getStatus();
                                }
                            } else {
                                PanelState.MIN.getStatus();
                                bottomSheetBehavior.setPeekHeight(peekHeightMax);
                            }
                        }

                        // Marks the sheet as collapsed until the next drag or shown detail.
                        isDetailDismissed = true;
                        break;
                    }

                    // シート(高さ)は変更されずに上下に移動
                    case BottomSheetBehavior.STATE_DRAGGING: {
                        // Dragging while the camera animates snaps the sheet back to collapsed.
                        if (isCameraMoving) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        isDetailDismissed = false;

                        break;
                    }

                    // A hidden sheet is brought back collapsed at the current peek height
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        // When hidden, the sheet gets the low height of the visible layout, is
                        // collapsed, and then its peek is set to peekHeightMax; for the detail,
                        // the text is cut to one line once this callback returns.
                        if (shopDetailLayout != null && shopDetailLayout.getVisibility() == View.VISIBLE) {
                            currentPeekHeight = peekHeightDetailMin;

                            handler3.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setDetailTextEllipsize(true);
                                }
                            }, 0);
                        } else {
                            currentPeekHeight = peekHeightMin;
                        }
                        bottomSheetBehavior.setPeekHeight(currentPeekHeight);

                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        bottomSheetBehavior.setPeekHeight(peekHeightMax);

                        // A sheet that came back from hiding may rise again on drag.
                        canExpand = Boolean.TRUE;

                        if (shopRecycler != null && shopRecycler.getVisibility() == View.VISIBLE) {
                            sheetStatus = PanelState.MIN.getStatus();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Map padding follows the slide when the map is ready and either the sheet slides
                // down from peekHeightMax with no shop being selected, or it slides up from its
                // low height. The outer parentheses make the null check cover both cases.
                if (googleMap != null && (bottomSheetBehavior.getPeekHeight() == peekHeightMax && slideOffset <= 0 && isShopSelected == false || bottomSheetBehavior.getPeekHeight() == currentPeekHeight && slideOffset >= 0)) {

                    // Picks the base height: peekHeightMax if raised, otherwise the detail's or
                    // the list's low height, depending on which layout is visible.
                    float peekHeight = bottomSheetBehavior.getPeekHeight() == peekHeightMax ? getContext().getResources().getDimensionPixelOffset(R.dimen.peek_height_max) : (shopDetailLayout != null && shopDetailLayout.getVisibility() == View.VISIBLE ? getContext().getResources().getDimensionPixelOffset(R.dimen.peek_height_detail_min) : getContext().getResources().getDimensionPixelOffset(R.dimen.peek_height_min));
                    // Slide offset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded);
                    // with a base of 300 px, -0.5 gives 150 px padding and 0.1 gives 330 px.
                    int mapPadding = (int) (peekHeight + (peekHeight * slideOffset));
                    googleMap.setPadding(0, 0, 0, mapPadding);

                    // The first run stores the centre and camera, and later runs reuse them, so as
                    // the padding changes the camera is moved back to the same point at the same
                    // zoom, bearing and tilt.
                    handler3.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (savedCenter == null) {
                                savedCenter = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
                            }

                            if (savedCameraPosition == null) {
                                savedCameraPosition = googleMap.getCameraPosition();
                            }
                            LatLng ltLng = new LatLng(savedCenter.latitude, savedCenter.longitude);
                            CameraPosition.Builder builder = new CameraPosition.Builder().target(ltLng);
                            builder.zoom(savedCameraPosition.zoom);
                            builder.bearing(savedCameraPosition.bearing);
                            builder.tilt(savedCameraPosition.tilt);
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                        }
                    }, 0);
                }

                // Dragging a raised sheet up past 0.2 while canExpand holds snaps it back to
                // collapsed instead of expanding it; an open detail shows its full text.
                if (bottomSheetBehavior.getPeekHeight() == peekHeightMax && slideOffset > 0.2 && canExpand) {
                    canExpand = Boolean.FALSE;
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    if (shopDetailLayout != null && shopDetailLayout.getVisibility() == View.VISIBLE && bottomSheetBehavior.getPeekHeight() == peekHeightMax) {
                        setDetailTextEllipsize(false);
                    }
                }

                // Dragging a low sheet up past 0.15 raises its peek to peekHeightMax and collapses
                // it there, so the first upward drag ends at the raised height.
                if (bottomSheetBehavior.getPeekHeight() == currentPeekHeight && slideOffset > 0.15) {
                    canExpand = Boolean.FALSE;
                    bottomSheetBehavior.setPeekHeight(peekHeightMax);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                    if (shopDetailLayout != null && shopDetailLayout.getVisibility() == View.VISIBLE && bottomSheetBehavior.getPeekHeight() == peekHeightMax) {
                        setDetailTextEllipsize(false);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // parseDouble throws NumberFormatException if the resource is not a plain number.
        defaultLatitude = Double.parseDouble(getContext().getString(R.string.maps_default_latitude));
        defaultLongitude = Double.parseDouble(getContext().getString(R.string.maps_default_longitude));
        currentLatitude = defaultLatitude;
        currentLongitude = defaultLongitude;

        searchAroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until the map is ready; otherwise it closes any detail and searches
                // around the camera's current centre rather than the device position.
                if (googleMap == null) {
                    return;
                }
                hideShopDetail();
                final CameraPosition cameraPos = googleMap.getCameraPosition();
                loadNearbyShops(cameraPos.target.latitude, cameraPos.target.longitude);
            }
        });

        // Starts either a location request or the fallback load at the default coordinates.
        checkLocationPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters locationHelper from its own locationClient; onResume does not register it
        // again.
        LocationUpdater locationHelper = this.locationHelper;
        if (locationHelper != null) {
            locationHelper.locationClient.removeLocationUpdates(locationHelper);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Shops loaded before the map was ready were skipped by setupMapMarkers, so they are drawn
        // here.
        this.googleMap = googleMap;
        setupMap();
        setupMapMarkers(shops);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check permissions
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_MAP: {
                // Acts only when both permissions come back granted, in the requested order;
                // checkLocationPermission then takes its granted path. Any other result returns
                // without loading anything.
                if (permissions.length == 2
                        && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && permissions[1].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    hasPermissionRequested = true;

                    checkLocationPermission();

                }
                return;
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A second tap on the same title closes the info window; a tap on another marker opens its
        // window and shows that shop's detail. Returning true stops the map's default marker
        // handling.
        final String title = marker.getTitle();

        if (title.equals(selectedMarkerTitle)) {
            selectedMarkerTitle = null;
            marker.hideInfoWindow();
            return true;
        } else selectedMarkerTitle = marker.getTitle();
        marker.showInfoWindow();

        // Built like the setupMapMarkers key; Double.toString and String.valueOf give the same
        // text for a double, so the keys match.
        final String markerPosition = Double.toString(marker.getPosition().latitude) + Double.toString(marker.getPosition().longitude);
        if (shopsByKey != null) {
            if (shopsByKey.containsKey(markerPosition)) {
                final Shop selectedShop = shopsByKey.get(markerPosition);
                showShopDetail(selectedShop, Boolean.TRUE);
            }

        }


        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        final String title = marker.getTitle();
        // The tag holds the shop URL set in setupMapMarkers and is passed as both URL arguments.
        final String shopUrl = (String) marker.getTag();
        getContext().startActivity(WebViewActivity.createIntent(getContext(), shopUrl, title, shopUrl));
    }

    // Animate camera to given coordinates and zoom
    public final void animateCameraTo(double latitude, double longitude, float zoom) {
        final LatLng ltLng = new LatLng(latitude, longitude);
        CameraPosition.Builder builder = new CameraPosition.Builder().target(ltLng);
        builder.zoom(zoom);
        builder.bearing(0);
        builder.tilt(0);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    @Override
    public void onDenyLocation(int requestCode) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            initMap();
            loadNearbyShops(currentLatitude, currentLongitude);
        }
    }

    @Override
    public void onPermitLocation(int requestCode) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            hasPermissionRequested = true;
            checkLocationPermission();
        }
    }

    @Override
    public void onButtonClicked(int requestCode, int eventCode) {

    }

    /**
     * Both branches are checked in turn. If both permissions are missing, the request is sent and,
     * since the result arrives later, the second check fails too, so the fallback load runs now.
     * If exactly one is granted, no request is made and the fallback runs.
     */
    public final void checkLocationPermission() {

        /**
         * パーミッション取得
         */
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request missing location permission.
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_MAP);
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            /**
             * 位置情報サービスが有効か判断
             */
            if (isLocationEnabled(getContext())) {
                /**
                 * 位置情報取得
                 */
                locationHelper.requestLocation();
            } else {
                // Location service off: the map and shops use the current coordinates, then an
                // alert explains that the location could not be found.
                initMap();
                loadNearbyShops(currentLatitude, currentLongitude);
                showAlertDialog(getString(R.string.get_location_failed), getString(R.string.get_location_failed_description), REQUEST_CODE_LOCATION);
            }
        } else {
            initMap();
            loadNearbyShops(currentLatitude, currentLongitude);
        }
    }

    /**
     * 位置情報プロバイダが有効か判断
     */
    public static Boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Before the map exists, this asks the child SupportMapFragment for it asynchronously, and
     * onMapReady does the set-up; once the map exists, it sets the map up again at the current
     * coordinates.
     */
    public final void initMap() {
        if (googleMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map);
            mapFragment.getMapAsync(this);
        } else {
            setupMap();
        }
    }

    /**
     * Jumps without animation to the current coordinates at zoom 13 and pads the bottom by the
     * list's low height, so the visible centre sits above the sheet.
     */
    public final void setupMap() {
        LatLng ltLng = new LatLng(currentLatitude, currentLongitude);
        CameraPosition.Builder builder = new CameraPosition.Builder().target(ltLng);
        builder.zoom(13f);
        builder.bearing(0);
        builder.tilt(0);
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
        googleMap.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.peek_height_min));
        googleMap.setInfoWindowAdapter(infoWindowAdapter);

        // Enable current location tracking
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().isMyLocationButtonEnabled();
        }
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setIndoorEnabled(false);

        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);

        // Together these track camera motion for the sheet drag check and end a selection once the
        // camera settles.
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                isCameraMoving = true;
            }
        });

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (isShopSelected) {
                    isShopSelected = false;
                }
                isCameraMoving = false;
            }
        });
    }

    /**
     * Shows the map and the shops around the current coordinates, once a position is known.
     */
    public final void updateCurrentLocation() {
        // Reads currentLatitude and currentLongitude, so they must hold the new position before
        // this is called.
        locationFixed = true;
        initMap();
        loadNearbyShops(currentLatitude, currentLongitude);
    }

    /**
     * Moves the camera to the given coordinates at the list zoom, once the map is ready.
     */
    public final void moveCamera(double latitude, double longitude) {
        // Does nothing before the map is ready.
        if (googleMap != null) {
            animateCameraTo(latitude, longitude, 13f);
        }
    }

    public final void loadNearbyShops(double latitude, double longitude) {
        // Each listener cancels the request first; both failure paths show the same error dialog,
        // and success updates the list and then the markers.
        final ShopListRequest request = new ShopListRequest(getContext());
        request.setNearbyParamsWithCount(latitude, longitude, 10f, "0", 0);
        request.listener = new PagedListLoader.ListListener() {
            @Override
            public void onError(int httpStatus) {
                AppUtils.log();
                request.cancel();
                showErrorDialog(null, getString(R.string.api_error_message_failed_get_data), REQUEST_CODE_ERROR);
            }

            @Override
            public void onFailure(PagedListLoader<?> loader) {
                AppUtils.log();
                request.cancel();
                showErrorDialog(null, getString(R.string.api_error_message_failed_get_data), REQUEST_CODE_ERROR);
            }

            @Override
            public void onSuccess(JSONObject json) {
                AppUtils.log();
                request.cancel();

                // setupList sorts this list in place, so the markers are drawn from the sorted
                // list.
                shops = request.getItems();

                /*** リスト更新 ***/
                setupList(shops);

                /*** 地図更新 ***/
                setupMapMarkers(shops);
            }
        };
        AppUtils.log();

        request.fetchNextPage();

        // Only loads after the first move the camera; the request runs asynchronously, so the
        // camera moves before the results arrive.
        if (initialZoomDone) {
            moveCamera(latitude, longitude);
        }

        initialZoomDone = true;
    }

    private void setupList(final List<Shop> shops) {
        // Sorts first; an empty or null result hides the recycler and leaves the adapter's earlier
        // list in place.
        calculateAndSortShopsByDistance(shops);

        if (shops == null || shops.size() == 0) {
            shopRecycler.setVisibility(View.GONE);
        } else {
            shopRecycler.setVisibility(View.VISIBLE);
            shopRecycler.setHasFixedSize(Boolean.FALSE);
            shopAdapter.shops = shops;
            shopAdapter.notifyDataSetChanged();
        }
    }

    private void calculateAndSortShopsByDistance(final List<Shop> shops) {
        if (shops == null || shops.size() == 0) {
            return;
        }

        // Distances are measured from the current coordinates, not from the searched point, so
        // search-around results are still ordered from the user's or default position.
        for (Shop shop : shops) {
            final float[] results = new float[3];

            Location.distanceBetween(currentLatitude, currentLongitude,
                    shop.getLatLng().latitude, shop.getLatLng().longitude, results);
            // results[0] holds the distance in metres; label uses the plain unit strings and note
            // the accessibility ones, for use as content description.
            shop.distance = results[0];
            shop.label = AppUtils.formatCount(shop.distance, getString(R.string.distance_unit_kilometers), getString(R.string.distance_unit_meters));
            shop.note = AppUtils.formatCount(shop.distance, getString(R.string.accessibility_distance_unit_kilometers), getString(R.string.accessibility_distance_unit_meters));
        }
        // Sorts in place with ShopDistanceComparator, after every distance has been set.
        Collections.sort(shops, new ShopDistanceComparator(this));
    }

    private void setupMapMarkers(final List<Shop> shops) {
        if (googleMap == null) {
            return;
        }

        // Every call replaces all markers and both key maps, and an empty result leaves the map
        // with no markers. If the map is not ready yet, onMapReady draws the markers for the
        // loaded shops.
        googleMap.clear();
        markersByKey.clear();
        shopsByKey.clear();

        if (shops == null || shops.size() == 0) {
            return;
        }

        // One icon is shared by all markers.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_infoicon);

        for (Shop shop : shops) {
            // Two shops at identical coordinates get the same key: both markers stay on the map,
            // but the later shop replaces the earlier one in both maps.
            final String key = String.format("%s%s", String.valueOf(shop.getLatLng().latitude), String.valueOf(shop.getLatLng().longitude));

            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(shop.getLatLng());
            markerOptions.title(shop.shopName);
            markerOptions.icon(icon);
            final Marker marker = googleMap.addMarker(markerOptions);
            // onInfoWindowClick reads the shop URL back from this tag.
            marker.setTag(shop.shopUrl);
            markersByKey.put(key, marker);
            shopsByKey.put(key, shop);
        }
    }

    /**
     * getInfoWindow returns a complete view holding only the marker title; because it is never
     * null, getInfoContents is not consulted.
     */
    public GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
            TextView shopName = (TextView) view.findViewById(R.id.shop_name);
            shopName.setText(marker.getTitle());

            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    /**
     * Nothing happens if no marker has this shop's key, e.g. before the map was ready. For a new
     * marker, onMarkerClick already shows the detail and this call shows it again; for the marker
     * already selected, onMarkerClick closes its window and the detail is still shown.
     */
    public final void selectShop(Shop shop) {
        isShopSelected = true;
        final String key = String.valueOf(shop.getLatLng().latitude) + String.valueOf(shop.getLatLng().longitude);
        if (markersByKey != null) {
            if (markersByKey.containsKey(key)) {
                final Marker selectedMarker = markersByKey.get(key);
                onMarkerClick(selectedMarker);
                showShopDetail(shop, Boolean.TRUE);
            }
        }
    }

    /**
     * Swaps the list for the detail, raises the sheet to peekHeightMax collapsed, fills the texts,
     * wires the route and info buttons and, when isMapClicked, centres the shop at zoom 15.
     * googleMap must already be set.
     */
    public final void showShopDetail(Shop shop, final boolean isMapClicked) {
        shopRecycler.setVisibility(View.GONE);
        nearShopLabel.setVisibility(View.GONE);

        float peekHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.peek_height_max);
        googleMap.setPadding(0, 0, 0, (int) peekHeight);
        // The peek height is set both before and after the state change.
        bottomSheetBehavior.setPeekHeight(peekHeightMax);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.setPeekHeight(peekHeightMax);

        final ViewGroup shopDetailLayout = rootView.findViewById(R.id.shop_detail_contents);
        TextView shopName = shopDetailLayout.findViewById(R.id.shop_name);
        TextView shopDistance = shopDetailLayout.findViewById(R.id.shop_distance);
        TextView shopAddress = shopDetailLayout.findViewById(R.id.shop_address);

        shopName.setText(shop.shopName);
        shopName.setContentDescription(shop.shopName);
        shopDistance.setText(shop.label);
        shopDistance.setContentDescription(shop.note);
        shopAddress.setText(shop.address);
        shopAddress.setContentDescription(shop.address);

        Button routeButton = shopDetailLayout.findViewById(R.id.button_store_route);
        Button infoButton = shopDetailLayout.findViewById(R.id.button_shop_info);
        String uriString;
        // Coordinates still equal to the defaults select the format that takes an explicit origin;
        // otherwise only the destination address is passed. URLEncoder turns spaces into '+', and
        // UTF-8 is always supported.
        if (currentLatitude == defaultLatitude && currentLongitude == defaultLongitude) {
            try {
                uriString = getContext().getString(R.string.google_map_route_search_default_location, String.valueOf(currentLatitude), String.valueOf(currentLongitude), URLEncoder.encode(shop.address, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                uriString = null;
            }
        } else {
            try {
                uriString = getContext().getString(R.string.google_map_route_search_present_location, URLEncoder.encode(shop.address, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                uriString = null;
            }
        }
        Uri gmmIntentUri = Uri.parse(uriString);
        routeButton.setOnClickListener(new ShopMapDirectionsClickListener(this, gmmIntentUri));

        // An opened detail shows the full name and address.
        setDetailTextEllipsize(false);

        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new ShopMapWebClickListener(this, shop.shopUrl, shop.shopName));

        if (isMapClicked) {
            // Center map to selected location
            animateCameraTo(shop.getLatLng().latitude, shop.getLatLng().longitude, 15f);
            // Clearing the snapshot makes the next slide re-centre on the shop rather than an
            // older point.
            savedCenter = null;
            savedCameraPosition = null;
        }

        // The detail only becomes visible after its texts and buttons are set.
        isDetailDismissed = false;
        this.shopDetailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True limits name and address to one line with an end ellipsis; false lets them take as many
     * lines as needed.
     */
    public final synchronized void setDetailTextEllipsize(final boolean isNeedEllipsize) {
        ViewGroup shopDetailLayout = rootView.findViewById(R.id.shop_detail_contents);
        TextView shopName = shopDetailLayout.findViewById(R.id.shop_name);
        TextView shopAddress = shopDetailLayout.findViewById(R.id.shop_address);

        if (isNeedEllipsize) {
            shopName.setMaxLines(1);
            shopName.setEllipsize(TextUtils.TruncateAt.END);
            shopAddress.setMaxLines(1);
            shopAddress.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            shopName.setMaxLines(Integer.MAX_VALUE);
            shopName.setEllipsize(null);
            shopAddress.setMaxLines(Integer.MAX_VALUE);
            shopAddress.setEllipsize(null);
        }
    }

    /**
     * Clears the marker selection in all cases but returns true only if a detail was open. It then
     * shows the list, re-centres the camera on its visible centre and restores the sheet from
     * sheetStatus.
     */
    public boolean hideShopDetail() {
        selectedMarkerTitle = null;
        if (shopDetailLayout.getVisibility() == View.VISIBLE) {
            isDetailDismissed = false;

            shopDetailLayout.setVisibility(View.GONE);
            shopRecycler.setVisibility(View.VISIBLE);
            nearShopLabel.setVisibility(View.VISIBLE);

            // Taken from the current view so that the animation keeps the camera where it is while
            // the padding changes.
            savedCenter = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
            savedCameraPosition = googleMap.getCameraPosition();

            LatLng ltLng = new LatLng(savedCenter.latitude, savedCenter.longitude);
            CameraPosition.Builder builder = new CameraPosition.Builder().target(ltLng);
            builder.zoom(savedCameraPosition.zoom);
            builder.bearing(savedCameraPosition.bearing);
            builder.tilt(savedCameraPosition.tilt);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));

            // MIN returns to the list's low height, MAX to the raised height, and any other value,
            // including EXPANDED or null, expands the sheet.
            if (PanelState.MIN.getStatus().equals(sheetStatus)) {
                googleMap.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.peek_height_min));
                currentPeekHeight = peekHeightMin;
                bottomSheetBehavior.setPeekHeight(currentPeekHeight);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (!PanelState.MAX.getStatus().equals(sheetStatus)) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                googleMap.setPadding(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.peek_height_max));
                bottomSheetBehavior.setPeekHeight(peekHeightMax);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            return true;
        }
        return false;
    }

    private void showErrorDialog(String title, String message, int option) {
        // The title is dropped, so error dialogs have none.
        showAlertDialog(null, message, option);
    }

    public final void showAlertDialog(String title, String message, final int option) {
        // This fragment is the dialog's target, and option is its request code.
        AlertDialogFragment.createWithTarget(this, option, title, message)
                .display(getFragmentManager());
    }
}
