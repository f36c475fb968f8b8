/*
 * Uploads one snapshot of recorded GPS points and, on success, trims that many points from the
 * front of MapState.recordList. The points are joined with "|" into a single string and posted
 * inside an UploadRealTimeLocationRequest. Failed or error results leave the record list
 * untouched, so those points go out again with the next snapshot.
 */
package com.peltevo.dc.map.upload;

import com.peltevo.dc.base.model.GpsPoint;
import com.peltevo.dc.map.state.MapState;
import com.peltevo.dc.map.upload.request.UploadRealTimeLocationRequest;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTrajectoryTask extends UploadTask {
	private String token;
	private List<GpsPoint> trajectories;

	public UploadTrajectoryTask(OkHttpClient client, String bikeReqToken, List<GpsPoint> trajectories) {
		super(client);
		this.token = bikeReqToken;
		this.trajectories = trajectories;
	}

	/**
	 * Each element is joined through its toString. For example, points p1 and p2 give "p1|p2", and
	 * an empty list gives an empty string.
	 */
	private <T> String joinWithDelimiter(List<T> trajectoryList) {
		StringBuilder sb = new StringBuilder();
		for (T trajectory : trajectoryList) {
			sb.append(trajectory.toString());
			sb.append("|");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	private Request buildRequest(String bikeReqToken, List<GpsPoint> trajectories) throws JSONException {
		String joinedString = joinWithDelimiter(trajectories);
		UploadRealTimeLocationRequest req = new UploadRealTimeLocationRequest(bikeReqToken, joinedString);
		RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, req.getPStr());
		Request.Builder requestBuilder = new Request.Builder().url(com.peltevo.dc.base.net.Backend.url("https://app.example/bike/APPController.do")).post(body);
		return requestBuilder.build();
	}

	@Override
	protected void prepare() {
		try {
			// If the JSON body cannot be built, request stays null and run sends nothing.
			this.request = buildRequest(token, trajectories);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResult(String msg) {
		// Error strings leave every point in the record list, so they are included in the next
		// upload.
		if (msg.startsWith(errorPrefix)) {
			// 请求出错
			return;
		}
		try {
			JSONObject response = new JSONObject(msg);
			int resultCode = response.optInt("result", -1);
			if (resultCode >= 0) {//上传成功
				// Removes only the points this task sent; later fixes stay for the next upload.
				MapState.recordList.subList(0, Math.min(trajectories.size(), MapState.recordList.size())).clear();
			}
		} catch (Exception e) {
		}
	}
}
