/*
 * Owns a single Android Camera for barcode scanning. It opens and configures the device through
 * ConfigManager, starts and stops the preview, and routes preview frames and auto-focus results to
 * a caller's Handler. It also switches the torch and computes the on-screen scan frame and its
 * mapping into preview-frame pixels, so frames can be cropped into ZXing luminance sources.
 * Callers run Companion.init first, then openDriver, startPreview, and repeated
 * requestPreviewFrame and requestAutoFocus calls, ending with stopPreview and closeDriver. The
 * previewing and torchOn flags mirror the camera state and guard each call, and the frame
 * rectangles are cached once computed.
 */
package com.fenletro.app.zxing.camera;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;

import com.scan.camera.helper.AutoFocusManager;
import com.scan.camera.helper.CameraEvents;
import com.scan.camera.helper.ConfigManager;
import com.scan.camera.helper.PreviewCallbackHandler;
import com.peltevo.dc.base.log.DisplayUtils;
import com.peltevo.dc.util.AppLog;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

public final class CameraManager {

    private static final String TAG = "CameraManager";

    /**
     * Single shared instance, created by Companion.init and returned by Companion.get; null until
     * init runs.
     */
    private static CameraManager instance;

    private static final int MIN_FRAME_WIDTH = 240;
    private static final int MIN_FRAME_HEIGHT = 240;
    private static final int MAX_FRAME_WIDTH = 480;
    private static final int MAX_FRAME_HEIGHT = 360;

    /**
     * Display width in pixels, refreshed on every Companion.init call and used to size both scan
     * frames.
     */
    private static int screenWidth;
    /**
     * Parsed platform API level, set by the constructor; Companion exposes a public setter, so
     * other code may overwrite it.
     */
    private static int sdkVersion;

    /**
     * Static accessor object; the instance and the screen width are read and written only through
     * its getters and setters.
     */
    public static final Companion Companion = new Companion();

    private Context context;
    private Camera camera;
    private boolean initialized;
    private boolean previewing;
    /**
     * True on API levels above 3; each preview frame request then registers a callback that fires
     * once, instead of a standing callback.
     */
    private boolean useOneShotPreviewCallback;

    private ConfigManager configManager;

    private PreviewCallbackHandler previewCallback;
    private AutoFocusManager autoFocusCallback;
    /**
     * Cached scan frames in screen pixels (framingRect, wideFramingRect) and in preview-frame
     * pixels (the InPreview pair); closeDriver does not clear them, so once computed they persist
     * for the life of the manager.
     */
    private Rect framingRect;
    private Rect framingRectInPreview;
    private Rect wideFramingRect;
    private Rect wideFramingRectInPreview;
    /**
     * Records whether this class last switched the torch on; openTorch and closeTorch consult it
     * instead of reading the camera's flash mode.
     */
    private boolean torchOn;

    private CameraManager(Context context) {
        try {
            // Build.VERSION.SDK is the API level as a string; if it is not numeric the value falls
            // back to CUR_DEVELOPMENT.
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException error) {
            sdkVersion = Build.VERSION_CODES.CUR_DEVELOPMENT;
        }
        this.context = context;
        this.configManager = new ConfigManager(context);
        this.useOneShotPreviewCallback = Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE;
        // The handler needs the config manager and the one-shot choice, so both are set up before
        // it is built.
        this.previewCallback = new PreviewCallbackHandler(configManager, useOneShotPreviewCallback);
        this.autoFocusCallback = new AutoFocusManager();
    }

