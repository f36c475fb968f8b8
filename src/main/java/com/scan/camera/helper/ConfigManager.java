/*
 * Reads a camera's preview format, picks the supported preview size closest to the screen, and
 * applies it with a portrait display rotation. initFromCameraParameters must run first: it records
 * the screen size from the display metrics and computes cameraResolution, which
 * setDesiredCameraParameters and the getters depend on.
 */
package com.scan.camera.helper;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Reads the camera's preview parameters and picks the preview size for a portrait screen.
 */
public final class ConfigManager {
    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;
    private int previewFormat;
    private String previewFormatString;

    public ConfigManager(Context context) {
        this.context = context;
    }

    public void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        // The camera delivers landscape frames, so the screen is matched with its sides swapped.
        cameraResolution = findBestPreviewSize(parameters, screenResolution.y, screenResolution.x);
    }

    public void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        // Needs initFromCameraParameters to have run, since cameraResolution is set only there.
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        // Rotates the shown preview by 90 degrees for portrait; the chosen size stays in the
        // camera's landscape orientation.
        camera.setDisplayOrientation(90);
        camera.setParameters(parameters);
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    public Integer getPreviewFormat() {
        // Auto-boxes the stored int, which stays 0 until initFromCameraParameters runs.
        return previewFormat;
    }

    public String getPreviewFormatString() {
        return previewFormatString;
    }

    private static Point findBestPreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // Starts from the current preview size, which is returned unchanged when the camera lists
        // no supported sizes.
        Camera.Size best = parameters.getPreviewSize();
        if (sizes != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // Closeness is the sum of both sides' absolute differences. For a 1920x1080
                // target, 1920x1088 scores 8 and 1280x720 scores 1000, so the first wins; on a tie
                // the earlier listed size is kept.
                int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return new Point(best.width, best.height);
    }
}
