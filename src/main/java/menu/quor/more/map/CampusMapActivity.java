/*
 * Shows a Google map with a marker for each cafeteria in AppSession, tracks the device's position
 * with its own marker, and lets the user pick a cafeteria location to start ordering. onCreate
 * requests the map asynchronously and starts LocationTracker. onMapReady drops the markers, wires
 * the click listeners, and either connects the fused-location client or asks for the fine-location
 * permission; onRequestPermissionsResult connects it once the permission is granted. Tapping a
 * marker's info window opens a dialog of that cafeteria's locations, and choosing a row stores the
 * choice in AppSession and runs startOrdering, which opens OrderMenuActivity at once or after the
 * menu-updated broadcast. onPause stops location updates and the receiver, and onResume restarts
 * them.
 */
package menu.quor.more.map;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import menu.quor.order.menu.OrderMenuActivity;

import androidx.core.app.ActivityCompat;
import garteto.AnimIds;
import com.google.android.gms.common.api.GoogleApiClient;
import garteto.AppLog;
import garteto.AppSession;
import garteto.Cafeteria;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.common.ConnectionResult;
import androidx.core.content.ContextCompat;
import garteto.DataStore;
import garteto.DrawableIds;
import garteto.IconTransformation;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import com.squareup.picasso.Picasso;
import garteto.LayoutIds;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import garteto.Location2;
import garteto.LocationTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import garteto.MenuLoader;

