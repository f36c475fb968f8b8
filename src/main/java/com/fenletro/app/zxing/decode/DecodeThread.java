/*
 * Runs a dedicated looper thread that hosts a DecodeHandler for barcode decoding. The constructor
 * builds the decode hints from the shared format lists. run() creates the handler on this thread
 * and releases a latch, and getHandler() blocks on that latch, so callers never see the handler
 * before it exists.
 */
package com.fenletro.app.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.fenletro.app.zxing.callback.DecodeCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {
  private static final String bitmapKey = "barcode_bitmap";
  private final Hashtable<DecodeHintType, Object> hints;
  private Handler handler;
  private final CountDownLatch handlerReady;
  private final DecodeCallback controller;
  public static final DecodeThread.DecodeThreadCompanion companion = new DecodeThread.DecodeThreadCompanion();

  public static final class DecodeThreadCompanion {
    public final String getBitmapKey() {
      return DecodeThread.bitmapKey;
    }

    private DecodeThreadCompanion() {
    }
  }

  // Waits until run() has created the handler on this thread's looper
  public final Handler getHandler() {
    // Must be called after start(); until run() counts the latch down, await blocks indefinitely.
    try {
      this.handlerReady.await();
    } catch (InterruptedException ignored) {
   }

    return this.handler;
  }

  @Override
  public void run() {
      Looper.prepare();
      this.handler = new DecodeHandler(this.controller, this.hints);
      // Counted down only after the handler is assigned, so waiters in getHandler read the
      // finished field.
      this.handlerReady.countDown();
      Looper.loop();
  }

    public DecodeThread(DecodeCallback controller, ResultPointCallback resultPointCallback) {
        this.controller = controller;
        this.hints = new Hashtable<>(3);
        this.handlerReady = new CountDownLatch(1);
        // With the default lists this gathers 9 + 1 + 1 = 11 formats, copied at construction.
        Vector decodeFormats = new Vector();
        decodeFormats.addAll(BarcodeFormats.getOneDFormats());
        decodeFormats.addAll(BarcodeFormats.getQrFormats());
        decodeFormats.addAll(BarcodeFormats.getDataMatrixFormats());
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }
}
