/*
 * Shows the route points of a reservation passed in the intent on a Google map and lets the user
 * start navigation to a tapped point or group. onCreate and onResume request the map
 * asynchronously. onMapReady stores it, and setUpMap then wires the cluster manager, the renderer,
 * the click listeners and the my-location handling. setUpMap also adds one MapItem per route
 * point, numbered from 1, and fits the camera to all points once the map has loaded. The click
 * listeners share naviPos, clickedCluster and followSelf: tapping a point or group sets the
 * navigation target and shows the navigation button, and any tap stops the camera from following
 * the user's own location.
 */
package fi.dallatra.ape;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import fi.dallatra.ape.tds.Reservation;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MapsActivity extends BaseActivity implements GoogleMap.OnMyLocationChangeListener, OnMapReadyCallback {
    /**
     * Builds the info window body for a tapped cluster marker as a table with one row per item:
     * order number, time and name, coloured by the item's state.
     */
    class CustomClusterAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents (Marker marker) {
            TableLayout tbLayout = new TableLayout(getApplicationContext());
            // clickedCluster is set only by the cluster click listener in setUpMap, so before any
            // cluster tap the window gets an empty table.
            if (clickedCluster != null) {
                Object[] pointArray = clickedCluster.getItems().toArray();
                for (int i = 0; i < clickedCluster.getItems().size(); i++) {
                    MapItem mi = (MapItem) pointArray[i];
                    TableRow tbRow = new TableRow(getApplicationContext());
                    TextView txv1 = new TextView(getApplicationContext());
                    txv1.setText(String.valueOf(mi.getOrder()));
                    txv1.setPadding(10,0,10,0);
                    TextView txv2 = new TextView(getApplicationContext());
                    txv2.setText(mi.getTime());
                    txv2.setPadding(10,0,10,0);
                    TextView txv3 = new TextView(getApplicationContext());
                    txv3.setText(mi.getName());
                    txv3.setPadding(10,0,10,0);

                    // State "1" gives green, "-1" and "2" give red, and "3" gives blue; any other
                    // state, including "0", falls to the default black even though default is
                    // written first.
                    switch (mi.getState()) {
                        default:
                            txv1.setTextColor(Color.BLACK);
                            txv2.setTextColor(Color.BLACK);
                            txv3.setTextColor(Color.BLACK);
                        break;
                        case "1":
                            txv1.setTextColor(Color.GREEN);
                            txv2.setTextColor(Color.GREEN);
                            txv3.setTextColor(Color.GREEN);
                        break;
                        case "-1":
                            txv1.setTextColor(Color.RED);
                            txv2.setTextColor(Color.RED);
                            txv3.setTextColor(Color.RED);
                        break;
                        case "2":
                            txv1.setTextColor(Color.RED);
                            txv2.setTextColor(Color.RED);
                            txv3.setTextColor(Color.RED);
                        break;
                        case "3":
                            txv1.setTextColor(Color.BLUE);
                            txv2.setTextColor(Color.BLUE);
                            txv3.setTextColor(Color.BLUE);
                    }

                    tbRow.addView(txv1);
                    tbRow.addView(txv2);
                    tbRow.addView(txv3);

                    tbLayout.addView(tbRow);
                }
            }
            return tbLayout;
        }

        @Override
        public View getInfoWindow (Marker marker) {
            // Returning null keeps the map's default window frame, so the map asks getInfoContents
            // for the body instead.
            return null;
        }

    }

    /**
     * Draws single points as numbered text bubbles coloured by state and groups as circles with a
     * count, all through the one shared iconGenerator field.
     */
    class IconRenderer extends DefaultClusterRenderer<MapItem> {
        public IconRenderer (Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
            super(context, map, clusterManager);
        }

        // Markerille asetettavat ominaisuudet ennen kuin marker koriste-efektejä levitetään.
        @Override
        protected void onBeforeClusterItemRendered (MapItem item, MarkerOptions markerOptions) {
            // Because iconGenerator is shared by every marker, a state other than "3", "0", "1",
            // "-1" or "2" keeps whatever style the generator was last given.
            if (item.getState().equals("3")) {
                iconGenerator.setStyle(IconGenerator.STYLE_BLUE);
            } else if (item.getState().equals("0")) {
                iconGenerator.setStyle(IconGenerator.STYLE_DEFAULT);
            } else if (item.getState().equals("1")) {
                iconGenerator.setStyle(IconGenerator.STYLE_GREEN);
            } else if (item.getState().equals("-1") || item.getState().equals("2")) {
                iconGenerator.setStyle(IconGenerator.STYLE_RED);
            }

            iconGenerator.setContentPadding(15, 10, 15, 10);
            // The bubble text is the route order, so the third route point shows "3"; the title
            // reads "time - name" and the snippet reads "address(info)".
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(String.valueOf(item.getOrder()))));
            markerOptions.snippet(item.getAddress() + "(" + item.getInfo() + ")");
            markerOptions.title(item.getTime() + " - " + item.getName());
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected void onBeforeClusterRendered (Cluster<MapItem> cluster, MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);
            // For a cluster smaller than the library's first bucket, getBucket returns the exact
            // size, so a group of 7 items is labelled "7 p".
            final int bucket = getBucket(cluster);
            Object[] pointArray = cluster.getItems().toArray();
            if (cluster.getSize() < 10) {
                iconGenerator.setContentPadding(30, 30, 30, 30);
            } else {
                iconGenerator.setContentPadding(20, 30, 20, 30);
            }
            // The green circle is used only when pointStatesReady finds no pending item among the
            // cluster's items.
            if (pointStatesReady(pointArray)) {
                iconGenerator.setBackground(getResources().getDrawable(R.drawable.circle_cluster_green));
            } else {
                iconGenerator.setBackground(getResources().getDrawable(R.drawable.circle_cluster));
            }

            iconGenerator.setTextAppearance(R.style.mapsClusterText);

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(getClusterText(bucket) + " p")));
        }

        @Override
        protected boolean shouldRenderAsCluster (Cluster<MapItem> cluster) {
            // Two or more items form a cluster marker, and a lone item always gets its own
            // numbered marker.
            return cluster.getSize() > 1;
        }
    }

    private GoogleMap mMap;
    /**
     * Created in setUpMap, so it stays null until the map is ready.
     */
    private ClusterManager clusterManager;

    private Reservation reservation;
    private ArrayList<MapItem> mapItems;
    private Logger log;
    private IconGenerator iconGenerator;
    private Button naviButton;

    /**
     * The most recently tapped cluster, read by CustomClusterAdapter when the cluster's info
     * window is built.
     */
    private Cluster<MapItem> clickedCluster = null;

    /**
     * Navigation target for the button; it stays null until a point or group is tapped, and the
     * button's click handler checks for that.
     */
    private LatLng naviPos = null;

    private float lat, lon;

    /**
     * Set true by the my-location button and cleared by any tap on the map, a point or a group;
     * while true, each location update recentres the camera.
     */
    private boolean followSelf = false;
    /**
     * Lets the first location update after a my-location button press skip recentring, so it does
     * not override the zoom-14 animation.
     */
    private boolean myLocationClicked = false;
    /**
     * Set once the map has loaded and the camera has been fitted; until then the my-location
     * button does nothing.
     */
    private boolean mapLoaded = false;

    @Override
    public void onMyLocationChange (Location location) {
        if (followSelf && !myLocationClicked) {
            if (location != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
        // Reset on every update, so only one update is skipped after each button press.
        myLocationClicked = false;
    }

    @Override
    public void onMapReady (GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            setUpMap();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        log = Logger.getLogger(MapsActivity.class.getSimpleName());

        mapItems = new ArrayList<MapItem>();
        iconGenerator = new IconGenerator(this);

        // setUpMap reads routePoints from this reservation to create the markers.
        reservation = (Reservation) getIntent().getSerializableExtra("reservation");
        naviButton = (Button) findViewById(R.id.maps_navibutton);
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                if (naviPos != null) {
                    launchNavigation();
                }
            }
        });

        setUpMapIfNeeded();
    }

    @Override
    public void onResume () {
        super.onResume();
        setUpMapIfNeeded();
    }

    /**
     * Asks for a map only while none is held; the map arrives in onMapReady.
     */
    private void setUpMapIfNeeded () {
        if (mMap == null) {
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    private void setUpMap () {
        clusterManager = new ClusterManager(this, mMap);
        clusterManager.setRenderer(new IconRenderer(getApplicationContext(), getMap(), clusterManager));

        // The cluster manager receives marker taps and dispatches them to the cluster and item
        // listeners set below.
        mMap.setOnMarkerClickListener(clusterManager);
        // Routing info windows through the MarkerManager lets each marker collection use its own
        // adapter, so cluster markers get CustomClusterAdapter.
        mMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        clusterManager.getClusterMarkerCollection().setInfoWindowAdapter(new CustomClusterAdapter());
        // On camera idle the cluster manager reclusters the items for the new zoom level.
        mMap.setOnCameraIdleListener(clusterManager);

        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener() {
            @Override
            public boolean onClusterClick (Cluster cluster) {
                clickedCluster = cluster;
                naviPos = cluster.getPosition();
                naviButton.setVisibility(View.VISIBLE);
                followSelf = false;
                // Returning false keeps the map's default tap behaviour, which opens the info
                // window and centres the camera on the marker.
                return false;
            }
        });

        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener() {
            @Override
            public boolean onClusterItemClick (ClusterItem item) {
                naviPos = item.getPosition();
                naviButton.setVisibility(View.VISIBLE);
                followSelf = false;
                return false;
            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick (LatLng latLng) {
                // This only hides the button: naviPos keeps the last target.
                naviButton.setVisibility(View.GONE);
                followSelf = false;
            }
        });

        for (int i = 0; i < reservation.routePoints.size(); i++) {
            // Order numbers are one-based, so routePoints index 0 becomes item 1.
            final MapItem item = new MapItem(i + 1, reservation.routePoints.get(i));
            clusterManager.addItem(item);
            mapItems.add(item);
        }
        clusterManager.cluster();

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < mapItems.size(); i++) {
            builder.include(mapItems.get(i).getPosition());
        }
        // At least one route point is required here, because LatLngBounds.Builder.build throws
        // IllegalStateException when nothing has been included.
        final LatLngBounds bounds = builder.build();

        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded () {
                // Fitting bounds with 100 px of padding needs the map view to be laid out, which
                // is why this waits for onMapLoaded.
                final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                mMap.animateCamera(update);
                mapLoaded = true;
            }
        });

        mMap.getUiSettings().setZoomControlsEnabled(true);

        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationChangeListener(this);

        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick () {
                if (mapLoaded) {
                    myLocationClicked = true;
                    Location loc = mMap.getMyLocation();
                    if (loc != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(loc.getLatitude(), loc.getLongitude()), 14));
                    }
                    followSelf = true;
                }
                // Returning true suppresses the default my-location behaviour, so the only camera
                // move is this handler's zoom-14 animation, or none before the map has loaded.
                return true;
            }
        });
    }

    private GoogleMap getMap () {
        return mMap;
    }

    /**
     * Returns false if any item has state "0", or state "3" with type 1; otherwise it returns
     * true, including for an empty array. For example, states "1" and "3" where the "3" item has
     * type 2 give true.
     */
    private boolean pointStatesReady (Object[] pointArray) {
        for (int i = 0; i < pointArray.length; i++) {
            if (((MapItem) pointArray[i]).getState().equals("3") && ((MapItem) pointArray[i]).getType() == 1) {
                return false;
            }
            if (((MapItem) pointArray[i]).getState().equals("0")) {
                return false;
            }
        }
        return true;
    }

    private void launchNavigation () {
        // Builds a navigation URI such as "google.navigation:q=1.5,2.5" from the tapped point or
        // cluster centre.
        String uri = "google.navigation:q=" + String.valueOf(naviPos.latitude) +
                "," + String.valueOf(naviPos.longitude);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // Targets the Google Maps app component explicitly rather than letting the system choose a
        // handler.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    /**
     * Walks the view tree depth first: it detaches background drawable callbacks and then empties
     * each ViewGroup except AdapterViews, which do not support removeAllViews.
     */
    private void unbindDrawables (View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                ((ViewGroup) view).removeAllViews();
            }
        }
    }
}
