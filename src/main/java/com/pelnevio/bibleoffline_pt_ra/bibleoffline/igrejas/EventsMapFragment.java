/*
 * Shows events near the camera on a Google map, read from a Firebase GeoFire index, with a card
 * list below the map. onCreateView applies the theme, inflates the layout and requests the child
 * map; onMapReady wires camera listeners, a fused location client, the list and the reload button.
 * The first location fix centers the camera and calls loadPlaces, which clears the map, queries
 * the index, fetches each hit's event record once, and appends a card, data entry, key and marker
 * for each event it keeps. A large enough camera move, or the reload button, runs loadPlaces
 * again.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.EventCardAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.GeoUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.model.EventCard;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.model.EventData;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.model.GeoEntry;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils;
import com.pelnevio.bibleoffline_ru_synodal_1876.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own map, camera, location-client and location listener, so every callback
 * below works on this instance's fields.
 */
public class EventsMapFragment extends Fragment implements OnMapReadyCallback,   GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        LocationListener

{
    /**
     * Backed by the "Options" preferences file; onCreateView reads the "modo" key from it.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;

        private static final String ARG_PARAM1 = "param1";
        private static final String ARG_PARAM2 = "param2";

        private String mParam1;
        private String mParam2;

        private EventsMapListener mListener;

        public EventsMapFragment() {
            // Required empty public constructor
        }

    /**
     * Values of 1 or more pick a theme through ResourceUtils.themeForMode; 0, the default when the
     * key is unset, keeps the activity's current theme.
     */
    Integer themeMode ;

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                // Request code 0 is passed. The method returns false whether or not a dialog was
                // shown, and onCreateView only logs the result.
                googleAPI.getErrorDialog(getActivity(), result,0).show();
            }
            return false;
        }
        return true;
    }

       /**
        * Both strings go into the arguments bundle, which Android keeps across fragment
        * recreation; onCreate copies them back into mParam1 and mParam2.
        */
       public static EventsMapFragment newInstance(String param1, String param2) {
            EventsMapFragment fragment = new EventsMapFragment();
            Bundle args = new Bundle();
            args.putString(ARG_PARAM1, param1);
            args.putString(ARG_PARAM2, param2);
            fragment.setArguments(args);
            return fragment;
        }

    View rootView;
    private GoogleMap googleMap;
    SupportMapFragment mapFragment;
    Marker currentMarker;
    GoogleApiClient apiClient;
    LocationRequest locationRequest;
    Location lastLocation;

    ImageButton reloadButton;
    private int searchRadius = 1000;
    /**
     * The value passed to every loadPlaces call.
     */
    private String placeType = "church";
    /**
     * Database root; addEvent reads eventos/<key> under it, while eventsGeoRef is the GeoFire
     * index that loadPlaces queries.
     */
    private DatabaseReference eventsRef;
    private DatabaseReference eventsGeoRef;
    private DatabaseReference churchesGeoRef;
    double latitude;
    double longitude;
    EventCardAdapter eventAdapter;
    /**
     * eventCards, eventData, eventKeys and eventMarkers are parallel lists: addEvent appends to
     * all four in one block, so index i in each describes the same event, and the card click
     * handler reads all four at the clicked position.
     */
    private List<EventCard> eventCards;
    private List<EventData> eventData;
    private List<String> eventKeys;
    private List<Marker> eventMarkers;
    /**
     * The running query, kept so the next load and onDestroy can remove its listeners.
     */
    GeoQuery geoQuery;
    TextView noDataView;

    /**
     * Keys and index coordinates reported by the current query; onGeoQueryReady fetches the
     * records for the entries present at that moment.
     */
    ArrayList<GeoEntry> geoEntries ;
    private RecyclerView recyclerView;

    @Override
        public void onAttach( Context context) {
            super.onAttach(context);

        }

    @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                mParam1 = getArguments().getString(ARG_PARAM1);
                mParam2 = getArguments().getString(ARG_PARAM2);
            }

        }

        @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

                backupManager = new BackupManager(getActivity());
    preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // The theme is set before the inflation below so the inflated views use it.
        this.themeMode = preferences.getInt("modo", 0);
        if(this.themeMode >= 1)
            getActivity().setTheme(ResourceUtils.themeForMode(this.themeMode,false));

     // A view kept from an earlier onCreateView is detached from its old parent; a new one is
     // inflated in any case.
     if (rootView != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null)
                    parent.removeView(rootView);
            }
            try {
                // An inflation error is swallowed and rootView keeps its earlier value; any
                // exception later in the outer block is also caught, and the view is returned as
                // it stands.
                rootView = inflater.inflate(R.layout.fragment_eventos_mapa, container, false);
            } catch (android.view.InflateException e) {
    }
            Log.v("Mapa", "Eventos");

            try {
                // Runtime location permission exists only from Android 6 (API 23); earlier
                // versions grant it at install time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkLocationPermission();
                }

                // Only logged; setup goes on either way.
                if (!checkPlayServices()) {
                    Log.d("onCreate", "Finishing test case since Google Play Services are not available");
                } else {
                    Log.d("onCreate", "Google Play Services available.");
                }
