package com.scan.camera.helper;

/**
 * Hook around opening and closing the camera; nothing needs to happen there on current Android.
 */
public final class CameraEvents {
    public static final CameraEvents INSTANCE = new CameraEvents();

    private CameraEvents() {
    }

    public void onCameraOpened() {
    }

    public void onCameraClosing() {
    }
}
