/*
 * Holds a reply whose "info" object gives an int total and an ArrayList of RecordBean entries.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.RecordBean;

import java.util.ArrayList;

public class RecordBeanList extends RData {

    private ResultBean info;

    public ResultBean getInfo() {
        return info;
    }

    public void setInfo(ResultBean info) {
        this.info = info;
    }

    /**
     * total is read from the response, not computed from recordList, so the two can differ. A
     * missing total reads 0 and a missing list is null.
     */
    public static class ResultBean {
        private int total;
        private ArrayList<RecordBean> recordList;

        public ArrayList<RecordBean> getRecordList() {
            return recordList;
        }

        public int getTotal() {
            return total;
        }

        public void setRecordList(ArrayList<RecordBean> recordList) {
            this.recordList = recordList;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }
}
