/*
 * Foreground Android service that turns GPS fixes into running distance totals and shared position
 * state. onCreate checks fine-location permission, registers a GNSS status callback and one-second
 * GPS updates, then posts an ongoing notification and goes to the foreground. Each fix passes
 * through onLocationChanged into calculate, which measures the great-circle step from the last
 * anchor point and drops implausible jumps. It adds accepted steps to the totals and then calls
 * each registered Listener. All results sit in public static fields, so they outlive one service
 * instance; onDestroy removes both registrations.
 */
package fi.dallatra.ape;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

public class ApeLocationService extends Service implements LocationListener {
    static final long  MIN_TIME_BETWEEN_UPDATES = 1000; // in Milliseconds
    static final float MIN_DISTANCE_BETWEEN_CALCULATIONS = 20; // in Meters
    static final String NOTIFICATION_CHANNEL_ID = "fi.dallatra.ape";

    private Logger log;
    /**
     * Iterated by calculate without synchronisation; a listener that adds or removes listeners
     * inside update() triggers ConcurrentModificationException.
     */
    public static List<Listener> listener = new ArrayList<>();
    private LocationManager locationManager;
    /**
     * Kilometre totals as float. Each accepted step goes to totalDistance plus exactly one of
     * ownDriveDistance or nonProfitDistance, chosen by isOwn at that moment.
     */
    public static float totalDistance = 0, nonProfitDistance = 0, ownDriveDistance = 0;
    public static volatile float latitude = 0, longitude = 0, bearing = 0;
    public static float currentSpeed = 0;
    public static float locAccuracy = 0;
    /**
     * Anchor for the next step; it moves only after a step of at least 20 m, so slow movement
     * accumulates until it crosses that distance.
     */
    public static Location prevLocation;
    private long lastLocationMillis = 0;
    private long lastFixMillis = 0;
    public static boolean isOwn = false;
    public static boolean demoMode = false;
    private Notification notification = null;

    public static boolean hasGPSFix = false;
    GnssStatus.Callback mGnssStatusCallback;

    public static void addListener(Listener listener) {ApeLocationService.listener.add(listener);}
    public static void removeListener(Listener listener) {ApeLocationService.listener.remove(listener);}

    @Override
    public void onCreate() {
        log = Logger.getLogger(ApeLocationService.class.getSimpleName());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Without the permission onCreate returns here: no updates are requested, no foreground
        // notification is posted, and the static fix state is not reset.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            log.debug("LOCATION ACCESS IS DENIED, NOT STARTING Location manager");
            return;
        } else {
            Log.d("LocationManager", "Location manager starting to set callbacks");
            mGnssStatusCallback = new GnssStatus.Callback() {

                @Override
                public void onStarted() {
                    super.onStarted();
                }

                @Override
                public void onStopped() {
                    hasGPSFix = false;
                    super.onStopped();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    hasGPSFix = true;
                    super.onFirstFix(ttffMillis);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    // Before any location arrives, the flag is left to onFirstFix and onStopped.
                    if (prevLocation != null) {
                        // The fix counts as lost once 3000 ms pass without any location update.
                        // lastFixMillis moves on every onLocationChanged, so a stationary device
                        // keeps its fix while fixes keep arriving.
                        hasGPSFix = (android.os.SystemClock.elapsedRealtime() - lastFixMillis) < 3000;
                    }
                }
            };
            locationManager.registerGnssStatusCallback(mGnssStatusCallback);
            try {
                // A minimum distance of 0 keeps fixes arriving about once a second while
                // stationary, which keeps lastFixMillis fresh for the 3000 ms timeout; the 20 m
                // filter is applied in calculate instead.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_UPDATES, 0, this);
                log.warn("requested LocationUpdates");
            } catch (Exception e) {
                log.error("ERROR WHILE REGISTERING LOCATIONS\n" + e.getMessage());
            }
        }
        // Clears static state left by an earlier instance. Callbacks are delivered on this
        // thread's looper, so no location is handled before these assignments run.
        hasGPSFix = false;
        prevLocation = null;


