/*
 * Start, stop and refresh commands shared by the tracker and its location source.
 */
package com.peltevo.dc.map.location;

public interface TrackerControl {
	public void start();

	public void stop();

	public void refresh();
}
