/*
 * Builds the JSON text of a request: subclasses set the method name and add parameters to body,
 * and getPStr wraps both as {"method": ..., "params": {...}}. A JSONException from put is printed
 * and swallowed, so a failed add leaves the key absent.
 */
package com.peltevo.dc.base.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 请求的基类
 */
public abstract class BaseRequest {
    protected String method;
    private JSONObject pdata;
    private JSONObject body;
    public BaseRequest(){
        pdata=new JSONObject();
        body=new JSONObject();
        // The abstract method() runs here, before subclass constructors and field initializers, so
        // an override can assign method but cannot rely on subclass fields being set.
        method();
    }
    protected abstract void method();
    public void bodyAdd(String key, int value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bodyAdd(String key, long value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * JSONObject.put rejects NaN and infinite values with JSONException, so such a value is
     * printed and its key skipped.
     */
    public void bodyAdd(String key, double value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bodyAdd(String key, String value) {
        try {
            // A null string is skipped, leaving the key out entirely rather than storing a null.
            if (value != null)
                body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bodyAdd(String key, JSONArray value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bodyAdd(String key, JSONObject value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bodyAdd(String key, boolean value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getPStr() throws JSONException {
        // Each call puts both keys on the same pdata, so repeated calls overwrite rather than
        // nest, and adds made after one call show up in the next.
        pdata.put("method", method);
        pdata.put("params", body);
        return pdata.toString();
    }

}