        Intent notificationIntent =  Objects.requireNonNull(getPackageManager()
                .getLaunchIntentForPackage(getPackageName()))
                .setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // From API 26 a notification must belong to a channel, so the channel is created first;
        // both branches post with the same notification id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground(pendingIntent);
            log.debug("Started location manager as foreground service");
        }
        else {
            try {
                notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Versio " + ProductInfo.getApeVersion(getApplicationContext()))
                        .setContentIntent(pendingIntent)
                        .build();
            } catch (PackageManager.NameNotFoundException e) {
                log.error("Error getting notification");
            }
            startForeground(3856, notification);
        }
    }


    private void startMyOwnForeground(PendingIntent pendingIntent){
        // createNotificationChannel on an existing id keeps that channel's importance as already
        // set, so repeating this on every onCreate changes nothing.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                "APE Background Service", NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        try {
            this.notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Versio " + ProductInfo.getApeVersion(getApplicationContext()))
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationManager.IMPORTANCE_DEFAULT)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        } catch (PackageManager.NameNotFoundException e) {
            log.error("Notification lock", e);
        }
        startForeground(3856, notification);
        log.debug("Foreground start complete!");
    }





    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        locationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location == null)
            return;
        hasGPSFix = true;
        lastFixMillis = android.os.SystemClock.elapsedRealtime();
        calculate(location);
    }
    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // 0 and 1 are LocationProvider.OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE; AVAILABLE is
        // not logged.
        if(status == 0 || status == 1)
            log.error("Location not available");
    }

    @Override
    public void onProviderDisabled(String provider) {
        // onProviderEnabled does not restore the flag; only the next location or onFirstFix does.
        hasGPSFix = false;
    }

    public interface Listener {      void update();  }

    public void calculate(Location loc) {
        // The first location becomes the anchor, so its step is zero and nothing is added, but the
        // position fields and listeners still update.
        if (prevLocation == null) {
            prevLocation = loc;
            lastLocationMillis = android.os.SystemClock.elapsedRealtime();
        }
        double radlat1 = Math.toRadians(prevLocation.getLatitude());
        double radlon1 = Math.toRadians(prevLocation.getLongitude());
        double radlat2 = Math.toRadians(loc.getLatitude());
        double radlon2 = Math.toRadians(loc.getLongitude());

        double earthRadius = 6371; //Kilometers
        // Spherical law of cosines on a 6371 km sphere. Example: fixes 0.0002 degrees of latitude
        // apart give 6371 × 0.0002 × π/180 ≈ 0.0222 km, just over the threshold. For identical
        // points, rounding can push the acos argument past 1 and give NaN, which fails the test
        // below, so nothing is added.
        double distanceKM = Math.acos(Math.cos(radlat1) * Math.cos(radlat2) * Math.cos(radlon2-radlon1) + Math.sin(radlat1) * Math.sin(radlat2)) * earthRadius;
        latitude = (float)loc.getLatitude();
        longitude = (float)loc.getLongitude();
        bearing = loc.getBearing();

        // A step under 20 m moves neither the anchor nor its timestamp, so the next fix is still
        // measured from the older point.
        if (distanceKM >= 0.02f) {
            double distanceInM = distanceKM * 1000d;
            // lastLocationMillis is set when the anchor is first taken, so the first step is timed
            // from that fix.
            double passedTimeSeconds = (double)(android.os.SystemClock.elapsedRealtime() - lastLocationMillis) / 1000d;
            // Example: 22.2 m after 1 s is 22.2 m/s and is accepted, while 300 m after 2 s is 150
            // m/s and is rejected. Zero elapsed time gives Infinity, which is also rejected.
            double speedOfLocation = distanceInM / passedTimeSeconds;
            //Max speed of 50 m/s (180 km/h) is accepted
            if (speedOfLocation > 50d) {
                log.debug("location jump, not adding distance");
                log.debug("speed if location was true: " + (distanceInM / ((android.os.SystemClock.elapsedRealtime() - lastLocationMillis) / 1000d) * 3.6) + " km/h");
            } else {
                totalDistance += (float) distanceKM;
                if (isOwn)
                    ownDriveDistance += (float) distanceKM;
                else
                    nonProfitDistance += (float) distanceKM;
            }

            // The anchor moves even after a rejected jump, so the jumped distance is dropped for
            // good rather than counted later.
            prevLocation = loc;
            lastLocationMillis = android.os.SystemClock.elapsedRealtime();
        }
        // getSpeed is in m/s; for example, 10 m/s becomes 36 km/h.
        currentSpeed = loc.getSpeed() * 3.6f;
        locAccuracy = loc.getAccuracy();
        for( Listener aListener : listener) {
            aListener.update();
        }
    }


}
