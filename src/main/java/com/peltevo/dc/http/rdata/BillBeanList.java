/*
 * The reply's info array maps straight into billList through SerializedName. Without the
 * annotation, Gson would look for a JSON key named billList.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.BillBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * GetUserAccountRecords reply: one page of account records.
 */
public class BillBeanList extends RData {
    @SerializedName("info")
    private List<BillBean> billList;

    public List<BillBean> getBillList() {
        return billList;
    }
}
