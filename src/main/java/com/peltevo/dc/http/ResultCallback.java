/*
 * Callback for handing back one result of any type; ApiService implements it.
 */
package com.peltevo.dc.http;

public interface ResultCallback {
    void onResult(Object result);
}
