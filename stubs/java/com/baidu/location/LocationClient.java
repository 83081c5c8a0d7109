/*
 * Stand-in for com.baidu.location.LocationClient (the Baidu location SDK, not served by a registry).
 * start() asks Android's LocationManager for updates (network provider, else GPS, per LocationClientOption)
 * and reports each fix to the registered listeners on the main thread as a BDLocation (TypeNetWorkLocation or
 * TypeGpsLocation), with country/province/city from Android's Geocoder when the option asks for an address
 * (the Geocoder runs off the main thread). When no provider is enabled or the location permission is missing,
 * it reports one BDLocation of TypeNone. A last known fix of the provider is reported at once. stop() ends the
 * updates.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final long MIN_TIME_MS = 1000L;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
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
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (lm != null) {
            if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) provider = LocationManager.NETWORK_PROVIDER;
            else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            deliver(new BDLocation(BDLocation.TypeNone, null, null, null));
            return;
        }
        try {
            lm.requestLocationUpdates(provider, MIN_TIME_MS, 0f, androidListener, Looper.getMainLooper());
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) report(last);
        } catch (SecurityException e) {
            deliver(new BDLocation(BDLocation.TypeNone, null, null, null));
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) lm.removeUpdates(androidListener);
    }

    private void report(final Location location) {
        final int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (!option.needAddress) {
            deliver(new BDLocation(type, null, null, null));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    if (Geocoder.isPresent()) {
                        List<Address> found = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (found != null && !found.isEmpty()) address = found.get(0);
                    }
                } catch (Exception ignored) {
                    // no address: the fix is still reported
                }
                deliver(new BDLocation(type,
                        address == null ? null : address.getCountryName(),
                        address == null ? null : address.getAdminArea(),
                        address == null ? null : address.getLocality()));
            }
        }, "LocationClient-geocoder").start();
    }

    private void deliver(final BDLocation location) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started && location.getLocType() != BDLocation.TypeNone) return;
                for (BDLocationListener l : listeners) l.onReceiveLocation(location);
            }
        });
    }
}
