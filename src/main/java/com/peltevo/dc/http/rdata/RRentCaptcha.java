package com.peltevo.dc.http.rdata;

/**
 * RentCaptcha reply; no caller reads more than the result.
 */
public class RRentCaptcha extends RData {
}
