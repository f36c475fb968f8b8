/*
 * Builds the request body for "UploadRealTimeLocation": the trip token plus the "|"-joined
 * trajectory string.
 */
package com.peltevo.dc.map.upload.request;

import com.peltevo.dc.base.request.BaseRequest;

public class UploadRealTimeLocationRequest extends BaseRequest {

	public UploadRealTimeLocationRequest(String bikeReqToken, String trajectoryList) {
		bodyAdd("bikeReqToken", bikeReqToken);
		bodyAdd("trajectoryList", trajectoryList);
	}

	@Override
	protected void method() {
		method = "UploadRealTimeLocation";
	}
}
