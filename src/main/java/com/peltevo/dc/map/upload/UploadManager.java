/*
 * Queues trajectory uploads on one background thread with a shared HTTP client. Each upload runs
 * as an UploadTrajectoryTask over a snapshot of the points.
 */
package com.peltevo.dc.map.upload;

import android.content.Context;

import com.peltevo.dc.base.model.GpsPoint;
import com.peltevo.dc.base.net.HttpClientFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class UploadManager {

	private final String TAG = UploadManager.class.getSimpleName();

	private ExecutorService executor;
	private OkHttpClient client;
	private Context context;

	public UploadManager(Context context) {
		this.context = context;
		// A single worker runs uploads one at a time in submission order. This matters because
		// each successful task removes its count of points from the front of the shared record
		// list.
		executor = Executors.newSingleThreadExecutor();
		client = HttpClientFactory.create(context);
	}

	public void upload(String bikeReqToken, List<GpsPoint> trajectories) {
		// A copy is queued: the tracker keeps appending to the live list on the main thread.
		UploadTrajectoryTask uploadTask = new UploadTrajectoryTask(client, bikeReqToken, new ArrayList<>(trajectories));
		executor.execute(uploadTask);
	}
}
