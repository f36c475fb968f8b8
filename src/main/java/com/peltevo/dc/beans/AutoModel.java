/*
 * Pairs a drawable resource id with display text, both public fields set by the constructor.
 */
package com.peltevo.dc.beans;

import android.support.annotation.DrawableRes;

public class AutoModel {
    @DrawableRes
    public int imgId;//图片ID
    public String text;//显示文字

    public AutoModel(int imgId, String text) {
        this.imgId = imgId;
        this.text = text;
    }
}
