/*
 * Converts AMap search points to map LatLng values, and turns metre and second counts into
 * distance and duration text with Chinese unit labels.
 */
package com.peltevo.dc.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MapUtils {
	public static LatLng toLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	public static String formatDistance(int dist) {
		String distance = "";
		// Over 10000 m, gives whole kilometres, e.g. 12345 gives 12 km. Above 100 m up to 1000 m,
		// rounds down to 50 m steps (237 gives 200, 1000 stays 1000). From 100 m down, rounds down
		// to 10 m steps with a floor of 10 (5 gives 10). Between 1000 and 10000 m, gives
		// kilometres with one decimal, e.g. 2500 gives 2.5.
		if (dist > 10000) {
			distance = dist / 1000 + "公里";
		} else if (dist <= 1000) {
			if (dist > 100) {
				distance = dist / 50 * 50 + "米";
			} else {
				int m = dist / 10 * 10;
				if (m == 0) {
					m = 10;
				}
				distance = m + "米";
			}

		} else {
			DecimalFormat decimalFormat = new DecimalFormat("##0.0");
			float f = (float) dist / (float) 1000;
			String d = decimalFormat.format(f);
			distance = d + "公里";

		}

		return distance;
	}

	public static ArrayList<LatLng> toLatLngList(List<LatLonPoint> lonPoints) {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		for (LatLonPoint latLonPoint : lonPoints) {
			latLngs.add(toLatLng(latLonPoint));
		}
		return latLngs;
	}

	public static String formatDuration(int second) {
		String duration = "";
		// Exactly 3600 is not over the limit and shows as 60 minutes; 3725 gives 1 hour 2 minutes,
		// with the seconds dropped.
		if (second > 3600) {
			int h = second / 3600;
			int m = second % 3600 / 60;
			duration = h + "小时" + m + "分钟";
		} else if (second < 60) {
			duration = second + "秒";
		} else {
			int m = second / 60;
			duration = m + "分钟";
		}

		return duration;

	}
}