public class CampusMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Stays null until connectLocationClient runs, which happens only after the fine-location
     * permission is granted; onPause, onResume and onDestroy all check for null before using it.
     */
    public GoogleApiClient apiClient;
    /**
     * Set in onMapReady; onLocationChanged and onRequestPermissionsResult use it, and both can
     * only run after the map callback has started location or permission handling.
     */
    public GoogleMap map;
    public SupportMapFragment mapFragment;
    public Location lastLocation;
    /**
     * Holds the single marker for the device's position; onLocationChanged removes the old one
     * before adding a new one, and onMarkerClick measures distances from it.
     */
    public Marker currentPositionMarker;
    /**
     * Zoom used only for the first camera move onto the device's position.
     */
    public int zoomLevel;
    /**
     * Becomes true after the first location fix, so later fixes move the marker but leave the
     * camera where the user put it.
     */
    public boolean cameraCentered;
    /**
     * Maps each cafeteria marker to its cafeteria id as a decimal string, so an info-window tap
     * can find the cafeteria behind the marker.
     */
    public HashMap<Marker, String> markerCafeteriaIds;

    // Markers are added only on the first map-ready callback
    public boolean markersAdded;

    /**
     * Built in onConnected; onResume reuses it when it restarts updates on a connected client.
     */
    public LocationRequest locationRequest;
    // set while waiting for the menu to be loaded
    public boolean awaitingMenuLoad = false;

    // listens for the menu-updated notification
    public final BroadcastReceiver menuUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.log("received callback from mMenuUpdatedReceiver home activity");
            // A menu broadcast only opens the order menu if startOrdering set the flag, so menu
            // updates that arrive while the user is just browsing the map are ignored.
            if (awaitingMenuLoad) {

                openOrderMenu();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_campus_map);
        AppLog.initActivity(this);

        View rootView = findViewById(android.R.id.content);
        ThemeUtils.styleContent((ViewGroup) rootView);

        // The cast assumes the layout's map view is a SupportMapFragment; onMapReady is called
        // back once the map is usable.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(ResourceIds2.map);
        mapFragment.getMapAsync(this);

        markerCafeteriaIds = new HashMap<>();
        markersAdded = false;
        zoomLevel = 15;
        cameraCentered = false;

        // Starts the app-wide tracker with the application context, separate from the
        // fused-location client this activity connects later for its own marker.
        startLocationService();
    }

    // Shows the distance from the current position as the tapped marker's subtitle
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Needs both positions. Before the first location fix there is no position marker, so
        // tapping a marker leaves its snippet unchanged.
        if (currentPositionMarker != null && marker != null && currentPositionMarker.getPosition() != null && marker.getPosition() != null) {
            Location loc1 = new Location("One"); //provider name is unecessary
            loc1.setLatitude(currentPositionMarker.getPosition().latitude);
            loc1.setLongitude(currentPositionMarker.getPosition().longitude);
            Location loc2 = new Location("Two");
            loc2.setLatitude(marker.getPosition().latitude);
            loc2.setLongitude(marker.getPosition().longitude);
            float distanceInMeters = loc1.distanceTo(loc2);
            String distTxt = null;
            // A distance of exactly 0, such as tapping the position marker itself, leaves distTxt
            // null, which clears the snippet. For example, 850 m gives "850m Away" and 2400 m
            // gives 2400 / 1000.0 = 2.4, which formats as "2km Away".
            if (distanceInMeters > 0) {
                if (distanceInMeters < 1000)
                    distTxt = String.format("%.0fm Away", distanceInMeters);
                else
                    distTxt = String.format("%.0fkm Away", distanceInMeters / 1000.0);
            }
            marker.setSnippet(distTxt);
        }
        // Returning false lets the map run its default marker behaviour, which shows the info
        // window with the new snippet.
        return false;
    }

    public void startOrdering() {
        // Every later step reads the current location from AppSession, so nothing happens until
        // rowClick has stored one.
        if (AppSession.getInstance().getCurrentLocation() == null) return;

        Location2 location = AppSession.getInstance().getCurrentLocation();
        Cafeteria cafeteria = null;
        //convert the nullable cafeteria
        if (location != null) {
            cafeteria = DataStore.getCafeteria(location.cafeteriaid);
        } else if (location == null) {
            new MenuLoader(null).showUnavailable();
            return;
        }

        // Stops if DataStore has no cafeteria for the location's cafeteriaid.
        if (cafeteria == null) return; //get object reference

        // This chain only chooses which notice to show. None of its branches returns, so menu
        // loading below runs in every case. The first matching condition wins: an admin testing
        // free orders, disabled ordering, training mode for non-admins, scheduling allowed, both
        // takeout times at midnight, and then the takeout status hours.
        if (location.isTestingWithFreeOrders() && AppSession.getInstance().getUser().isUserAdmin()) {
            // free test orders by admins skip the availability checks
        } else if (location.is_ordering_disabled == 1 || cafeteria.is_ordering_disabled == 1) {
            // ordering disabled: no availability messages
        } else if (location.test_mode == 1 && !AppSession.getInstance().getUser().isUserAdmin()) {
            AppLog.showMessage(location.name + " is closed for training.");
        }  // If scheduling Order
        else if (location.allow_scheduling_orders == 1 && location.scheduling_orders_days_ahead > 0) {
            // scheduled orders skip the opening-hours checks
        } else if (location.takeout_open_time.equalsIgnoreCase("00:00:00") && location.takeout_close_time.equalsIgnoreCase("00:00:00")) {
            AppLog.showMessage(location.name + " is closed today.");
        } else if (location.takeout_status_hours != -1) {

            // If a location has check-in on, scheduling allowed, and status hours of 0 or 1, no
            // notice is shown. Any other status hour other than -1 shows the unavailable notice
            // only if takeout is not currently open.
            if (location.takeout_status_checkin != 1 || location.allow_scheduling_orders != 1
                    || (location.takeout_status_hours != 0 && location.takeout_status_hours != 1)) {
                if (location.is_currently_takeout_open == 0) {
                    new MenuLoader(null).showUnavailable();
                }
            } // Checkin && Takeout&&Delivery( Hours 0,1)
        } else { // -1 All Closed
            AppLog.showMessage(location.name + " is now closed.");
        }


        //load menu if there is none
        awaitingMenuLoad = true;
        // If there is no menu, a loader bound to this activity fetches it, and awaitingMenuLoad
        // stays true so that menuUpdatedReceiver opens the order menu when the update broadcast
        // arrives. That only works while the receiver is registered, between onResume and onPause.
        if (AppSession.getInstance().getCurrentLocation().menu == null) {
            new MenuLoader(CampusMapActivity.this).loadMenu(AppSession.getInstance().getCurrentLocation());
        }
        //open the menu if there is one
        else {
            AppLog.log("No Menu for " + AppSession.getInstance().getCurrentLocation().name + " - downloading");
            // When a menu is already present, a detached loader reloads it while the existing menu
            // is opened straight away.
            new MenuLoader(null).loadMenu(AppSession.getInstance().getCurrentLocation());

            openOrderMenu();
        }
    }

    //used to start the location service
    public void startLocationService() {
        LocationTracker.start(getApplicationContext());
    }

    private void openOrderMenu() {
        // The flag is cleared first so a later menu broadcast does not open a second order screen.
        awaitingMenuLoad = false;

        // don't enter if there is no current location
        if (AppSession.getInstance().getCurrentLocation() == null) {
            return;
        }

        // don't enter if there is no menu
        if (AppSession.getInstance().getCurrentLocation().menu == null) {
            return;
        }

        AppSession.getInstance().getCurrentLocation();

        Intent intent = new Intent(this, OrderMenuActivity.class);
        startActivity(intent);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);

    }

    //Connect the API client used for location updates
    public synchronized void connectLocationClient() {
        // Each call builds a new client. onRequestPermissionsResult only calls this when apiClient
        // is null, but onMapReady calls it every time the map is ready and the permission is held.
        // onConnected is called back once the connection is made.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    //Request runtime Location Permission
    public final void requestLocationPermission() {
        // Does nothing if the permission is already held. Otherwise it shows an explanation first
        // when Android says a rationale is due, then requests the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(CampusMapActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        99);
                            }
                        })
                        .create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
        }
    }

    /**
     * Callback fired when the map layer is ready to use in context
     *
     */
    @Override
    public void onMapReady(GoogleMap mapLayer) {
        map = mapLayer;

        //Drop markers for all the cafeteria locations
        if (!markersAdded) {
            markersAdded = true;

            // The cafeteria list is read from AppSession each time through the loop; a cafeteria
            // with no markers simply adds none.
            for (int j = 0; j < AppSession.getInstance().getCafeterias().size(); j++) {
                Cafeteria cafet = AppSession.getInstance().getCafeterias().get(j);

                try {

                    MarkerOptions marker_options = new MarkerOptions()
                            .position(new LatLng(cafet.latitude, cafet.longitude))
                            .title(cafet.getName())
                            .snippet("Subtitle here");
                    Marker cafeteriaMarker = map.addMarker(marker_options);

                    // The cafeteria id is stored as a string keyed by the marker object, and
                    // onInfoWindowClick parses it back to an int.
                    markerCafeteriaIds.put(cafeteriaMarker, "" + cafet.cafeteriaid);
                } catch (Exception x) {
                }
            }

            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {

                    // Taps on the position marker find no id here and are ignored.
                    if (markerCafeteriaIds == null || markerCafeteriaIds.size() == 0) return;

                    String sid = markerCafeteriaIds.get(marker);
                    if (sid != null)
                    {
                        try {
                            // The id string comes from concatenating the integer cafeteriaid, so
                            // parsing it back normally succeeds; a failure is logged and no dialog
                            // opens.
                            int cafeteriaid = Integer.parseInt(sid);

                            //Click tap on cafeteria marker, open the sub location dialog
                            showLocationsDialog(cafeteriaid);
                        } catch (Exception x) {
                            AppLog.log("Could not parse cafeteria id from marker " + x.getMessage());
                        }
                    }
                }
            });
        }

        //The my-location layer is enabled only once the permission is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // With the permission already held, location updates start at once. Otherwise the
            // permission result callback starts them later.
            connectLocationClient();

            map.setMyLocationEnabled(true);
        } else {
            requestLocationPermission();
        }
    }

    public final void openDirections(int cafeteriaid) {
        // DataStore may return null; the NullPointerException this would cause below is caught
        // along with any other failure, so the tap then does nothing.
        Cafeteria cafe = DataStore.getCafeteria(cafeteriaid);

        try {
            // Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr=" + cafe.latitude + "," + cafe.longitude + " (" + cafe.name + ")");

            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            // Make the Intent explicit by setting the Google Maps package
            mapIntent.setPackage("com.google.android.apps.maps");

            startActivity(mapIntent);
        } catch (Exception x) {
        }
    }

    public final void showLocationsDialog(final int cafeteriaid) {
        final Cafeteria cafeteria = DataStore.getCafeteria(cafeteriaid);

        if (cafeteria == null) return;

        //Setup dialog and set layout
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent, as the dialog adds the view itself when setView is called.
        final View dialogLayout = inflater.inflate(LayoutIds.dialog_cafeteria_locations, null);

        dialog.setView(dialogLayout);

        TextView cafe_desc_text = dialogLayout.findViewById(ResourceIds2.title);
        cafe_desc_text.setText(cafeteria.getName());
        cafe_desc_text.setBackgroundColor(ThemeUtils.primaryColor());
        cafe_desc_text.setTextColor(ThemeUtils.getForegroundColor());

        TableLayout tl_cafes = dialogLayout.findViewById(ResourceIds2.locations_table);

        //Setup the cell for each location
        for (int j = 0; j < cafeteria.locations.size(); j++) {
            Location2 location = cafeteria.locations.get(j);

            TableRow cafe_row = (TableRow) getLayoutInflater().inflate(LayoutIds.row_cafeteria_location, null);
            // rowClick reads the location back from this tag, so the tag must stay a
            // Location2.
            cafe_row.setTag(location);
            cafe_row.setClickable(true);
            cafe_row.setBackground(ContextCompat.getDrawable(this, DrawableIds.row_background));
            cafe_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vr) {
                    //Click tap on location, select it and open the order menu
                    rowClick(vr);
                }
            });


            TextView title = cafe_row.findViewById(ResourceIds2.title);
            title.setText(location.name);
            title.setTextColor(ThemeUtils.getTextColor());
            title.setTypeface(ThemeUtils.getTypeface());

            ImageView img = cafe_row.findViewById(ResourceIds2.icon);

            // Picasso loads the icon asynchronously and, with fit, sizes the image to the
            // ImageView once the view is laid out.
            Picasso.get().load(location.getIconImageUrl())
                    .fit()
                    .transform(new IconTransformation(1, false))
                    .into(img);

            tl_cafes.addView(cafe_row);
        }

        dialog.setPositiveButton("DIRECTIONS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                openDirections(cafeteriaid);
                // Closing the dialog after starting the directions intent returns the user to the
                // map when they come back from the other app.
                dialog.dismiss();
            }
        });


        dialog.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
            }
        });

        AlertDialog d = dialog.create();
        // The dialog's buttons exist only once it is shown, so their colours are set in the show
        // listener rather than on the builder.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                d.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(ThemeUtils.getPositiveColor());

                d.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ThemeUtils.getNegativeColor());
            }
        });

        d.show();
    }

    public void rowClick(View v) {
        // The cast depends on showLocationsDialog having set a Location2 tag on every row.
        Location2 location = (Location2) v.getTag();

        if (location != null) {
            try {
                //Set selected location and cafeteria in model
                AppSession.getInstance().setCurrentLocation(location);
                // The cafeteria is looked up fresh from DataStore by the location's cafeteriaid,
                // so the session holds the matching pair before ordering starts. Any exception
                // from here on, including from startOrdering, is swallowed.
                AppSession.getInstance().setCurrentCafeteria(DataStore.getCafeteria(location.cafeteriaid));

                //Open the order menu
                startOrdering();
            } catch (Exception x) {
            }
        }
    }

    /*
    * Once connected, request location updates every second
    *
    * */
    @Override
    public void onConnected(Bundle connectionHint) {

        // Asks for a fix every 1000 ms, and no faster than that, at balanced power accuracy. That
        // is enough for the position marker without requesting full GPS precision.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        //Request location based on permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The permission is checked again because it can be revoked between the request and
            // the connection; without it the client stays connected but gets no updates.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }

    }

    /*Called when the connection is interrupted*/
    @Override
    public void onConnectionSuspended(int cause) {
    }

    //Called when the connection fails

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    //Receive the update when there is a change in location

    @Override
    public void onLocationChanged(Location location) {
        // Stored but read nowhere in this activity; the marker below is what the user sees.
        lastLocation = location;
        //Clear existing position marker
        if (currentPositionMarker != null)
            currentPositionMarker.remove();

        try {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

            MarkerOptions marker_options;

            marker_options = new MarkerOptions();
            marker_options.position(position);
            marker_options.title("Current Position");

            marker_options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

            // addMarker is called on the map set in onMapReady; any exception here, including a
            // null location, is swallowed, and that fix is skipped after the old marker is gone.
            currentPositionMarker = map.addMarker(marker_options);

            //Focus camera on first location when it is available
            if (!cameraCentered) {
                cameraCentered = true;
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
            }
        } catch (Exception x) {
        }
    }

    /* Handle permission results from user
    * Handle the case of users allowing for fine location
    * */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is checked again because setMyLocationEnabled throws a
                    // SecurityException without it.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Connects only if onMapReady has not already created a client, so a
                        // second client is not built here.
                        if (apiClient == null) {
                            connectLocationClient();
                        }

                        // map is already set here because the only permission request is made from
                        // onMapReady.
                        map.setMyLocationEnabled(true);
                    }
                } else {
                    // permission denied, tell the user
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stop the location updates
            if (apiClient != null && apiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        } catch (Exception x) {
        }

        // Unregistering here pairs with the register call in onResume, so a menu broadcast that
        // arrives while another screen is in front does not open the order menu from the
        // background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(menuUpdatedReceiver);
    }

    @Override
    public void onResume() {
        try {
            // super.onResume is inside the try, so an exception from it is swallowed along with
            // the receiver and location setup.
            super.onResume();
            //Listen for menu updates while the screen is visible
            IntentFilter registrationFilter = new IntentFilter("notification_mediator_menu_updated");
            // Registered on every resume and unregistered on every pause, so only one registration
            // is ever active.
            LocalBroadcastManager.getInstance(this).registerReceiver(menuUpdatedReceiver, registrationFilter);
            // Restart the location updates that onPause stopped
            if (apiClient != null && apiClient.isConnected())
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } catch (Exception x) {
        }
    }

    @Override
    public void onDestroy() {
        // Disconnecting releases the fused-location client. Updates were already removed in
        // onPause, which always runs before onDestroy.
        if (apiClient != null) apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the close animation pair, matching the open pair used when the order menu was
        // started.
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }
}
