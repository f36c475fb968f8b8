package com.peltevo.dc.http.rdata;

/**
 * QueryPackage reply; no caller reads more than the result.
 */
public class RPackage extends RData {
}
