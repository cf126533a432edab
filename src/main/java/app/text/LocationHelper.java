/*
 * Fetches a single location through the fused location provider and checks whether a location
 * provider is switched on. requestLocationUpdates builds a high-accuracy request and registers a
 * callback. The callback takes the newest location from the first result, unregisters itself, and
 * passes the location to the listener if it passes a range check. isLocationAvailable fetches the
 * system LocationManager lazily and reports whether GPS or network location is enabled, showing a
 * toast in one network-only case.
 */
package app.text;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import app.callback.LocationListener;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class LocationHelper
{
    public LocationManager locationManager;
    public LocationRequest locationRequest;
    public LocationCallback locationCallback;
    public FusedLocationProviderClient fusedClient;

    public LocationHelper()
    {
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(
            final LocationListener listener,
            Activity activity,
            @SuppressWarnings("SameParameterValue") Integer priority
    )
    {
        //location update callback
        locationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult result)
            {
                //get the location result
                Location location = result.getLocations().size() == 0 ? null : result.getLocations().get(result.getLocations().size() - 1);
                //remove callback
                fusedClient.removeLocationUpdates(locationCallback);
                boolean latitudeValid = (location.getLatitude() >= -90.0 && location.getLatitude() <= 90.0);
                boolean longitudeValid = (location.getLongitude() >= -180.0 && location.getLatitude() <= 180.0);
                // Results that fail the range check are dropped silently, and a null listener is
                // allowed.
                if (!(latitudeValid && longitudeValid)) return;
                if (listener != null) listener.onLocation(location);
            }
        };

        //initialize the FusedLocationProviderClient
        fusedClient = LocationServices.getFusedLocationProviderClient(activity);
        //location update request
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        //verify permissions
        boolean fine = ContextCompat
                .checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat
                .checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Without fine or coarse permission, nothing is registered and the listener never hears
        // back, though the callback and client fields have already been replaced.
        if (!fine && !coarse) return;

        //register the callback for location updates on the current looper
        // The callback is delivered on the calling thread's looper, so this must be called from a
        // looper thread such as the main thread.
        Looper callbackLooper = Looper.myLooper();
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, callbackLooper);
    }

    @SuppressLint("MissingPermission")
    public boolean isLocationAvailable(Context context)
    {
        // The manager is fetched once and kept in the field for later calls.
        if (locationManager == null)
        {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // When only network location is on and it has no last known fix, the user is asked to turn
        // on GPS and the method returns false.
        if (!gpsEnabled && networkEnabled)
        {
            if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) == null)
            {
                Toast.makeText(context, "Please turn on GPS", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Otherwise the result is true if either provider is enabled, read again from the manager.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
