/*
 * Holds four process-wide lists of ZXing barcode formats, filled once by the static initializer:
 * product codes, one-dimensional codes, QR and Data Matrix. Each list can be reached through the
 * static getters and setters or through the companion instance, whose methods simply forward to
 * them, so both views see the same fields. Getters hand out the live shared Vector, so adding to
 * or removing from it changes what every later reader sees. DecodeThread copies these lists when
 * it is constructed, so a change only reaches threads built afterwards.
 */
package com.fenletro.app.zxing.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

public final class BarcodeFormats {
    public static Vector getProductFormats() {
        return productFormats;
    }

    public static void setProductFormats(Vector vector) {
        productFormats = vector;
    }

    public static Vector getOneDFormats() {
        return oneDFormats;
    }

    public static void setOneDFormats(Vector vector) {
        oneDFormats = vector;
    }

    public static Vector getQrFormats() {
        return qrFormats;
    }

    public static void setQrFormats(Vector vector) {
        qrFormats = vector;
    }

    public static Vector getDataMatrixFormats() {
        return dataMatrixFormats;
    }

    public static void setDataMatrixFormats(Vector vector) {
        dataMatrixFormats = vector;
    }

    /**
     * Instance-style accessor over the static fields; it stores nothing of its own, and its
     * private constructor leaves the single instance in the companion field.
     */
    public static final class BarcodeFormatsCompanion {
        public final Vector<BarcodeFormat> getProductFormats() {
            return BarcodeFormats.getProductFormats();
        }

        public final void setProductFormats(Vector<BarcodeFormat> value) {
            BarcodeFormats.setProductFormats(value);
        }

        public final Vector<BarcodeFormat> getOneDFormats() {
            return BarcodeFormats.getOneDFormats();
        }

        public final void setOneDFormats(Vector<BarcodeFormat> value) {
            BarcodeFormats.setOneDFormats(value);
        }

        public final Vector<BarcodeFormat> getQrFormats() {
            return BarcodeFormats.getQrFormats();
        }

        public final void setQrFormats(Vector<BarcodeFormat> value) {
            BarcodeFormats.setQrFormats(value);
        }

        public final Vector<BarcodeFormat> getDataMatrixFormats() {
            return BarcodeFormats.getDataMatrixFormats();
        }

        public final void setDataMatrixFormats(Vector<BarcodeFormat> value) {
            BarcodeFormats.setDataMatrixFormats(value);
        }

            private BarcodeFormatsCompanion() {
        }
    }

    private static Vector<BarcodeFormat> productFormats;
    private static Vector<BarcodeFormat> oneDFormats;
    private static Vector<BarcodeFormat> qrFormats;
    private static Vector<BarcodeFormat> dataMatrixFormats;
    public static final BarcodeFormats.BarcodeFormatsCompanion companion;
    private static final Pattern commaPattern;

    static {
        // The companion must be assigned first, because the rest of this initializer fills the
        // lists through it; statements here run in textual order, so using companion before this
        // line would throw a NullPointerException.
        companion = new BarcodeFormats.BarcodeFormatsCompanion();
        commaPattern = Pattern.compile(",");
        // Product formats end up with five entries, UPC-A, UPC-E, EAN-13, EAN-8 and RSS-14, which
        // matches the initial capacity; each null check passes because the vector was just stored.
        companion.setProductFormats(new Vector<BarcodeFormat>(5));
        Vector<BarcodeFormat> vector = companion.getProductFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.UPC_A);
        }

        vector = companion.getProductFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.UPC_E);
        }

        vector = companion.getProductFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.EAN_13);
        }

        vector = companion.getProductFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.EAN_8);
        }

        vector = companion.getProductFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.RSS_14);
        }

        // One-dimensional formats: all product formats plus four more
        Vector<BarcodeFormat> products = companion.getProductFormats();
        // Capacity 5 + 4 = 9 holds the copied product formats plus Code 39, Code 93, Code 128 and
        // ITF; addAll copies the elements into the new vector, so later edits to the product list
        // do not change this one.
        int oneDCapacity = products.size() + 4;
        companion.setOneDFormats(new Vector<BarcodeFormat>(oneDCapacity));
        vector = companion.getOneDFormats();
        if(vector != null) {
            vector.addAll(companion.getProductFormats());
        }

        vector = companion.getOneDFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.CODE_39);
        }

        vector = companion.getOneDFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.CODE_93);
        }

        vector = companion.getOneDFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.CODE_128);
        }

        vector = companion.getOneDFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.ITF);
        }

        // QR and Data Matrix each get a one-element list.
        companion.setQrFormats(new Vector<BarcodeFormat>(1));
        vector = companion.getQrFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.QR_CODE);
        }

        companion.setDataMatrixFormats(new Vector<BarcodeFormat>(1));
        vector = companion.getDataMatrixFormats();
        if(vector != null) {
            vector.add(BarcodeFormat.DATA_MATRIX);
        }

    }
}
