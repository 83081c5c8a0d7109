/*
 * Listens for location results and rebroadcasts each one as an Intent with a fixed action. A GPS
 * or network fix carries country, province and city extras; a null or other result is sent with no
 * extras. After a successful fix, the receiver stops the client and unregisters itself, so one
 * start yields at most one fix. setContext must be called before results arrive.
 */
package com.selronia.common.location;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class LocationReceiver implements BDLocationListener {
    /**
     * Receivers filter on this action; an Intent without extras means no usable location.
     */
    public static String locationAction = "BDLocation_ACTION";
    private Context context;
    private LocationClient client;

    public void setClient(LocationClient client) {
        this.client = client;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            context.sendBroadcast(new Intent(LocationReceiver.locationAction));
        } else {
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                Intent intent = new Intent(LocationReceiver.locationAction);
                intent.putExtra("country", location.getCountry());
                intent.putExtra("province", location.getProvince());
                intent.putExtra("city", location.getCity());
                context.sendBroadcast(intent);

                // Stopping here ends locating after the first good fix; a later fix needs start to
                // be called again.
                if (client != null) {
                    client.stop();
                    client.unRegisterLocationListener(this);
                }
            } else {
                context.sendBroadcast(new Intent(LocationReceiver.locationAction));
            }
        }
    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {

    }
}
