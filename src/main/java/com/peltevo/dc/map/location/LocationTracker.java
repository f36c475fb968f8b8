/*
 * Turns raw location fixes into broadcasts to remote callbacks and, during an order, into a
 * recorded track with running distance and fee texts. start, stop and refresh only post messages,
 * so handleMessage runs every command on the main thread. The first start creates the location
 * source, which is then reused and gets the shared listener. The listener broadcasts each fix and
 * appends it to MapState.recordList for upload. Distance, carbon and calorie text reset whenever a
 * fix arrives with no order in progress.
 */
package com.peltevo.dc.map.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.peltevo.dc.base.log.AppLog;
import com.peltevo.dc.base.log.BikeUtils;
import com.peltevo.dc.base.log.DisplayUtils;
import com.peltevo.dc.base.model.GpsPoint;
import com.peltevo.dc.map.LocationCallback;
import com.peltevo.dc.map.location.amap.AmapLocationService;
import com.peltevo.dc.map.state.MapState;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 操作地理定位 （启动、停止、刷新等）
 * <p>
 * 监听定位结果，并广播出去
 * 
 */
public class LocationTracker implements Handler.Callback,TrackerControl {

	/**
	 * Passed to the location source when it is created on the first start.
	 */
	private Context context;
	private Handler handler;
	/**
	 * Shared with the caller, so both broadcast methods lock on it.
	 */
	private RemoteCallbackList<LocationCallback> callbacks;

	/**
	 * Stays null until the first start; stop and refresh before that do nothing.
	 */
	private TrackerControl delegate;
	private int status = 0;

	public LocationTracker(Context context, RemoteCallbackList<LocationCallback> callbacks, int status) {
		this.context = context;
		this.callbacks = callbacks;
		this.status = status;

		this.handler = new Handler(Looper.getMainLooper(), this);
	}

	/**
	 * 定位结果监听
	 */
	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// 广播当前位置
			broadcastLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());

			// While inOrder is set, fixes are recorded and totals accumulate. When it is clear,
			// the run totals reset.
			if (MapState.inOrder) {
				fixCount++;
				if (MapState.recordList == null) {
					// Synchronized: the upload thread copies it and removes the points it sent.
					MapState.recordList = Collections.synchronizedList(new ArrayList<GpsPoint>());
				}
				MapState.recordList.add(DisplayUtils.toGps(location.getLatitude(), location.getLongitude()));

				// The first fix of a run only sets lastLocation, so stats are broadcast from the
				// second fix on. For example, fixes A then B give fixCount 2, add the A-to-B
				// metres, and pass 20 to formatDurationFee.
				if (lastLocation != null) {
					float[] distance = new float[1];
					Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(), location.getLongitude(), distance);
					AppLog.logError("distance2:" + distance[0]);
					totalDistance += distance[0];
					carbonText = BikeUtils.formatTieredFee(totalDistance);
					// One fix every 10 s: 6 fixes pass 60 seconds to formatDurationFee.
					calorieText = BikeUtils.formatDurationFee(fixCount * 10);
					broadcastStats(totalDistance, carbonText, calorieText);
				}
				lastLocation = location;
			} else {
				fixCount = 0;
				totalDistance = 0;
				carbonText = "0";
				calorieText = "0";
				lastLocation = null;
			}
		}
	};
	private int fixCount = 0;
	private double totalDistance = 0;
	private String carbonText = "0";
	private String calorieText = "0";
	private Location lastLocation = null;

	private void broadcastLocation(double latitude, double longitude, float accuracy) {
		// Each beginBroadcast must be paired with finishBroadcast. A RemoteException from one
		// callback is caught so the others still get notified. The lock keeps broadcasts on the
		// shared list from overlapping.
		synchronized (callbacks) {
			final int N = callbacks.beginBroadcast();

			int i;
			for (i = 0; i < N; i++) {
				try {
					callbacks.getBroadcastItem(i).onLocation(latitude, longitude, accuracy);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		}
	}

	/**
	 * Follows the same pairing and locking rules as broadcastLocation, but sends run totals
	 * instead of a position.
	 */
	private void broadcastStats(double distance, String carbon, String calorie) {
		synchronized (callbacks) {
			final int N = callbacks.beginBroadcast();

			int i;
			for (i = 0; i < N; i++) {
				try {
					callbacks.getBroadcastItem(i).onRunUpdate(distance, carbon, calorie);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		}
	}

	@Override
	public void start() {
		handler.obtainMessage(Handler_Message_Start).sendToTarget();
	}

	@Override
	public void stop() {
		handler.obtainMessage(Handler_Message_Stop).sendToTarget();
	}

	@Override
	public void refresh() {
		handler.obtainMessage(Handler_Message_Refresh).sendToTarget();
	}

	/**
	 * Codes 1, 2 and 3 are only used inside this class's own handler.
	 */
	private final static int Handler_Message_Start = 1, Handler_Message_Stop = Handler_Message_Start + 1,
			Handler_Message_Refresh = Handler_Message_Stop + 1;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case Handler_Message_Start:
			if (delegate == null) {
				delegate = new AmapLocationService(context, listener);
			}
			delegate.start();
			break;
		case Handler_Message_Stop:
			if (delegate != null) {
				delegate.stop();
			}
			break;
		case Handler_Message_Refresh:
			if (delegate != null) {
				delegate.refresh();
			}
			break;
		default:
			break;
		}
		// True marks every message as handled, including unknown codes.
		return true;
	}
}
