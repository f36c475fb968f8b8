/*
 * Background task that downloads the full station list with one blocking POST and upserts each
 * station into the local database, keyed by its MAC. The DAO is fetched in the constructor, while
 * the HTTP client and Gson are field-injected, so injectMembers must run before execute; otherwise
 * doInBackground hits a NullPointerException that its catch swallows.
 */
package com.peltevo.dc.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.peltevo.dc.base.database.StationDao;
import com.peltevo.dc.base.database.StationDaoImpl;
import com.peltevo.dc.base.model.StationBean;
import com.peltevo.dc.http.ApiClient;
import com.peltevo.dc.http.pdata.PGetAllStations;
import com.peltevo.dc.http.rdata.RGetAllStations;
import com.peltevo.dc.util.AppLog;
import com.google.gson.Gson;

import java.util.List;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StationSyncTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "StationSyncTask";

    private StationDao stationDao;

    @Inject
    OkHttpClient httpClient;

    @Inject
    Gson gson;


    public StationSyncTask(Context context) {
        this.stationDao = StationDaoImpl.getInstance(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            PGetAllStations pGetAllStations = new PGetAllStations("bikeshare");
            RequestBody body = RequestBody.create(ApiClient.JSON_TYPE, pGetAllStations.getPStr());
            Request.Builder rBuilder = new Request.Builder().url(com.peltevo.dc.base.net.Backend.url("https://api.bikeshare.example/bikeService/APPController.do"));
            rBuilder.post(body);
            Request request = rBuilder.build();
            // execute() blocks the calling thread, which is acceptable only because doInBackground
            // runs off the main thread.
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                RGetAllStations stations = gson.fromJson(result, RGetAllStations.class);
                // Only a result code of 0 stores stations; any other code is dropped without
                // logging.
                if (stations.getResult() == 0) {
                    List<StationBean> stationList = stations.getStationList();
                    for (StationBean stationBean : stationList) {
                        // Upsert by MAC: an unknown MAC is inserted and a known one is updated
                        // with the downloaded fields.
                        if (!this.stationDao.hasStation(stationBean.getStationMac())) {
                            this.stationDao.saveStation(stationBean);
                        } else {
                            this.stationDao.updateStation(stationBean);
                        }
                    }
                }

            } else {
                // For a non-successful status, the body is read only so it can be logged.
                String errorResp = response.body().string();
                AppLog.logError(TAG, errorResp);
            }
        } catch (Exception ex) {
            // Network, parsing and database failures all end here; the task still returns null, so
            // the caller gets no signal that the sync failed.
            ex.printStackTrace();
        }
        return null;
    }
}
