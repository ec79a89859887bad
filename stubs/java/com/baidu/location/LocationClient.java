// Stand-in for the Baidu location SDK: start() hands the device's last known location from
// Android's LocationManager (GPS, else network), when there is one, to the registered listeners
// on the main thread, as the SDK does. Coordinates are passed on as the device gives them.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Hands over at most one fix per call and never reads the option set above, unlike the Baidu
	 * SDK, which with a scanSpan of 1000 or more keeps locating at that interval.
	 */
	public void start() {
		Location last = lastKnown(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = lastKnown(LocationManager.NETWORK_PROVIDER);
		}
		if (last == null) {
			Log.d("LocationClient", "no last known location");
			return;
		}
		final BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	private Location lastKnown(String provider) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			return lm == null ? null : lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
