package com.peltevo.dc.model;

/**
 * The lock answered the status query: what the rent request needs (ride token, bike code, lock key).
 */
public class BikeOpenEvent {
    private final String bikeReq;
    private final String bikeCode;
    private final String bikeKey;

    public BikeOpenEvent(String bikeReq, String bikeCode, String bikeKey) {
        this.bikeReq = bikeReq;
        this.bikeCode = bikeCode;
        this.bikeKey = bikeKey;
    }

    public String getBikeReq() {
        return bikeReq;
    }

    public String getBikeCode() {
        return bikeCode;
    }

    public String getBikeKey() {
        return bikeKey;
    }
}
