package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.Rent;
import com.google.gson.annotations.SerializedName;

/**
 * Rent reply: the rental terms and the keys for the lock.
 */
public class RRent extends RData {
    @SerializedName("info")
    private Rent rent;

    public Rent getRent() {
        return rent;
    }
}
