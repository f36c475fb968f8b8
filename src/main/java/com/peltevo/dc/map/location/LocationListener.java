package com.peltevo.dc.map.location;

import android.location.Location;

/**
 * 定位回调接口
 * 
 */
public interface LocationListener {
	/**
	 * 定位结果回调
	 */
	public void onLocationChanged(Location location);
}