    /**
     * Maps the square scan frame from screen pixels into preview-frame pixels with the axes
     * swapped: horizontal edges scale by camera height over screen width, vertical edges by camera
     * width over screen height. With screen 1080x1920, camera 1280x720 and a frame of (180, 450,
     * 900, 1170), the result is (120, 300, 600, 780). Returns null while either resolution is
     * unknown and leaves the cache empty, so a later call retries.
     */
    private Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            // Copied so the scaling below leaves the cached screen rectangle untouched.
            Rect rect = new Rect(getFramingRect());
            Point cameraResolution = configManager != null ? configManager.getCameraResolution() : null;
            Point screenResolution = configManager != null ? configManager.getScreenResolution() : null;
            if (cameraResolution == null || screenResolution == null) {
                return null;
            }
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * Crops a raw preview frame to the scan frame so ZXing decodes only that region; width and
     * height are the full frame size, and the last argument false keeps the image unmirrored. Only
     * the two YCbCr semi-planar formats or a format string of yuv420p are accepted; any other
     * format, or a missing preview rectangle, throws IllegalArgumentException.
     */
    public final PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        Integer previewFormat = configManager != null ? configManager.getPreviewFormat() : null;
        String previewFormatString = configManager != null ? configManager.getPreviewFormatString() : null;
        if (rect != null) {
            if (previewFormat != null && (previewFormat == PixelFormat.YCbCr_420_SP
                    || previewFormat == PixelFormat.YCbCr_422_SP)) {
                return new PlanarYUVLuminanceSource(data, width, height, rect.left,
                        rect.top, rect.width(), rect.height(), false);
            }
            // Checked when the numeric format matched neither constant.
            if ("yuv420p".equals(previewFormatString)) {
                return new PlanarYUVLuminanceSource(data, width, height, rect.left,
                        rect.top, rect.width(), rect.height(), false);
            }
        }
        throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + '/' + previewFormatString);
    }

    public final void closeDriver() {
        if (camera != null) {
            // Listeners are told before release, while the camera object still exists.
            CameraEvents.INSTANCE.onCameraClosing();
            camera.release();
            camera = null;
            // Releasing stops the preview and turns the torch off.
            previewing = false;
            torchOn = false;
        }
    }

    /**
     * Switches the flash to torch mode only when it is not already torch and the camera lists
     * torch as supported; torchOn is set true either way, so a later openTorch does nothing even
     * if the mode never changed.
     */
    public final void turnOnTorch(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (!"torch".equals(parameters.getFlashMode()) && supportedFlashModes.contains("torch")) {
            parameters.setFlashMode("torch");
            camera.setParameters(parameters);
        }
        torchOn = true;
    }

    /**
     * Hands the target handler and message to the preview callback, then registers it; nothing
     * happens unless the camera is open and previewing. In one-shot mode the callback fires for a
     * single frame, so callers must request again for each frame they want.
     */
    public final void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            if (previewCallback != null) {
                previewCallback.setHandler(handler, message);
            }
            if (useOneShotPreviewCallback) {
                camera.setOneShotPreviewCallback(previewCallback);
                return;
            }
            // The standing callback stays registered until stopPreview clears it.
            camera.setPreviewCallback(previewCallback);
        }
    }

    /**
     * Opens the default camera, attaches the preview surface and applies the desired parameters;
     * does nothing if a camera is already open, so a second call does not replace the holder.
     * Camera.open returns null when the device has no back-facing camera, and that case becomes an
     * IOException.
     */
    public final void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);
            // Camera parameters are read only on the first open in this manager's lifetime,
            // because initialized is never reset; the desired parameters are reapplied on every
            // open.
            if (!initialized) {
                initialized = true;
                configManager.initFromCameraParameters(camera);
            }
            configManager.setDesiredCameraParameters(camera);
            CameraEvents.INSTANCE.onCameraOpened();
        }
    }

    /**
     * Ignored while no camera is open; otherwise delegates to openTorch or closeTorch, which add
     * the flash and permission checks.
     */
    public final void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        if (on) {
            openTorch();
            return;
        }
        closeTorch();
    }

    /**
     * The previewing flag makes repeated calls harmless and lets frame and focus requests check
     * that the preview is running.
     */
    public final void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Mirror of turnOnTorch for the off mode; torchOn becomes false even if off is not listed as
     * supported.
     */
    public final void turnOffTorch(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (!"off".equals(parameters.getFlashMode()) && supportedFlashModes.contains("off")) {
            parameters.setFlashMode("off");
            camera.setParameters(parameters);
        }
        torchOn = false;
    }

    /**
     * Like requestPreviewFrame, acts only while previewing. Camera.autoFocus can throw
     * RuntimeException; it is printed and swallowed, so a failed focus request does not propagate
     * to the caller.
     */
    public final void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            if (autoFocusCallback != null) {
                autoFocusCallback.setHandler(handler, message);
            }
            AppLog.logDebug(Companion.getTAG(), "Requesting auto-focus callback");
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException error) {
                error.printStackTrace();
            }
        }
    }

    public final void stopPreview() {
        if (camera != null && previewing) {
            // A one-shot callback unregisters itself after firing, so only the standing callback
            // needs clearing before the preview stops.
            if (!useOneShotPreviewCallback) {
                camera.setPreviewCallback(null);
            }
            camera.stopPreview();
            // Both callbacks get a null handler and message 0, dropping their link to the caller's
            // handler.
            if (previewCallback != null) {
                previewCallback.setHandler(null, 0);
            }
            if (autoFocusCallback != null) {
                autoFocusCallback.setHandler(null, 0);
            }
            previewing = false;
        }
    }

    // Square frame of two thirds of the screen width, centered and lifted by 50dp.
    public final Rect getFramingRect() {
        Point screenResolution = configManager != null ? configManager.getScreenResolution() : null;
        if (framingRect == null && screenResolution != null) {
            // No frame is computed while the camera is closed, unless one was cached earlier.
            if (camera == null) {
                return null;
            }
            // Size uses the width from Companion.init, while the offsets use ConfigManager's
            // screen resolution. With width 1080, screen 1080x1920 and 50dp as 150px: size 720,
            // left 180, centered top 600, top 450, giving (180, 450, 900, 1170).
            int size = Companion.getScreenWidth() * 2 / 3;
            int leftOffset = (screenResolution.x - size) / 2;
            int centeredTop = (screenResolution.y - size) / 2;
            int topOffset = centeredTop - DisplayUtils.dip2px(context, 50);
            framingRect = new Rect(leftOffset, topOffset, leftOffset + size, size + topOffset);
            AppLog.logDebug(Companion.getTAG(), "Calculated framing rect: " + framingRect);
        }
        return framingRect;
    }

    // Frame of seven eighths of the screen width with a 0.58 height ratio, lifted by 50dp.
    public final Rect getWideFramingRect() {
        Point screenResolution = configManager != null ? configManager.getScreenResolution() : null;
        if (wideFramingRect == null && screenResolution != null) {
            if (camera == null) {
                return null;
            }
            // With width 1080: frame width 945, height (int)(945 * 0.58) = 548, and left offset
            // (1080 - 945) / 2 = 67 after integer division.
            int width = Companion.getScreenWidth() * 7 / 8;
            int height = (int) (width * 0.58);
            int leftOffset = (screenResolution.x - width) / 2;
            int centeredTop = (screenResolution.y - width) / 2;
            int topOffset = centeredTop - DisplayUtils.dip2px(context, 50);
            wideFramingRect = new Rect(leftOffset, topOffset, width + leftOffset, height + topOffset);
            AppLog.logDebug(Companion.getTAG(), "Calculated framing rect: " + wideFramingRect);
        }
        return wideFramingRect;
    }

    /**
     * Uses the same axis-swapping scale as getFramingRectInPreview, then shifts top and bottom
     * down by 20dp converted to pixels; the shift is added after scaling, so it is not scaled
     * itself. Returns null and caches nothing while either resolution is unknown.
     */
    public final Rect getWideFramingRectInPreview() {
        if (wideFramingRectInPreview == null) {
            Rect rect = new Rect(getWideFramingRect());
            Point cameraResolution = configManager != null ? configManager.getCameraResolution() : null;
            Point screenResolution = configManager != null ? configManager.getScreenResolution() : null;
            int verticalShift = DisplayUtils.dip2px(context, 20);
            if (cameraResolution != null && screenResolution != null) {
                rect.left = rect.left * cameraResolution.y / screenResolution.x;
                rect.right = rect.right * cameraResolution.y / screenResolution.x;
                rect.top = rect.top * cameraResolution.x / screenResolution.y + verticalShift;
                rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y + verticalShift;
                wideFramingRectInPreview = rect;
            }
        }
        return wideFramingRectInPreview;
    }

    /**
     * Does nothing without a flash feature, without CAMERA permission,
     * or when the torch is already on.
     */
    public final void openTorch() {
        if (!hasFlash()) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (torchOn) {
            return;
        }
        // Operates on the manager's currently open camera.
        turnOnTorch(camera);
    }

    public final void closeTorch() {
        if (!hasFlash()) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!torchOn) {
            return;
        }
        turnOffTorch(camera);
        torchOn = false;
    }

    /**
     * Reports whether the system feature list contains the camera flash feature, and false when no
     * context or package manager is available; it describes the device, not the open camera.
     */
    public final boolean hasFlash() {
        PackageManager packageManager = context != null ? context.getPackageManager() : null;
        FeatureInfo[] features = packageManager != null ? packageManager.getSystemAvailableFeatures() : null;
        if (features != null) {
            for (int i = 0; i < features.length; i++) {
                if ("android.hardware.camera.flash".equals(features[i].name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static holder for the singleton, the screen width and the SDK level.
     */
    public static final class Companion {
        private Companion() {
        }

        private String getTAG() {
            return TAG;
        }

        private CameraManager getInstance() {
            return instance;
        }

        private void setInstance(CameraManager value) {
            instance = value;
        }

        private int getScreenWidth() {
            return screenWidth;
        }

        private void setScreenWidth(int value) {
            screenWidth = value;
        }

        public final int getSdkVersion() {
            return sdkVersion;
        }

        public final void setSdkVersion(int value) {
            sdkVersion = value;
        }

        /**
         * Creates the manager only on the first call, keeping that first context, but refreshes
         * the screen width on every call.
         */
        public final void init(Context context) {
            if (getInstance() == null) {
                setInstance(new CameraManager(context));
            }
            setScreenWidth(context.getResources().getDisplayMetrics().widthPixels);
        }

        /**
         * Returns null until init has run.
         */
        public final CameraManager get() {
            return getInstance();
        }
    }
}
