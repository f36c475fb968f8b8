/*
 * Builds custom AMap info windows from the object attached to a marker. A SiteLoc marker shows the
 * marker's own title and snippet. A StationBean marker shows the station name, bike count, empty
 * count and update time taken from the bean. getInfoWindow returns null for a marker with no
 * object or with another object type, and getInfoContents always returns null.
 */
package com.peltevo.dc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.peltevo.dc.R;
import com.peltevo.dc.base.model.StationBean;
import com.peltevo.dc.beans.SiteLoc;
import com.peltevo.dc.util.CommonUtils;

public class MapInfoWindowAdapter implements AMap.InfoWindowAdapter {
    private Context context;

    public MapInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Object object = marker.getObject();
        // With no attached object, no custom window is built.
        if (null == object) {
            return null;
        }
        if (object instanceof SiteLoc) {
            SiteLoc locationInfo = (SiteLoc) object;
            // A new view is inflated on every call; nothing is cached between markers.
            View infoWindow = LayoutInflater.from(context).inflate(R.layout.layout_map_site, null);
            TextView tvInfoTitle = infoWindow.findViewById(R.id.tvTitle);
            TextView tvInfoContext = infoWindow.findViewById(R.id.tvInfo);

            // An empty title hides the title line entirely, leaving only the snippet.
            if (CommonUtils.isEmpty(marker.getTitle()))
                tvInfoTitle.setVisibility(View.GONE);
            else
                tvInfoTitle.setText(marker.getTitle());
            tvInfoContext.setText(marker.getSnippet());
            return infoWindow;
        }
        else if(object instanceof StationBean)
        {
            StationBean stationBean=(StationBean)object;
            View stationWindow=LayoutInflater.from(context).inflate(R.layout.layout_map_station,null);
            TextView tvName=stationWindow.findViewById(R.id.tvName);
            TextView tvRent=stationWindow.findViewById(R.id.tvRent);
            TextView tvLeft=stationWindow.findViewById(R.id.tvLeft);
            TextView tvTime=stationWindow.findViewById(R.id.tvTime);
            tvName.setText(context.getString(R.string.home_map_name,stationBean.getStationName()));
            tvRent.setText(context.getString(R.string.home_map_rent,stationBean.getBikeNum()));
            tvLeft.setText(context.getString(R.string.home_map_left,stationBean.getEmptyNum()));
            // The station's update time goes through the compact date-time formatter before
            // filling the string template.
            tvTime.setText(context.getString(R.string.home_map_time, CommonUtils.formatCompactDateTime(stationBean.getUpdateTime())));
            return stationWindow;
        }
        else
            return null;

    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

}
