package app.text;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import e.f.b.b.e.k.i.f0;
import e.f.b.b.e.k.i.g0;
import e.f.b.b.e.k.i.i0;
import e.f.b.b.e.k.i.j0;
import e.f.b.b.e.k.i.l0;
import e.f.b.b.e.k.i.v0;
import e.f.b.b.i.a;
import e.f.b.b.i.b;
import e.f.b.b.i.c_2;

import app.callback.LocationListener;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class LocationHelper
{
    public LocationManager locationManager;
    public LocationRequest locationRequest;
    public b locationCallback;
    public a fusedClient;

    public LocationHelper()
    {
    }

    // Requests a single fix. The callback unregisters itself after the first result.
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(
            final LocationListener listener,
            Activity activity,
            @SuppressWarnings("SameParameterValue") Integer priority
    )
    {
        //location update callback
        locationCallback = new b()
        {
            @Override
            public void a(LocationResult result)
            {
                //get the location result
                Location location = result.o.size() == 0 ? null : result.o.get(result.o.size() - 1);
                //remove callback
                fusedClient.d(locationCallback);
                // A null location throws here, because nothing checks for it before this line.
                boolean latitudeValid = (location.getLatitude() >= -90.0 && location.getLatitude() <= 90.0);
                // The upper longitude bound compares the latitude, so only the lower longitude
                // bound is actually checked.
                boolean longitudeValid = (location.getLongitude() >= -180.0 && location.getLatitude() <= 180.0);
                if (!(latitudeValid && longitudeValid)) return;
                if (listener != null) listener.onLocation(location);
            }
        };

        //initialize the FusedLocationProviderClient
        e.f.b.b.e.k.a<e.f.b.b.e.k.a.d_2.c_2> api = c_2.a;
        fusedClient = new a(activity);
        //location update request
        locationRequest = new LocationRequest();
        // A priority of 100 is the high-accuracy level in LocationRequest; the priority parameter
        // is not used.
        locationRequest.o = 100;
        //verify permissions
        boolean fine = d.i.c.a
                .a(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = d.i.c.a
                .a(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Without fine or coarse permission it returns silently, and the listener is never called.
        if (!fine && !coarse) return;

        //register the callback for location updates on the current looper
        e.f.b.b.h.i.q request = new e.f.b.b.h.i.q(locationRequest, e.f.b.b.h.i.q.z, null, false, false, false, null,
                false, false, null, Long.MAX_VALUE);
        // The callback is delivered on the calling thread's looper, so this must be called from a
        // looper thread such as the main thread.
        Looper looper = Looper.myLooper();
        e.f.b.b.a.m_2.k(looper != null, "Can't create handler inside thread that has not called Looper.prepare()");
        Looper callbackLooper = Looper.myLooper();
        String listenerType = b.class.getSimpleName();
        e.f.b.b.a.m_2.i(locationCallback, "Listener must not be null");
        e.f.b.b.a.m_2.i(callbackLooper, "Looper must not be null");
        e.f.b.b.a.m_2.i(listenerType, "Listener type must not be null");
        // The holder ties the callback to the looper; its key is what unregistering uses later.
        e.f.b.b.e.k.i.i_2 listenerHolder = new e.f.b.b.e.k.i.i_2<>(callbackLooper, locationCallback, listenerType);
        e.f.b.b.i.e_2 unregister = new e.f.b.b.i.e_2(fusedClient, listenerHolder);
        e.f.b.b.i.d_2 register = new e.f.b.b.i.d_2(fusedClient, unregister, locationCallback, null, request,
                listenerHolder);
        e.f.b.b.e.k.i.m_2 registration = new e.f.b.b.e.k.i.m_2<>(null);
        registration.a = register;
        registration.b = unregister;
        registration.c = listenerHolder;
        // The value 2436 is passed through as the registration's method key.
        registration.d = 2436;
        e.f.b.b.a.m_2.b(true, "Must set register function");
        e.f.b.b.a.m_2.b(registration.b != null, "Must set unregister function");
        e.f.b.b.a.m_2.b(registration.c != null, "Must set holder");
        e.f.b.b.e.k.i.i_2.a listenerKey = registration.c.c;
        e.f.b.b.a.m_2.i(listenerKey, "Key must not be null");
        e.f.b.b.e.k.i.i_2 holder = registration.c;
        e.f.b.b.e.k.i.l_2 registerMethod = new j0(registration, holder, null, true, registration.d);
        e.f.b.b.e.k.i.q unregisterMethod = new l0(registration, listenerKey);
        Runnable onConnectionSuspended = i0.o;
        e.f.b.b.a.m_2.i(holder.c, "Listener has already been released.");
        e.f.b.b.a.m_2.i(unregisterMethod.a, "Listener has already been released.");
        e.f.b.b.e.k.i.f_2 apiManager = fusedClient.j;
        e.f.b.b.n.i_2<Void> taskSource = new e.f.b.b.n.i_2<>();
        apiManager.c(taskSource, registerMethod.d, fusedClient);
        v0 registerListener = new v0(new g0(registerMethod, unregisterMethod, onConnectionSuspended), taskSource);
        Handler handler = apiManager.B;
        // Message 8 hands the register and unregister pair to the API manager for this client.
        handler.sendMessage(handler.obtainMessage(8, new f0(registerListener, apiManager.w.get(), fusedClient)));
    }

    @SuppressLint("MissingPermission")
    public boolean isLocationAvailable(Context context)
    {
        if (locationManager == null)
        {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With only the network provider on and no cached fix, the user is asked to turn on GPS
        // and false is returned.
        if (!gpsEnabled && networkEnabled)
        {
            if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) == null)
            {
                Toast.makeText(context, "Please turn on GPS", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // True when either provider is enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
