/*
 * Runs the app's main screen, which shows restaurants around a position either as map markers or
 * as a scrollable list, and holds the search, filter, login and registration dialogs. Location
 * comes from the fused provider through the Google API client: a cached fix when the client
 * connects, then periodic updates. Each fix goes through updateLocationUI, which may recentre the
 * camera and reload markers. Tapping the map replaces the search centre with the tapped point.
 * Every marker load is an asynchronous Retrofit call whose success handler replaces
 * listaMarcadores, rebuilds the list view and redraws the map, so the list, the markers and
 * getMarcador all read the same entries. Login and registration restart the activity with the user
 * passed as an intent extra.
 */
package com.calvafen.menusdehoy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.calvafen.menusdehoy.api.ApiClient;
import com.calvafen.menusdehoy.api.response.ResponseMarcadores;
import com.calvafen.menusdehoy.api.response.ResponseServicio;
import com.calvafen.menusdehoy.api.response.ResponseUsuario;
import com.calvafen.menusdehoy.model.Comercio;
import com.calvafen.menusdehoy.model.Marcador;
import com.calvafen.menusdehoy.model.PopUp;
import com.calvafen.menusdehoy.model.Usuario;
import com.calvafen.menusdehoy.utils.Constants;
import com.calvafen.menusdehoy.utils.DetectedActivitiesIntentService;
import com.calvafen.menusdehoy.utils.SessionManager;
import com.calvafen.menusdehoy.utils.U;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is itself the map callback, the camera listener, the API client callbacks and the
 * fused-location listener, so all these events arrive on this one instance and share its fields.
 */
