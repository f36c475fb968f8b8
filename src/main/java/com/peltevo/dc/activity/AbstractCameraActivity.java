/*
 * Base scanner activity that gets the sensor, audio and vibrator services in onCreate, initialises
 * the CameraManager singleton and FinishTimer, loads the beep and registers a light sensor
 * listener. The scanning flag, set by startCamera and cleared by stopCamera or a failed camera
 * open, controls that listener. Only a reading taken while scanning may switch the torch on, and
 * after that reading the listener unregisters itself. setFlashlight keeps flashlightOn in step
 * with the torch and calls the camera only when the state really changes. onDestroy releases the
 * timer, the sensor and the player.
 */
package com.peltevo.dc.activity;

import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;

import com.peltevo.dc.R;
import com.peltevo.dc.util.DialogUtils;
import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.finish.FinishTimer;

import java.io.IOException;

/**
 * Base for scanner screens. It owns the light sensor, beep player, vibrator and torch state that
 * subclasses drive through startCamera, stopCamera and playScanFeedback.
 */
public abstract class AbstractCameraActivity extends ExActivity{
    private SensorManager sensorManager = null;
    private AudioManager audioManager = null;
    private Vibrator vibrator = null;
    protected FinishTimer finishTimer = null;
    private MediaPlayer beepPlayer = null;

    private Boolean scanning = false;
    private Boolean vibrateEnabled = true;
    protected Boolean flashlightOn = false;

    private MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the beep so the next start plays it from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void registerSensor() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        sensorManager.registerListener(sensorListener,
                sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(sensorListener);
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float x = sensorEvent.values[0];
            // in low light turn the flashlight on once, then stop listening
            if (scanning) {
                // Light sensor values are in lux. A reading of 5 turns the torch on and a reading
                // of 100 leaves it alone, but either reading ends the listening. Readings that
                // arrive before scanning starts are ignored, and the listener stays registered.
                if (x < 20) {
                    setFlashlight(true);
                }
                unregisterSensor();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private void initBeepSound() {
        if (beepPlayer == null) {
            // While this activity is in front, the volume keys adjust the music stream the beep
            // plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // Once the player has the descriptor, offset and length, the asset descriptor can
                // be closed.
                file.close();
                // The beep plays at one tenth volume on both channels, and prepare runs
                // synchronously so start can play it at once.
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                // If loading fails the player is dropped, and playScanFeedback then skips the
                // beep.
                beepPlayer = null;
            }
        }
    }

    protected void playScanFeedback() {
        if(beepPlayer!=null){
            beepPlayer.start();
        }
        if (vibrateEnabled){
            // Vibrates for 200 ms. No code here sets vibrateEnabled to false.
            vibrator.vibrate(200);
        }
        // After a scan the torch is switched off again.
        setFlashlight(false);
    }

    /**
     * Only two cases change the state: turning on while off, or turning off while on. Any other
     * request returns before the camera is touched; for example, setFlashlight(false) while the
     * torch is already off does nothing.
     */
    protected void setFlashlight(boolean flashlight) {
        if (flashlight && !flashlightOn)
            flashlightOn = true;
        else if (!flashlight && flashlightOn)
            flashlightOn = false;
        else
            return;
        CameraManager.Companion.get().setTorch(flashlightOn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The singleton has to be initialised here before startCamera, stopCamera or setFlashlight
        // call get().
        CameraManager.Companion.init(getApplication());
        finishTimer = new FinishTimer(this);

        initBeepSound();
        // The sensor is registered before the camera runs. Because scanning is still false,
        // readings have no effect until startCamera.
        registerSensor();

    }

    protected void startCamera(SurfaceHolder holder){
        try {
            // Set before opening; cleared again when opening the camera fails.
            scanning = true;
            CameraManager.Companion.get().openDriver(holder);
            CameraManager.Companion.get().startPreview();
        } catch (IOException e) {
            scanning = false;
            DialogUtils.showToast(this, R.string.capture_camera_fail);
        } catch (RuntimeException e) {
            scanning = false;
            DialogUtils.showToast(this, R.string.capture_camera_fail);
        }
    }

    /**
     * scanning is cleared first, so sensor readings stop acting on the torch even if closeDriver
     * throws.
     */
    protected void stopCamera(){
        try {
            scanning = false;
            CameraManager.Companion.get().closeDriver();
        }catch (RuntimeException e){
            // camera already released; ignored
        }
    }

    @Override
    protected void onDestroy() {
        finishTimer.stop();
        // Needed when no reading arrived while scanning, because in that case the listener is
        // still registered.
        unregisterSensor();
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        super.onDestroy();
    }

}
