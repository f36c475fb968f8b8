/*
 * Grid adapter for PackageBean items whose row holder depends on type: 0, the default, uses
 * PackageHolder, and any other value uses OrderHolder built with the activity.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;

import com.peltevo.dc.adapter.holder.OrderHolder;
import com.peltevo.dc.adapter.holder.PackageHolder;
import com.peltevo.dc.beans.PackageBean;

import java.util.ArrayList;

public class PackageAdapter extends HolderListAdapter<PackageBean> {

    private Activity activity;
    private int type=0;//0套餐  1 订单

    public PackageAdapter(Activity activity, ArrayList<PackageBean> list) {
        super(activity, list);
        this.activity=activity;
    }

    @Override
    protected ItemHolder<PackageBean> createHolder() {
        if (type==0) {
            return new PackageHolder();
        }
        else{
            return new OrderHolder(activity);
        }
    }

    /**
     * Only holders created after this call are affected; views already inflated keep the holder
     * type they were built with.
     */
    public void setType(int type) {
        this.type = type;
    }
}