public class Main extends AppCompatActivity
        implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Set once the user takes control of the view (a gesture, a map tap, a marker pick or a
     * search); while it is true, new fixes neither move the camera nor redraw the own-position
     * marker. Because it is static, it keeps its value when Main is restarted in the same process,
     * as after login or logout.
     */
    public static boolean mMapIsTouched = false;
    private static final String TAG = Main.class.getSimpleName();
    /**
     * Request code for every location permission request; onRequestPermissionsResult matches on
     * it.
     */
    public static final int REQUEST_LOCATION = 1;
    /**
     * Request code for the location-settings resolution dialog, matched in onActivityResult.
     */
    public static final int REQUEST_CHECK_SETTINGS = 2;

    // Static variables
    private static final String LOCATION_KEY = "location-key";


    /**
     * Built in onCreate with enableAutoManage, so its connection follows the activity lifecycle;
     * onConnected starts the location flow.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * mLastLocation is the current search centre: the latest fix, or the last point tapped in
     * onMapClick. mAuxLocation receives the previous value each time it is replaced, for the
     * distance shown in mDistancia.
     */
    private Location mLastLocation, mAuxLocation;
    private Location mUltimaLocation;
    private TextView mLatitude;
    private TextView mLongitude;
    private TextView mDistancia;

    private GoogleMap mMap;
    private boolean disponible = true;

    /**
     * Own-position marker, titled "0" at every place it is created, so marker clicks can tell it
     * apart from restaurant markers.
     */
    private Marker miPosicion = null;

    /**
     * 0 while the map is shown, 1 while the list is shown; alternarVista flips it.
     */
    private int ESTADO_VISUALIZACION = 0;
    /**
     * Replaced as a whole by each successful marker response; the map markers, the list view and
     * getMarcador all read it.
     */
    private List<Marcador> listaMarcadores = new ArrayList<Marcador>();
    private FloatingActionButton refrescar;
    /**
     * Decides whether updateLocationUI reloads markers after a fix. Gestures, map taps, searches
     * and each marker placement clear it; centrar sets it again, and so does a fix that arrives
     * while the map is not touched.
     */
    private boolean repintar = true;
    private boolean reubicar = true;
    private boolean ready = false;

    private Toolbar toolbar;

    /**
     * Coordinates of the restaurant last picked on the map; cargarFicha() copies them onto the
     * loaded record.
     */
    private double latitud, longitud;
    private double latitudAux, longitudAux;
    /**
     * Restaurant last picked on the map; the info window contents and cargarFicha() read it.
     */
    private Marcador mMarcador = null;
    private SessionManager sesion;
    /**
     * Read from the launching intent in onCreate when a session is active, or taken from a login
     * or registration response; otherwise null.
     */
    private Usuario usuario;

    /**
     * Sets up the views, asks for the map and prepares location; the rest of the work happens
     * asynchronously in onMapReady and onConnected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before the layout is inflated so that vector drawable resources can be used in
        // it.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        sesion = new SessionManager(this);
        // A logged-in session expects the user to arrive as the "usuario" extra, which login and
        // registration put on the intent that restarts Main.
        if (sesion.isLogin())
            usuario = (Usuario) getIntent().getExtras().getSerializable("usuario");

        listaMarcadores = new ArrayList<Marcador>();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mLatitude = (TextView) findViewById(R.id.tv_latitude);
        mLongitude = (TextView) findViewById(R.id.tv_longitude);
        mDistancia = (TextView) findViewById(R.id.distancia);
        refrescar = (FloatingActionButton) findViewById(R.id.refrescar);

        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then mMap is null.
        mapFragment.getMapAsync(this);

        // The order matters: the settings request wraps mLocationRequest, so that request must
        // exist first, and the check uses both the client and the settings request. The saved
        // location is restored last, when the text views it writes to are already bound.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();
        checkLocationSettings();
        updateValuesFromBundle(savedInstanceState);
    }

    /* *********************************************************************
    // * Mapa
    // *********************************************************************/

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.w("MAP", "Map Ready!");
        // mMap stays null until this point, which is why updateLocationUI checks it before moving
        // the camera.
        mMap = googleMap;
        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style);
        mMap.setMapStyle(style);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.setIndoorEnabled(false);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Permission is checked only once the map exists; a grant then starts location updates
        // through onRequestPermissionsResult.
        checkPermissions();

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latlng) {
                // clear() removes every marker, including miPosicion, before the tapped point
                // becomes the new position marker. The tap is copied into mLastLocation (a new one
                // before the first fix) so the next search is centred on the tapped point.
                mMap.clear();
                if (miPosicion != null) miPosicion.remove();
                miPosicion = mMap.addMarker(new MarkerOptions()
                        .title("0")
                        .position(latlng));
                if (mLastLocation == null) mLastLocation = new Location("");
                mLastLocation.setLongitude(latlng.longitude);
                mLastLocation.setLatitude(latlng.latitude);
                // With both flags set, later fixes neither recentre nor reload, but each one still
                // overwrites mLastLocation with the device position.
                repintar = false;
                mMapIsTouched = true;
                // getListaMarcadores returns the list held before this request. The response
                // handler later replaces the field, clears the map again and redraws the own
                // marker at the tapped point.
                listaMarcadores = getListaMarcadores();
                Toast.makeText(Main.this, "Actualizando marcadores...", Toast.LENGTH_SHORT).show();
            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The own-position marker is always titled "0"; every restaurant marker carries
                // its restaurant code as its title. So only restaurant markers are parsed with
                // Integer.parseInt and looked up. A marker whose code no entry in listaMarcadores
                // has (getMarcador returns null) is left alone.
                if (!marker.getTitle().equals("0") && getMarcador(Integer.parseInt(marker.getTitle())) != null)
                {
                    mMapIsTouched = true;
                    mMarcador = getMarcador(Integer.parseInt(marker.getTitle()));
                    // The camera jumps to the restaurant, then animates to zoom level 18.
                    // Returning true below stops the map's default click handling, so the info
                    // window appears only through showInfoWindow here, and the own marker never
                    // gets one.
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(mMarcador.getLatLng()));
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                    latitud = mMarcador.getLatitud();
                    longitud = mMarcador.getLongitud();
                    marker.showInfoWindow();
                }
                return true;
            }
        });
        // getInfoWindow returns null, so the map keeps its default window frame and takes only the
        // inner contents from getInfoContents. The contents come from mMarcador rather than the
        // marker argument; this works because the click handler sets mMarcador before it calls
        // showInfoWindow.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
            @Override
            public View getInfoContents(Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.info_marcador, null);
                ((TextView) v.findViewById(R.id.nombre)).setText(mMarcador.getNombre());
                // An empty address hides its row instead of leaving a blank line.
                if (mMarcador.getDomicilio().isEmpty())
                    v.findViewById(R.id.direccion).setVisibility(View.GONE);
                else
                    ((TextView) v.findViewById(R.id.direccion)).setText(U.formatText(mMarcador.getDomicilio()));
                ((TextView) v.findViewById(R.id.distancia)).setText("Distancia: "+mMarcador.getDistanciaString());
                return v;
            }
        });
        // Tapping the info window loads the full record of mMarcador.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                cargarFicha();
            }
        });
        mMap.setOnCameraMoveStartedListener(this);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only user gestures count as taking control. Camera moves started by this code's own
        // moveCamera and animateCamera calls report other reasons and leave the flags alone.
        switch (reason)
        {
            case REASON_GESTURE:
                repintar = false;
                mMapIsTouched = true;
                break;
            default:
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed only while connected; the connection itself is left to the
        // auto-managed client.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Within {@code onPause()}, we pause location updates, but leave the
        // connection to GoogleApiClient intact.  Here, we resume receiving
        // location updates.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the search centre, which may be a tapped point rather than a device fix;
        // updateValuesFromBundle reads it back.
        savedInstanceState.putParcelable(LOCATION_KEY, mLastLocation);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        // RESULT_OK means the user accepted the change offered by the dialog from
        // checkLocationSettings, so the cached fix is read and updates start. A cancel is only
        // logged.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case RESULT_OK:
                        Log.d(TAG, "El usuario permitió el cambio de ajustes de ubicación.");
                        processLastLocation();
                        startLocationUpdates();
                        break;
                    case RESULT_CANCELED:
                        Log.d(TAG, "El usuario no permitió el cambio de ajustes de ubicación");
                        break;
                }
                break;
        }
    }

    /**
     * Requests fine location only when it is not yet granted and the system does not call for a
     * rationale. When a rationale is due, nothing is requested here.
     */
    public void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // No se muestra ninguna explicación.

            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A cancelled request delivers an empty grantResults, and one permission was asked
            // for, so exactly one result must be granted.
            case REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                } else {
                    Toast.makeText(this, "Permisos no otorgados", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /* *********************************************************************
    // * Ubicacion
    // *********************************************************************/

    private synchronized void buildGoogleApiClient() {
        // Connection callbacks and connection failures both come back to this activity. Activity
        // recognition is added alongside location services, and enableAutoManage ties the
        // connection to the activity lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .enableAutoManage(this,this)
                .build();
    }

    /**
     * Set parameters for the Location Request
     */
    private void createLocationRequest() {
        // Asks for high-accuracy fixes at the intervals from Constants. The fastest interval caps
        // how often fixes are delivered when other apps request location more often.
        mLocationRequest = new LocationRequest()
                .setInterval(Constants.UPDATE_INTERVAL)
                .setFastestInterval(Constants.UPDATE_FASTEST_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Creates the LocationSettingsRequest object using a location settings builder.
     * The location settings are used to determine if the appropriate sensors are available
     * to fulfill the location request.
     */
    private void buildLocationSettingsRequest() {
        // The settings check covers exactly the one mLocationRequest built above.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest)
                .setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * Runs asynchronously. A satisfied check starts updates directly. A fixable one opens the
     * system dialog, whose answer comes back in onActivityResult under REQUEST_CHECK_SETTINGS. An
     * unfixable one is only logged.
     */
    private void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                mGoogleApiClient, mLocationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.d(TAG, "Los ajustes de ubicación satisfacen la configuración.");
                        startLocationUpdates();
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Log.d(TAG, "Los ajustes de ubicación no satisfacen la configuración. Se mostrará un diálogo de ayuda.");
                            status.startResolutionForResult(Main.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.d(TAG, "El Intent del diálogo no funcionó.");
                            // Aquí se ignora el error.
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.d(TAG, "Los ajustes de ubicación no son apropiados.");
                        break;
                }
            }
        });
    }


    // Update fields with location data
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // A fresh start has no bundle, so there is nothing to restore.
        if (savedInstanceState == null) return;

        // Check savedInstanceState to see if the location is in it
        if (savedInstanceState.containsKey(LOCATION_KEY)) {
            // The previous value moves to mAuxLocation first, as in onLocationChanged. In onCreate
            // mLastLocation is still null, so mAuxLocation becomes null and no distance is shown.
            // mMap is also still null, so updateLocationUI only fills the text views and, with
            // repintar at its initial true, requests markers.
            mAuxLocation = mLastLocation;
            mLastLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            updateLocationUI();
        }
    }

    /**
     * Called for each new centre, from a fix or from a restore. It writes the coordinates and the
     * distance from the previous centre, then, depending on the flags, recentres the camera and
     * reloads the markers.
     */
    @SuppressLint("DefaultLocale")
    private void updateLocationUI() {

        mLatitude.setText(String.valueOf(mLastLocation.getLatitude()));
        mLongitude.setText(String.valueOf(mLastLocation.getLongitude()));

        // Distance in metres to the previous location, with two decimals in the device locale; for
        // example 12.3456 is shown as "12.35 m".
        if (mAuxLocation != null) {
            float distance = mLastLocation.distanceTo(mAuxLocation);
            final String dis = String.format(Locale.getDefault(),"%.2f",distance) + " m";
            mDistancia.setText(dis);
        }

        LatLng latlng = new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude());
        // Auto-follow applies only while the user has not moved the map by gesture, tapped it,
        // picked a marker or run a search. centrar is the only path shown that clears the flag
        // again. Before onMapReady (a restore in onCreate) there is no map to move yet.
        if (!mMapIsTouched && mMap != null) {
            mMapIsTouched = false;
            repintar = true;
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(18));
            // The old own marker is removed before a new one is added, so only one marker follows
            // the device.
            if (miPosicion != null) miPosicion.remove();
            miPosicion = mMap.addMarker(new MarkerOptions()
                    .title("0")
                    .position(latlng));
        }

        ready = false;
        // While the map follows the device, repintar has just been set to true above, so every
        // such fix reloads the markers. After a gesture, tap or search it stays false, and fixes
        // reload nothing.
        if (repintar) listaMarcadores = getListaMarcadores();
    }


    /**
     * Draws one marker per entry of listaMarcadores, titled with the restaurant code so that
     * marker clicks can find the entry through getMarcador. With borrar true it first clears the
     * map, which also removes the old own marker, and then redraws that marker at mLastLocation;
     * mMap and mLastLocation must be non-null at that point.
     */
    public void colocarMarcadores(boolean borrar) {

        // Because repintar is cleared here, a later fix reloads only if it finds the map untouched
        // and sets the flag again.
        repintar = false;
        Log.w("MARCADOR","Cargando marcadores...");
        if (borrar) {
            mMap.clear();
            LatLng latlng = new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude());
            miPosicion = mMap.addMarker(new MarkerOptions()
                    .title("0")
                    .position(latlng));
        }
        for (Marcador m : listaMarcadores)
        {
            // The icon is set after the marker is added, from the drawable resource id the entry
            // carries.
            mMap.addMarker(new MarkerOptions()
                    .title(String.valueOf(m.getCodigorRestaurante()))
                    .position(m.getLatLng()))
                    .setIcon(BitmapDescriptorFactory.fromResource(m.getIcono()));
        }
        // The refresh button becomes visible after markers have been placed.
        refrescar.setVisibility(View.VISIBLE);
    }


    /**
     * Removes location updates from the FusedLocationApi.
     */
    private void stopLocationUpdates() {
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery life.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * Builds the PendingIntent for DetectedActivitiesIntentService with request code 0.
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
     */
    private PendingIntent getActivityDetectionPendingIntent() {
        Intent intent = new Intent(this, DetectedActivitiesIntentService.class);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @SuppressWarnings("MissingPermission")
    private void getLastLocation() {
        if (isLocationPermissionGranted()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mAuxLocation = mLastLocation;
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }
        } else {
            manageDeniedPermission();
        }
    }

    /**
     * When no cached fix exists, updateLocationUI is skipped and the first delivered update does
     * that work instead.
     */
    private void processLastLocation() {
        getLastLocation();
        if (mLastLocation != null) {
            updateLocationUI();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        if (isLocationPermissionGranted()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        } else {
            manageDeniedPermission();
        }
    }

    /**
     * When the system calls for a rationale, no request is made and the method returns without any
     * message.
     */
    private void manageDeniedPermission() {
        // Si no hay que mostrar una explicación, se vuelven a pedir los permisos.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    /**
     * Only fine location is tested; coarse permission alone does not pass.
     */
    private boolean isLocationPermissionGranted() {
        int permisoUbicacion = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permisoUbicacion == PackageManager.PERMISSION_GRANTED;
    }


    /* *********************************************************************
    // * Listeners
    // *********************************************************************/

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Conectado correctamente al Google Play Services
        processLastLocation();
        // Subscribes after the cached fix has been shown, so further fixes continue from it.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Conexión suspendida");
        // Reconnects as soon as the connection is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // No se puede conectar al Google Play Services
        Toast.makeText(this,"Error de conexión con el código:" + connectionResult.getErrorCode(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, String.format("Nueva ubicación: (%s, %s)",location.getLatitude(), location.getLongitude()));
        // The previous centre becomes mAuxLocation for the distance display; this also replaces a
        // tapped point with the device position.
        mAuxLocation = mLastLocation;
        mLastLocation = location;
        updateLocationUI();
    }

    /**
     * Reloads the markers around the current centre without changing the flags, so the camera
     * stays where the user left it. The button spins until the response or failure handler of
     * cargarMarcadores() stops it.
     */
    public void refrescar(View v) {
        // Without a fix or a tapped point there is nothing to search around yet.
        if (mLastLocation == null) return;
        Toast.makeText(this, "Actualizando marcadores...", Toast.LENGTH_SHORT).show();
        refrescar.setShowProgressBackground(true);
        refrescar.setIndeterminate(true);
        refrescar.setVisibility(View.VISIBLE);
        getListaMarcadores();
    }

    public void centrar(View v) {
        // mLastLocation may be a tapped point rather than the device fix; without either there
        // is nothing to centre on.
        if (mLastLocation == null) return;
        Toast.makeText(this, "Actualizando marcadores...", Toast.LENGTH_SHORT).show();
        LatLng latlng = new LatLng(mLastLocation.getLatitude(),mLastLocation.getLongitude());
        centrar(latlng);
    }

    /**
     * Hands control back to location tracking: with mMapIsTouched false and repintar true, the
     * next fix recentres, redraws the own marker and reloads the markers. The camera moves now,
     * but no markers are loaded here.
     */
    public void centrar(LatLng latlng) {
        mMapIsTouched = false;
        repintar = true;
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(18));
    }


    /**
     * Starts an asynchronous reload and returns the list as it stands now, before the response
     * arrives; the response handler replaces the field later. mLastLocation must be non-null.
     */
    public List<Marcador> getListaMarcadores() {
        cargarMarcadores();
        return listaMarcadores;
    }

    /**
     * Rebuilds the list view from scratch. All old rows are removed, then each entry gets one row
     * with its name, its formatted address (hidden when empty) and its distance; tapping a row
     * loads that entry's record.
     */
    public void rellenarListado() {
        LayoutInflater linf = LayoutInflater.from(this);
        LinearLayout lMenus = (LinearLayout) findViewById(R.id.lista_restaurantes);
        lMenus.removeAllViews();

        for (final Marcador m : listaMarcadores)
        {
            View vs = linf.inflate(R.layout.restaurante, null);
            ((TextView) vs.findViewById(R.id.nombre)).setText(m.getNombre());
            if (m.getDomicilio().isEmpty())
                vs.findViewById(R.id.direccion).setVisibility(View.GONE);
            else
                ((TextView) vs.findViewById(R.id.direccion)).setText(U.formatText(m.getDomicilio()));
            ((TextView) vs.findViewById(R.id.distancia)).setText("Distancia: "+m.getDistanciaString());
            vs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cargarFicha(m);
                }
            });
            lMenus.addView(vs);
        }
    }

    /**
     * Toggles between map (state 0) and list (state 1). The centre button is hidden in list mode,
     * and the mode button shows the icon of the view it would switch to.
     */
    public void alternarVista(View v)
    {
        switch (ESTADO_VISUALIZACION)
        {
            case 0: //LISTADO
                ESTADO_VISUALIZACION = 1;
                findViewById(R.id.centrar).setVisibility(View.GONE);
                findViewById(R.id.listado).setVisibility(View.VISIBLE);
                findViewById(R.id.map).setVisibility(View.GONE);
                ((FloatingActionButton) findViewById(R.id.modo)).setImageDrawable(getResources().getDrawable(R.drawable.ic_mapa));
                break;
            case 1: //MAPA
                ESTADO_VISUALIZACION = 0;
                findViewById(R.id.centrar).setVisibility(View.VISIBLE);
                findViewById(R.id.listado).setVisibility(View.GONE);
                findViewById(R.id.map).setVisibility(View.VISIBLE);
                ((FloatingActionButton) findViewById(R.id.modo)).setImageDrawable(getResources().getDrawable(R.drawable.ic_lista));
                break;
            default:

        }
    }


    /* *********************************************************************
    // * Carga de datos
    // *********************************************************************/


    public void cargarMarcadores(String tiporest, String preciomenumax, String preciomenumin, String futbol,
                                 String infoalergeno, String aptoalergicos, String menudiario, String alacarta,
                                 String accesibilidad, String wifi, String regalobienvenida, String buscarahora,
                                 String buscarahoraComida, String buscarEspecialidad) {
        // Both flags are set before the request. Later location fixes then neither recentre the
        // camera nor trigger an unfiltered reload in updateLocationUI, which would replace these
        // filtered results. Without a fix or a tapped point nothing is searched.
        if (mLastLocation == null) return;
        repintar = false;
        mMapIsTouched = true;

        // Apart from the fourteen filter strings, the arguments are the same as in the unfiltered
        // cargarMarcadores(); callers pass empty strings for the filters they do not use.
        ApiClient apiClient = ApiClient.getInstance();
        // The search is centred on mLastLocation, which is either the last fix or the last tapped
        // point.
        Call<ResponseMarcadores> call = apiClient.listaMarcadores(mLastLocation.getLatitude(),mLastLocation.getLongitude(),
                50000, "ABCDEFGHIJ",50,tiporest,preciomenumax,preciomenumin,futbol,
                infoalergeno,aptoalergicos,menudiario,alacarta,accesibilidad,wifi,regalobienvenida,
                buscarahora,buscarahoraComida,buscarEspecialidad
                );
        // Retrofit delivers this callback on the main thread, so it can touch views and fields
        // directly.
        call.enqueue(new Callback<ResponseMarcadores>() {
            @Override
            public void onResponse(Call<ResponseMarcadores> call, Response<ResponseMarcadores> response) {
                Log.w("RESPONSE", String.valueOf(response.body()));
                ready = false;
                if (response.isSuccessful()) {
                    // A successful response also carries the welcome pop-up flag and image URL,
                    // which are stored in PopUp's static fields before mensajeBienvenida reads
                    // them.
                    PopUp.MOSTRAR_POPUP = response.body().mostrarPopUp();
                    PopUp.URL_IMG = response.body().getUrlImg();
                    mensajeBienvenida();
                    listaMarcadores = response.body().getListaMarcadores();
                    rellenarListado();
                    ready = true;
                    // An empty result still goes through colocarMarcadores, which clears the old
                    // markers and leaves only the own marker.
                    if (listaMarcadores.isEmpty()) Toast.makeText(Main.this, "No hay resultados que mostrar", Toast.LENGTH_SHORT).show();
                    colocarMarcadores(true);
                } else {
                    Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<ResponseMarcadores> call, Throwable t) {
                // A failure keeps the previous list and markers on screen.
                ready = false;
                refrescar.setIndeterminate(false);
                Log.w("RESPONSE", call.request().url().toString());
                Log.w("RESPONSE ERROR", String.valueOf(t.getMessage()));
                Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unfiltered load around mLastLocation, which must be non-null. It is reached through
     * getListaMarcadores from updateLocationUI, a map tap and refrescar, and every argument after
     * the fixed leading ones is an empty string.
     */
    public void cargarMarcadores() {
        ApiClient apiClient = ApiClient.getInstance();
        Call<ResponseMarcadores> call = apiClient.listaMarcadores(mLastLocation.getLatitude(),mLastLocation.getLongitude(),
                50000, "ABCDEFGHIJ",50,"","","","","","","","","","","","","",""
        );
        call.enqueue(new Callback<ResponseMarcadores>() {
            @Override
            public void onResponse(Call<ResponseMarcadores> call, Response<ResponseMarcadores> response) {
                Log.w("RESPONSE", String.valueOf(response.body()));
                ready = false;
                // The refresh spinner stops on any response, whether or not it is successful.
                refrescar.setIndeterminate(false);
                if (response.isSuccessful()) {
                    PopUp.MOSTRAR_POPUP = response.body().mostrarPopUp();
                    PopUp.URL_IMG = response.body().getUrlImg();
                    mensajeBienvenida();
                    listaMarcadores = response.body().getListaMarcadores();
                    rellenarListado();
                    ready = true;
                    // The reload clears the map first, so no old marker stays next to the new ones.
                    colocarMarcadores(true);
                } else {
                    Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<ResponseMarcadores> call, Throwable t) {
                ready = false;
                refrescar.setIndeterminate(false);
                Log.w("RESPONSE", call.request().url().toString());
                Log.w("RESPONSE ERROR", String.valueOf(t.getMessage()));
                Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the full record of a list entry, sending user code 0 when no session is active, and
     * opens Ficha with it. The entry's own coordinates are copied onto the returned Comercio,
     * which is passed on together with usuario (null when nothing has set it).
     */
    public void cargarFicha(Marcador m) {
        // The progress dialog is cancelled on each outcome below: success, an unsuccessful
        // response and failure.
        ProgressDialog dialog = ProgressDialog.show(this, "","Cargando ficha...", true);
        int coduser = 0;
        if (sesion.isLogin())
            coduser = usuario.getCodUser();
        ApiClient apiClient = ApiClient.getInstance();
        Call<ResponseServicio> call = apiClient.ficha(m.getCodigorRestaurante(),coduser);
        call.enqueue(new Callback<ResponseServicio>() {
            @Override
            public void onResponse(Call<ResponseServicio> call, Response<ResponseServicio> response) {
                Log.w("RESPONSE", String.valueOf(response.body()));
                ready = false;
                if (response.isSuccessful()) {
                    Bundle b=new Bundle();
                    Intent i =new Intent(Main.this,Ficha.class);
                    Comercio comercio = response.body().getServicio();
                    comercio.setLatitud(m.getLatitud());
                    comercio.setLongitud(m.getLongitud());
                    b.putSerializable("comercio", comercio);
                    b.putSerializable("usuario",usuario);
                    i.putExtras(b);
                    startActivity(i);
                    dialog.cancel();
                } else {
                    Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            }
            @Override
            public void onFailure(Call<ResponseServicio> call, Throwable t) {
                ready = false;
                refrescar.setIndeterminate(false);
                Log.w("RESPONSE", call.request().url().toString());
                Log.w("RESPONSE ERROR", String.valueOf(t.getMessage()));
                Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
    }

    /**
     * Works like the list version but for the map pick: the code comes from mMarcador and the
     * coordinates from latitud and longitud, all set by the marker click handler. It therefore
     * depends on a restaurant marker having been picked first.
     */
    public void cargarFicha() {
        ProgressDialog dialog = ProgressDialog.show(this, "","Cargando ficha...", true);
        int coduser = 0;
        if (sesion.isLogin())
            coduser = usuario.getCodUser();
        ApiClient apiClient = ApiClient.getInstance();
        Call<ResponseServicio> call = apiClient.ficha(mMarcador.getCodigorRestaurante(),coduser);
        call.enqueue(new Callback<ResponseServicio>() {
            @Override
            public void onResponse(Call<ResponseServicio> call, Response<ResponseServicio> response) {
                Log.w("RESPONSE", String.valueOf(response.body()));
                ready = false;
                if (response.isSuccessful()) {
                    Bundle b=new Bundle();
                    Intent i =new Intent(Main.this,Ficha.class);
                    Comercio comercio = response.body().getServicio();
                    comercio.setLatitud(latitud);
                    comercio.setLongitud(longitud);
                    Log.w("LATM",latitud+", "+longitud);
                    b.putSerializable("comercio", comercio);
                    b.putSerializable("usuario",usuario);
                    i.putExtras(b);
                    startActivity(i);
                    dialog.cancel();
                } else {
                    Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            }
            @Override
            public void onFailure(Call<ResponseServicio> call, Throwable t) {
                ready = false;
                refrescar.setIndeterminate(false);
                Log.w("RESPONSE", call.request().url().toString());
                Log.w("RESPONSE ERROR", String.valueOf(t.getMessage()));
                Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
    }

    /**
     * Linear search that returns the first entry with the given restaurant code, or null when none
     * matches, for example after a reload has replaced the list.
     */
    public Marcador getMarcador(int codrest)
    {
        Iterator<Marcador> iterator = listaMarcadores.iterator();
        Marcador marcador;
        while(iterator.hasNext())
        {
            marcador = iterator.next();
            if (marcador.getCodigorRestaurante() == codrest) {
                return marcador;
            }
        }
        return null;
    }


    /**
     * PopUp.mostrado is static and set to true before the dialog opens, and nothing in this class
     * resets it, so later responses that still ask for the pop-up do not show it again. Glide
     * shows no_foto until the image has loaded.
     */
    public void mensajeBienvenida() {

        if (PopUp.MOSTRAR_POPUP && !PopUp.mostrado) {
            PopUp.mostrado = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light_DarkActionBar));
            View f = LayoutInflater.from(this).inflate(R.layout.mensaje_bienvenida, null);
            ImageView foto = (ImageView) f.findViewById(R.id.foto);
            Glide.with(this).load(PopUp.URL_IMG).placeholder(R.drawable.no_foto).into(foto);
            builder.setView(f);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /*************************************************************************
     **** CUENTA
     ************************************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With a session, the account menu shows the user's nick as an item title, so usuario must
        // be set whenever isLogin is true.
        MenuInflater menuInflater = getMenuInflater();
        if (sesion.isLogin()) { //SESIÓN INICIADA
            menuInflater.inflate(R.menu.mi_cuenta_iniciada,menu);
            MenuItem item=menu.findItem(R.id.username);
            item.setTitle(usuario.getNick());
        } else { //INICIAR SESIÓN
            menuInflater.inflate(R.menu.mi_cuenta, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // mas_info opens the login dialog. Logout clears the session and restarts Main without
        // extras; the new instance sees no session, so it does not read the usuario extra. Other
        // items go to the default handling.
        switch (item.getItemId())
        {
            case R.id.mas_info:
                iniciarSesion();
                break;
            case R.id.logout:
                sesion.setLoginOut();
                Intent i = new Intent(Main.this, Main.class);
                startActivity(i);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /*************************************************************************
     **** BÚSQUEDA
     ************************************************************************/

    public void busqNombre(View v)
    {
        // The entered text, trimmed, is sent as buscarahora, the twelfth filter; all other filters
        // are empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light_DarkActionBar));
        final View f = LayoutInflater.from(this).inflate(R.layout.busq_donde, null);
        builder.setView(f);
        final AlertDialog alert = builder.create();
        alert.show();
        f.findViewById(R.id.guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FloatingActionMenu) findViewById(R.id.menu)).close(true);
                String txt = ((EditText) f.findViewById(R.id.texto)).getText().toString().trim();
                Toast.makeText(Main.this, "Buscando: "+txt, Toast.LENGTH_SHORT).show();

                alert.cancel();
                cargarMarcadores("","","","","","","","","",
                        "","",txt,"","");
            }
        });
    }

    /**
     * Same flow as busqNombre, but the text is sent as buscarahoraComida, the thirteenth filter.
     */
    public void busqPlato(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light_DarkActionBar));
        final View f = LayoutInflater.from(this).inflate(R.layout.busq_plato, null);
        builder.setView(f);
        final AlertDialog alert = builder.create();
        alert.show();
        f.findViewById(R.id.guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FloatingActionMenu) findViewById(R.id.menu)).close(true);
                String txt = ((EditText) f.findViewById(R.id.texto)).getText().toString().trim();
                Toast.makeText(Main.this, "Buscando: "+txt, Toast.LENGTH_SHORT).show();
                alert.cancel();
                cargarMarcadores("","","","","","","","","",
                        "","","",txt,"");
            }
        });
    }

    /**
     * Reuses the busq_plato layout. The text is sent as buscarEspecialidad, the last filter, and
     * no search toast is shown.
     */
    public void busqEspecialidad(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light_DarkActionBar));
        final View f = LayoutInflater.from(this).inflate(R.layout.busq_plato, null);
        builder.setView(f);
        final AlertDialog alert = builder.create();
        alert.show();
        f.findViewById(R.id.guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FloatingActionMenu) findViewById(R.id.menu)).close(true);
                String txt = ((EditText) f.findViewById(R.id.texto)).getText().toString().trim();
                alert.cancel();
                cargarMarcadores("","","","","","","","","",
                        "","","","",txt);
            }
        });
    }

    /**
     * Collects the filters from the dialog and runs a filtered search, leaving the three text
     * searches empty.
     */
    public void filtro(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light_DarkActionBar));
        final View f = LayoutInflater.from(this).inflate(R.layout.filtro, null);
        builder.setView(f);
        final AlertDialog alert = builder.create();
        alert.show();
        f.findViewById(R.id.guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FloatingActionMenu) findViewById(R.id.menu)).close(true);
                String tipoR="";
                // Position 0 leaves tipoR empty; positions 1 to 3 map to the single letters R, B
                // and C.
                switch(((Spinner) f.findViewById(R.id.tipo)).getSelectedItemPosition())
                {
                    case 1:
                        tipoR = "R";
                        break;
                    case 2:
                        tipoR = "B";
                        break;
                    case 3:
                        tipoR = "C";
                        break;
                }
                cargarMarcadores(
                        tipoR,
                        ((EditText) f.findViewById(R.id.precioHasta)).getText().toString(),
                        ((EditText) f.findViewById(R.id.precioDesde)).getText().toString(),
                        (""+((Spinner) f.findViewById(R.id.futbol)).getSelectedItem().toString().charAt(0)).replace("I", ""),
                        (""+((Spinner) f.findViewById(R.id.info)).getSelectedItem().toString().charAt(0)).replace("I", ""),
                        (""+((Spinner) f.findViewById(R.id.apto)).getSelectedItem().toString().charAt(0)).replace("I", ""),
                        (""+((Spinner) f.findViewById(R.id.menu)).getSelectedItem().toString().charAt(0)).replace("I", ""),
                        (""+((Spinner) f.findViewById(R.id.carta)).getSelectedItem().toString().charAt(0)).replace("I", ""),
                        (""+((Spinner) f.findViewById(R.id.acceso)).getSelectedItem().toString().charAt(0)).replace("I", ""),
                        (""+((Spinner) f.findViewById(R.id.wifi)).getSelectedItem().toString().charAt(0)).replace("I", ""),
                        (""+((Spinner) f.findViewById(R.id.regalo)).getSelectedItem().toString().charAt(0)).replace("I", ""),
                        "","","");
                // Shows the football value just sent, computed the same way.
                Toast.makeText(Main.this, "Futb: "+(""+((Spinner) f.findViewById(R.id.futbol)).getSelectedItem().toString().charAt(0)).replace("I", ""), Toast.LENGTH_LONG).show();
                alert.cancel();
            }
        });
    }

    /*************************************************************************
     **** REGISTRO
     ************************************************************************/

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Opens at today's date, styled with R.style.DatePicker, and reports the choice to
         * onDateSet.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), R.style.DatePicker,this, year, month, day);
        }
        /**
         * Formats the picked date as dd-mm-yyyy into the static fechaNac and shows it in fechaV.
         * The month arrives zero-based, so it is padded while below 9 and then shifted by one: day
         * 5, month 0, year 1990 gives "05-01-1990", and month 9 gives "10".
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String dia, mes;
            if (day < 10) dia = "0" + day;
            else dia = ""+day;
            if (month < 9) mes = "0" + (month + 1);
            else mes = ""+(month + 1);
            fechaNac = dia + "-" + mes + "-" + year;
            fechaV.setText("Fecha de Nacimiento: " + fechaNac);
        }
    }

    /**
     * Static so that the static fragment can write them. fechaV points at the date field of the
     * most recent registration dialog, and fechaNac keeps its value until a new date is picked.
     */
    private static String fechaNac = "";
    private static TextView fechaV;

    /**
     * Opens the registration form; tapping its date field shows DatePickerFragment.
     */
    public void registrar() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light_DarkActionBar));
        final View f = LayoutInflater.from(this).inflate(R.layout.registrar_usuario, null);
        fechaV = (TextView) f.findViewById(R.id.fecha);
        f.findViewById(R.id.fecha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment mDatePicker = new DatePickerFragment();
                mDatePicker.show(getSupportFragmentManager(), "Selecciona fecha");
            }
        });
        builder.setView(f);
        final AlertDialog alert = builder.create();
        alert.show();
        f.findViewById(R.id.guardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Usuario u = new Usuario();

                // Checks run in order and stop at the first failure with a toast, leaving the
                // dialog open: name, nick and email must be non-empty, the password needs at least
                // 6 characters, and both password fields must match. Postal code, phone and birth
                // date are not checked.
                if (((EditText) f.findViewById(R.id.nombre)).getText().toString().equals(""))
                    Toast.makeText(Main.this, "Falta el nombre", Toast.LENGTH_LONG).show();
                else if (((EditText) f.findViewById(R.id.nick)).getText().toString().equals(""))
                    Toast.makeText(Main.this, "Falta el nick", Toast.LENGTH_LONG).show();
                else if (((EditText) f.findViewById(R.id.email)).getText().toString().equals(""))
                    Toast.makeText(Main.this, "Falta el email", Toast.LENGTH_LONG).show();
                else if (((EditText) f.findViewById(R.id.pass1)).getText().toString().length() < 6)
                    Toast.makeText(Main.this, "Falta la contraseña (Min. 6 caract.)", Toast.LENGTH_LONG).show();
                else if (!((EditText) f.findViewById(R.id.pass1)).getText().toString().equals(((EditText) f.findViewById(R.id.pass2)).getText().toString()))
                    Toast.makeText(Main.this, "Las contraseñas no coinciden", Toast.LENGTH_LONG).show();
                else {
                    u.setNombre(((EditText) f.findViewById(R.id.nombre)).getText().toString());
                    u.setNick(((EditText) f.findViewById(R.id.nick)).getText().toString());
                    u.setEmail(((EditText) f.findViewById(R.id.email)).getText().toString());
                    u.setCP(((EditText) f.findViewById(R.id.cp)).getText().toString());
                    u.setTelefono(((EditText) f.findViewById(R.id.telefono)).getText().toString());
                    u.setFechaNac(fechaNac);
                    // The Firebase instance token is sent as the device id.
                    u.setIdMovil(FirebaseInstanceId.getInstance().getToken());
                    u.setPassword(((EditText) f.findViewById(R.id.pass1)).getText().toString());
                    // Spinner position 0 sends an empty value, 1 sends M and 2 sends F.
                    switch (((Spinner) f.findViewById(R.id.sexo)).getSelectedItemPosition()) {
                        case 0:
                            u.setSexo("");
                            break;
                        case 1:
                            u.setSexo("M");
                            break;
                        case 2:
                            u.setSexo("F");
                            break;
                    }
                    registrarUsuario(u, alert);
                }
            }
        });
    }

    /**
     * Sends the new user. On success it stores the returned user in the session, closes both
     * dialogs and restarts Main with the user as the usuario extra. On an unsuccessful response
     * the form stays open for another try.
     */
    public void registrarUsuario(Usuario u, final AlertDialog alert) {
        ProgressDialog dialog = ProgressDialog.show(this, "","Registrando usuario...", true);
        ApiClient apiClient = ApiClient.getInstance();
        Call<ResponseUsuario> call = apiClient.registro(u);
        call.enqueue(new Callback<ResponseUsuario>() {
            @Override
            public void onResponse(Call<ResponseUsuario> call, Response<ResponseUsuario> response) {
                Log.w("RESPONSE", String.valueOf(response.body()));
                ready = false;
                if (response.isSuccessful()) {
                    usuario = response.body().getUsuario();
                    Toast.makeText(Main.this,"Bienvenido a Menus de Hoy, "+ usuario.getNick(), Toast.LENGTH_SHORT).show();
                    sesion.setLoginIn(usuario);
                    Bundle b=new Bundle();
                    Intent i =new Intent(Main.this,Main.class);
                    b.putSerializable("usuario", usuario);
                    sesion.setLoginIn(usuario);
                    i.putExtras(b);
                    alert.cancel();
                    dialog.cancel();
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            }
            @Override
            public void onFailure(Call<ResponseUsuario> call, Throwable t) {
                ready = false;
                refrescar.setIndeterminate(false);
                Log.w("RESPONSE", call.request().url().toString());
                Log.w("RESPONSE ERROR", String.valueOf(t.getMessage()));
                Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
    }

    /**
     * On success the session is stored and Main restarts with the user as the usuario extra, so
     * the new instance shows the logged-in menu. Any unsuccessful response or failure clears the
     * session.
     */
    public void login(String email, String pass) {
        ProgressDialog dialog = ProgressDialog.show(this, "","Iniciando sesion...", true);
        ApiClient apiClient = ApiClient.getInstance();
        Call<ResponseUsuario> call = apiClient.login(email,pass);
        call.enqueue(new Callback<ResponseUsuario>() {
            @Override
            public void onResponse(Call<ResponseUsuario> call, Response<ResponseUsuario> response) {
                Log.w("RESPONSE", String.valueOf(response.body()));
                ready = false;
                if (response.isSuccessful()) {
                    usuario = response.body().getUsuario();
                    Toast.makeText(Main.this,"Bienvenido a Menus de Hoy, "+ usuario.getNick(), Toast.LENGTH_SHORT).show();
                    Bundle b=new Bundle();
                    Intent i =new Intent(Main.this,Main.class);
                    b.putSerializable("usuario", usuario);
                    sesion.setLoginIn(usuario);
                    i.putExtras(b);
                    dialog.cancel();
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    sesion.setLoginOut();
                }
            }

            @Override
            public void onFailure(Call<ResponseUsuario> call, Throwable t) {
                ready = false;
                refrescar.setIndeterminate(false);
                Log.w("RESPONSE", call.request().url().toString());
                Log.w("RESPONSE ERROR", String.valueOf(t.getMessage()));
                Toast.makeText(Main.this, "No se ha establecido conexión", Toast.LENGTH_SHORT).show();
                dialog.cancel();
                sesion.setLoginOut();
            }
        });

    }

    /**
     * The login dialog closes before its fields are checked, so an empty email or password only
     * shows a toast and the dialog has to be reopened. The register button replaces this dialog
     * with the registration form.
     */
    public void iniciarSesion()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Main.this, android.R.style.Theme_Holo_Light_DarkActionBar));
        final View f = LayoutInflater.from(this).inflate(R.layout.acceso_usuario, null);
        builder.setView(f);
        final AlertDialog alert = builder.create();
        alert.show();
        f.findViewById(R.id.boton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
                String email = ((EditText) f.findViewById(R.id.email)).getText().toString();
                String pass = ((EditText) f.findViewById(R.id.pass)).getText().toString();
                if (email.equals(""))
                    Toast.makeText(Main.this,"El email es incorrecto", Toast.LENGTH_LONG).show();
                else if (pass.equals(""))
                    Toast.makeText(Main.this,"Falta la contraseña", Toast.LENGTH_LONG).show();
                else
                    login(email, pass);
            }
        });
        f.findViewById(R.id.registrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
                registrar();
            }
        });
    }
}
