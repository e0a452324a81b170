/*
 * Starts location updates for a screen and hands each new fix to an IGPSActivity callback through
 * an inner listener. The constructor subscribes to the network provider, resumeGPS subscribes to
 * the GPS provider, and stopGPS unsubscribes the listener. isRunning reports which of these was
 * done last. Both subscribing calls return silently when neither fine nor coarse location
 * permission is granted, leaving isRunning unchanged.
 */
package np.com.softwel.kmc_career_camp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class GPS {
    Context context;
    IGPSActivity callback;
    private LocationManager mlocManager = null;
    private LocationListener mlocListener;
    private boolean isRunning = false;

    @SuppressLint("MissingPermission")
    GPS(Context context, IGPSActivity callback){
        this.callback=callback;
        this.context=context;
        mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Requests updates at a 1000 ms minimum interval and a 1 metre minimum distance. They are
        // delivered on the calling thread's Looper, so the object must be built on a thread that
        // has one, such as the main thread.
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mlocListener);
        isRunning = true;
    }

    public boolean isRunning(){
        return isRunning;
    }

    @SuppressLint("MissingPermission")
    public void resumeGPS(){

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Switches to the GPS provider rather than the network provider the constructor chose;
        // calling it after stopGPS restarts updates with the same listener.
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mlocListener);
        isRunning = true;
    }

    /**
     * Takes the listener off the location manager, so that the screen it calls back can go.
     */
    public void stopGPS(){
        mlocManager.removeUpdates(mlocListener);
        isRunning = false;
    }

    class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(final Location currentLocation) {

            callback.locationChanged(currentLocation);


        }

        @Override
        public void onProviderDisabled(String provider) {
            // Shows a short toast with steps for turning location on whenever a provider this
            // listener is registered for is disabled.
            Toast.makeText(context, "-> Go to Settings\n" +
                    "-> Search Location\n" +
                    "-> Switch on the Location toggle button to enable GPS.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }
}