geoEntries =new ArrayList<>();
                eventCards =new ArrayList<>();
                eventData = new ArrayList<>();
                eventKeys = new ArrayList<>();
                noDataView = (TextView) rootView.findViewById(R.id.nodata);

                FirebaseDatabase database = FirebaseDatabase.getInstance();
                eventsRef = database.getReference();
                eventsGeoRef = database.getReference("/eventos/geofire");
                churchesGeoRef = database.getReference("/igrejas/geofire");

                // The map is a child fragment declared in the layout; its lifecycle is forwarded
                // by hand here and in onResume, onPause, onLowMemory and onDestroy.
                mapFragment =  (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                try{
                    mapFragment.onCreate(savedInstanceState);
                }catch (Exception e){
                    Toast.makeText(getActivity(),"Google Maps problem",Toast.LENGTH_SHORT).show();

                }

                mapFragment.onResume();
                try {
                    MapsInitializer.initialize(getActivity().getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // onMapReady runs later, once the map exists; the location client, camera
                // listeners and list setup all wait for it.
                mapFragment.getMapAsync( this);
            } catch (Exception ex) {
            }
            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removing the query's listeners keeps onKeyEntered and onGeoQueryReady from touching
            // the lists and views after the fragment is destroyed.
            if (geoQuery != null) geoQuery.removeAllListeners();
            try{
                if (mapFragment != null) {
                    mapFragment.onDestroy();
                }
            }catch(Exception e){
            }

        }

        @Override
        public void onDetach() {
            super.onDetach();
            mListener = null;
        }

        @Override
        public void onPause() {
            super.onPause();

            try{
                if (mapFragment != null) {
                    mapFragment.onPause();
                }
            }catch(Exception e){
            }

            try{
                if (apiClient != null) {
                    // Stops fused location updates while paused; apiClient stays null until
                    // onMapReady has built it.
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);}
            }catch(Exception e){
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            try{
                if (mapFragment != null) {
                    mapFragment.onResume();
                }
            }catch(Exception e){
            }

        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            try{
                if (mapFragment != null) {
                    mapFragment.onLowMemory();
                }
            }catch(Exception e){
            }

        }


    public interface EventsMapListener {

    }

    /**
     * Reloads only when the camera target has moved at least a quarter of the visible diagonal
     * away from lastLatLng. For example, with a diagonal of 8000 the threshold is 2000: a pan of
     * 1500 keeps the current results, while a pan of 2500 reloads and makes the new target the
     * anchor. Any exception in here is swallowed.
     */
    @Override
    public void onCameraIdle() {
        try{ LatLng cameraTarget = googleMap.getCameraPosition().target;
        LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        double radius = GeoUtils.distance(latLngBounds.northeast, latLngBounds.southwest) / 4;
        if (GeoUtils.distance(cameraTarget, lastLatLng) >= radius) {
            loadPlaces(placeType);
            lastLatLng = cameraTarget;
            // loadPlaces assigns eventAdapter only inside the query's ready callback, so this
            // check may still count the cards of the previous load.
            if(eventAdapter!=null) {
                if (eventAdapter.getItemCount() <= 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.INVISIBLE);
                }
            }
        }
        Log.d("onLocationChanged","Parei o movimento: "+cameraTarget.latitude);
    }catch(Exception e){
        }
    }
    /**
     * Anchor for the reload distance in onCameraIdle; onLocationChanged sets it, and so does each
     * reload that onCameraIdle triggers.
     */
    LatLng lastLatLng ;


    /**
     * connect() is asynchronous: success arrives in onConnected and failure in onConnectionFailed.
     */
    protected synchronized void buildApiClient() {
        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it requests the
     * permission with request code 99 and returns false, and both rationale branches make the same
     * request.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only when an active network exists and is connected or connecting; no active network,
     * or any exception, gives false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork!=null) {
                if (activeNetwork.isConnectedOrConnecting()) {
                    return true;
                }
            }
        }catch(Exception e){

        }
            return false;
    }
    protected void loadPlaces(String place) {

        Log.d("onLocationChanged", "loadPlaces called");
        // Clears every marker on the map and starts from empty lists, so the adapter built for
        // this load shows only records that arrive from now on.
        googleMap.clear();
        geoEntries = new ArrayList<>();
        eventCards =new ArrayList<>();
        eventData = new ArrayList<>();
        eventKeys = new ArrayList<>();

            boolean havenet = isNetworkAvailable();
            // Offline, no query runs and a snackbar is shown instead.
            if (havenet) {
                LatLng cameraTarget = googleMap.getCameraPosition().target;
                GeoFire geoFire;

                geoFire = new GeoFire(eventsGeoRef);


                eventMarkers = new ArrayList<>();
                LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;


                // Half the visible diagonal divided by 1000 becomes the query radius, which
                // GeoFire takes in kilometres. A diagonal of 8000 gives 4; 30000 would give 15 and
                // is cut to 10.
                double radius = GeoUtils.distance(latLngBounds.northeast, latLngBounds.southwest) / 2000;

                // A negative value is also reset to 10.
                if (radius >= 10 || radius < 0)
                    radius = 10;
                // The previous query stops first, so its keys do not join this load's lists.
                if (geoQuery != null) geoQuery.removeAllListeners();
                // The query is centered on the camera target, not on the device location.
                geoQuery = geoFire.queryAtLocation(new GeoLocation(cameraTarget.latitude, cameraTarget.longitude), radius);
                geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                                   @Override
                                   public void onGeoQueryReady() {
                                       // Runs once the query has reported its initial keys. Only
                                       // entries already in geoEntries are fetched here; keys that
                                       // enter later are stored but not fetched. The new adapter
                                       // wraps the current eventCards list, which addEvent fills
                                       // as records arrive.
                                       eventAdapter = new EventCardAdapter(eventCards, getActivity(), new EventCardAdapter.OnEventClickListener() {
                                           @Override
                                           public void onItemClick(View v, int position) {
                                               Log.v("Evento", position+"");
                                               try {
                                                   // One position reads the marker, data and key
                                                   // because addEvent appends to all four lists
                                                   // together; an index that is not there yet throws,
                                                   // and the exception is only logged.
                                                   Marker m = eventMarkers.get(position);
                                                   googleMap.moveCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                                                   m.showInfoWindow();
                                                   EventData e = eventData.get(position);
                                                   String key = eventKeys.get(position);


                                                   // The extras carry the stored event fields, its
                                                   // database key and the marker's coordinates.
                                                   Intent mapIntent = new Intent(getActivity(), ShowEventActivity.class);

                                                   Bundle extras = new Bundle();

                                                   extras.putLong("dataini", e.dataini);
                                                   extras.putLong("datafim", e.datafim);
                                                   extras.putString("key", key);
                                                   extras.putString("desc", e.desc);
                                                   extras.putString("nome", e.nome);
                                                   extras.putString("endereco", e.endereco);
                                                   extras.putString("igreja", e.place_name);
                                                   extras.putString("url_image", e.url_image);
                                                   extras.putString("uid", e.uid);
                                                   extras.putString("place_id", e.place_id);
                                                   extras.putDouble("latitude", m.getPosition().latitude);
                                                   extras.putDouble("longitude", m.getPosition().longitude);
                                                   extras.putInt("freq", e.freq);
                                                   mapIntent.putExtras(extras);
                                                   startActivity(mapIntent);
                                               }catch(Exception e){
                                                   Log.v("Evento: ",e.getMessage());
                                               }
                                           }
                                       }
                    );



                                       recyclerView.setAdapter(eventAdapter);
                                       // k is passed as position, but the records arrive
                                       // asynchronously, so cards are appended in arrival order,
                                       // which need not be k order; addEvent uses position only in
                                       // a log line.
                                       for (int k = 0; k < geoEntries.size(); k++) {
                                           addEvent(k, geoEntries.get(k).key, geoEntries.get(k).lat, geoEntries.get(k).lon, eventAdapter);
                                       }
                                       // The empty message reflects index hits; events later
                                       // dropped as missing or past do not change it.
                                       if (geoEntries.size() <= 0) {
                                           noDataView.setVisibility(View.VISIBLE);
                                       } else {
                                           noDataView.setVisibility(View.INVISIBLE);
                                       }
                                   }

                    @Override
                    public void onKeyExited(String key) {


                    }

                    @Override
                    public void onKeyMoved(String key, GeoLocation location) {

                    }

                    @Override
                    public void onKeyEntered(String key, GeoLocation location) {
                        // The coordinates come from the GeoFire index and are what addEvent places
                        // the marker at.
                        GeoEntry temp = new GeoEntry();
                        temp.key = key;
                        temp.lat = location.latitude;//this is latitude
                        temp.lon = location.longitude;
                        geoEntries.add(temp);
                    }

                    @Override
                    public void onGeoQueryError(DatabaseError error) {
                    }

                    // Reads eventos/<key> once and builds the card's date text from dataini and
                    // datafim, which are millisecond timestamps as new Date takes them. freq 1 is
                    // treated as weekly, with the next occurrence counted from today.
                    public void addEvent(final int position, final String key, final double lat, final double lon, final EventCardAdapter adapter) {

                        ValueEventListener valueEventListenerEvents = new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                EventData event = dataSnapshot.getValue(EventData.class);
                                // An index entry whose event was deleted has nothing to list.
                                if (event == null) return;
                                String data="";
                                Date dini,dfim;
                                if(event.freq==1){

                                    dini = new Date(event.dataini);
                                    dfim = new Date(event.datafim);

                                    // dias de acréscimo até o próximo evento
                                    int count, currentday;
                                    Calendar cal = Calendar.getInstance();
                                    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
                                    currentday = cal.get(Calendar.DAY_OF_WEEK);

                                    Calendar startCal = Calendar.getInstance();
                                    startCal.setTime(dini);

                                    count = startCal.get(Calendar.DAY_OF_WEEK);
                                    // Days from today to the event's weekday, 0 to 6. Today
                                    // Wednesday (4), event on Monday (2): 7-(4-2)=5, landing on
                                    // next Monday. The same weekday gives 0, so today's date is
                                    // shown even if the start time has already passed.
                                    if(currentday<=count){
                                        count=count-currentday;
                                    }else{
                                        count=7-(currentday-count);
                                    }

                                    cal.add(Calendar.DATE, count);
                                    // The date is today plus count, but the hour and minute come
                                    // from the original start; seconds stay as now, which the
                                    // minute-level format hides.
                                    cal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
                                    cal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
                                    cal.setTimeZone(startCal.getTimeZone());

                                    // In an English locale this gives e.g. "05 Mon | 19h30", and
                                    // with the month when the occurrence is not in the current
                                    // month, "05/Jan Mon | 19h30".
                                    SimpleDateFormat shortenedDateFormat = new SimpleDateFormat("dd EEE | HH'h'mm", Locale.getDefault());
                                    SimpleDateFormat shortenedDateFormat2 ;
                                    if(!ResourceUtils.isSameMonth(new Date(), cal.getTime())){
                                        shortenedDateFormat = new SimpleDateFormat("dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                    }
                                    // The end shows only a time of day, taken from datafim itself,
                                    // e.g. " - 21h00".
                                    shortenedDateFormat2 = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());

                                    data = shortenedDateFormat.format(cal.getTime()) + shortenedDateFormat2.format(dfim);
                                }else{

                                    dini = new Date(event.dataini);
                                    SimpleDateFormat shortenedDateFormat = new SimpleDateFormat("dd EEE | HH'h'mm", Locale.getDefault());
                                    dfim = new Date(event.datafim);
                                    // One-off events add the month when the start is outside the
                                    // current month.
                                    if (!ResourceUtils.isSameMonth(new Date(), dini)) {
                                        shortenedDateFormat = new SimpleDateFormat("dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                    }
                                    SimpleDateFormat shortenedDateFormat2 = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());

                                    // An end on a different day from the start gets its own day,
                                    // plus the month under the same start-month rule: a start on
                                    // 05 Mon at 19h00 ending at 02h00 the next day gives "05 Mon |
                                    // 19h00 - 06 Tue | 02h00".
                                    if (!ResourceUtils.isSameDay(dini, dfim)) {
                                        shortenedDateFormat2 = new SimpleDateFormat(" - dd EEE | HH'h'mm", Locale.getDefault());
                                        if (!ResourceUtils.isSameMonth(new Date(), dini)) {
                                            shortenedDateFormat2 = new SimpleDateFormat(" - dd/MMM EEE | HH'h'mm", Locale.getDefault());
                                        }
                                    }

                                    data = shortenedDateFormat.format(dini) + shortenedDateFormat2.format(dfim);
                                }

                                Calendar currentdate = Calendar.getInstance();

                                // events that started up to 12 hours ago are still listed
                                long agora = currentdate.getTimeInMillis() - 12 * 60 * 60 * 1000L;
                                // At 20:00, a one-off event that began at 09:00 the same day (11
                                // hours ago) is listed, while one that began at 07:00 (13 hours
                                // ago) is dropped. Weekly events are always listed because their
                                // shown date is recomputed.
                                if (event.dataini >= agora || event.freq == 1) {
                                    Log.v("Evento", position+" E");
                                    eventCards.add(new EventCard(event.nome, data, R.drawable.ic_event_black_24dp, event.place_name, event.endereco));
                                    eventData.add(new EventData(event.nome, event.desc, event.uid, event.endereco, event.dataini, event.datafim, event.place_name, event.url_image, event.place_id, event.freq));
                                    eventKeys.add(key);

                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.position(new LatLng(lat, lon));
                                    markerOptions.title(event.nome);
                                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                    // The marker uses the index coordinates from onKeyEntered, not
                                    // the record's address.
                                    Marker m = googleMap.addMarker(markerOptions);
                                    eventMarkers.add(m);

                                    // Refreshes the whole list after each arrival, since records
                                    // come in one at a time.
                                    adapter.notifyDataSetChanged();


                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        };
                        // A single-value read: later edits to the event do not update its card.
                        eventsRef.child("eventos").child(key).addListenerForSingleValueEvent(valueEventListenerEvents);
                    }

                });
            } else {
                try {
                    // Any exception while showing the snackbar, for example with no fragment view,
                    // is ignored.
                    Snackbar.make(getView(), getString(R.string.cannot_buy), Snackbar.LENGTH_LONG).show();

                } catch (Exception e) {
                }
            }

    }

        /**
         * On API 23 and up, the location client and camera listeners are wired only when fine
         * location is granted. Without it no location fix or camera-idle reload happens, and only
         * the reload button loads events. recyclerView and the reload button are set up in every
         * case; the query's ready callback needs recyclerView.
         */
        @Override
        public void onMapReady( GoogleMap map) {

            googleMap = map;
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    buildApiClient();//inicia locationRequest
                    googleMap.setOnCameraIdleListener(this);
                    googleMap.setOnCameraMoveStartedListener(this);
                    googleMap.setOnCameraMoveListener(this);
                    googleMap.setOnCameraMoveCanceledListener(this);
                    googleMap.setMyLocationEnabled(true);
                }else{
                    checkLocationPermission();
                }
            } else {
                buildApiClient();//inicia locationRequest
                googleMap.setOnCameraIdleListener(this);
                googleMap.setOnCameraMoveStartedListener(this);
                googleMap.setOnCameraMoveListener(this);
                googleMap.setOnCameraMoveCanceledListener(this);
                googleMap.setMyLocationEnabled(true);
            }
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            reloadButton = (ImageButton) rootView.findViewById(R.id.btnRestaurant);


            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPlaces(placeType);
                }
            });
        }

    /**
     * Asks for updates every 10 s, never faster than 5 s, at balanced power accuracy, provided the
     * permission is still granted; onLocationChanged removes them after the first fix.
     */
    @Override
    public void onConnected( Bundle bundle) {
        Log.d("onLocationChanged","Connectei");

        try {
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,  this);
                Log.d("onLocationChanged","Connectei 2");
            }
        }catch(Exception e){
        } }

        @Override
        public void onConnectionSuspended (int i){

    }
    @Override
    public void onConnectionFailed( ConnectionResult connectionResult) {
    }


    /**
     * Handles a single fix: it stores the position as lastLatLng, centers the camera there, zooms
     * to 12, loads events and then unregisters location updates.
     */
    @Override
    public void onLocationChanged(Location location )
    {
        Log.d("onLocationChanged", "entered");

        lastLocation = location;
        if (currentMarker != null)
        {
            currentMarker.remove();
        }

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(lastLatLng);
        markerOptions.title("Current Position");
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));

        //move map camera
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(lastLatLng));
        // The camera idle that follows finds the target at the lastLatLng just set, so it normally
        // does not reload a second time.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));

        // moveCamera takes effect at once, so the query centers on the fix; the visible region
        // loadPlaces measures may still be at the zoom from before the animation.
        loadPlaces( placeType);

        //stop location updates
        Log.d("onLocationChanged", String.format("latitude:%.3f longitude:%.3f",latitude,longitude));
        if (apiClient != null)
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            Log.d("onLocationChanged", "Removing Location Updates");
        }
        Log.d("onLocationChanged", "Exit");
    }



        @Override
        public void onCameraMoveStarted(int i) {
        // The move callbacks only log; the reload decision is made in onCameraIdle.
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            Log.d("onLocationChanged","The user gestured on the map.");
        } else if (i == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            Log.d("onLocationChanged","The user tapped something on the map.");
        } else if (i == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            Log.d("onLocationChanged","The app moved the camera.");
        }

    }

        @Override
        public void onCameraMove () {
    Log.d("onLocationChanged","The camera is moving.");

}

        @Override
        public void onCameraMoveCanceled () {
    Log.d("onLocationChanged","Camera movement canceled.");

}


}
