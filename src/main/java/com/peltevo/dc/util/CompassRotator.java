/*
 * Turns a map marker to follow the device heading from the orientation sensor. startListening and
 * stopListening register and unregister this listener, and setMarker picks the marker to rotate at
 * any time. onSensorChanged adds the screen rotation to the heading. It drops events that arrive
 * within 100 ms of the last applied update or that change the heading by less than 3 degrees.
 */
package com.peltevo.dc.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps2d.model.Marker;

public class CompassRotator implements SensorEventListener {
	private SensorManager sensorManager;
	private Sensor sensor;
	private Marker marker;
	private Context context;
	private long lastUpdateTime = 0;
	private float lastAngle;
	private final int minIntervalMillis = 100;

	public CompassRotator(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	public static int getDisplayRotation(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			// -90 is the same angle as 270 modulo 360.
			return -90;
		}
		return 0;
	}

	public void startListening() {
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public void stopListening() {
		sensorManager.unregisterListener(this, sensor);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (System.currentTimeMillis() - lastUpdateTime < minIntervalMillis) {
			return;
		}
		if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
			return;
		}
		// E.g. heading 350 with rotation 90 gives 440 % 360 = 80, and heading 200 with no rotation
		// gives 200, folded to -160. Java's % keeps the sign, so 10 - 90 stays -80.
		float angle = (event.values[0] + getDisplayRotation(context)) % 360;
		if (angle > 180) {
			angle -= 360;
		} else if (angle < -180) {
			angle += 360;
		}
		// NaN fails this comparison, so it passes here and is stored as 0.
		if (Math.abs(lastAngle - angle) < 3) {
			return;
		}
		lastAngle = Float.isNaN(angle) ? 0 : angle;
		if (null != marker) {
			marker.setRotateAngle(360 - lastAngle);
		}
		// Only applied updates reset the throttle clock.
		lastUpdateTime = System.currentTimeMillis();
	}
}
