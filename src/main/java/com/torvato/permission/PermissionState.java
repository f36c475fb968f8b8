package com.torvato.permission;

/**
 * State of one permission as PermissionHelper reports it to a PermissionCallback.
 */
public enum PermissionState {
    GRANTED,
    DENIED,
    NOT_FOUND
}
