/*
 * General response holder with an error code and message, an untyped data payload, and a list with
 * a total count.
 */
package com.peltevo.dc.beans;

import java.util.List;

public class ResultModel {

    /**
     * Typed as Object, so callers must cast or convert it to the bean they expect.
     */
    private Object data;
    private int errcode;
    private String errmsg;

    public Object getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
    /**
     * total is stored separately and is not derived from the size of list.
     */
    private int total;
    private List<Object> list;

    public List<Object> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<Object> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
