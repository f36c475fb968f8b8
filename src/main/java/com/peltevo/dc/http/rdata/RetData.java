/*
 * Adds no fields, so it exposes only the result, request code and view id inherited from RData.
 */
package com.peltevo.dc.http.rdata;

public class RetData extends RData {

}
