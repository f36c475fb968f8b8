package com.peltevo.dc.http.rdata;

/**
 * VirtualRegister reply; no caller reads more than the result.
 */
public class RVirtualRegister extends RData {
}
