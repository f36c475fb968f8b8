/*
 * Maps numeric server error codes and status values to display text.
 */
package com.peltevo.dc.interfaces;

public interface MessageProvider {
    String getErrorMessage(int errorCode);
    String getStatusText(int status);
}
