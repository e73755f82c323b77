/*
 * Schedules its timeout on the main looper as soon as it is constructed, so the countdown runs
 * whether or not the listener has been registered yet. If the timeout fires, the listener
 * unregisters itself from the LocationManager and notifies the callback. The first location fix
 * cancels the pending timeout but leaves the listener registered.
 */
package chaser.app.util;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A LocationListener that gives up when no fix arrives within the given time: it then removes
 * itself from the LocationManager and calls onTimeouted. A fix cancels the timer.
 */
public class TimeoutableLocationListener implements LocationListener {

    public interface TimeoutLisener {
        void onTimeouted(LocationListener sender);
    }

    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread builds the
     * listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout;

    public TimeoutableLocationListener(final LocationManager locationManager, long timeOutMs,
                                       final TimeoutLisener timeoutListener) {
        timeout = new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(TimeoutableLocationListener.this);
                // The callback is optional; with null the listener still unregisters itself.
                if (timeoutListener != null) {
                    timeoutListener.onTimeouted(TimeoutableLocationListener.this);
                }
            }
        };
        handler.postDelayed(timeout, timeOutMs);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Removing a callback that has already run or was already removed has no effect, so every
        // later fix passes through harmlessly.
        handler.removeCallbacks(timeout);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
