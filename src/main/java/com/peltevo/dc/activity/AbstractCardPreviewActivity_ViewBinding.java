/*
 * Finds the preview surface, card preview and flashlight icon in the source view by id and stores
 * them in the target's fields. findRequiredViewAsType fails if a view is missing or has another
 * type. unbind clears the fields and can run only once.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltevo.dc.R;
import com.fenletro.app.zxing.view.CardPreview;

public class AbstractCardPreviewActivity_ViewBinding implements Unbinder {
    private AbstractCardPreviewActivity target;

    @UiThread
    public AbstractCardPreviewActivity_ViewBinding(AbstractCardPreviewActivity target, View source) {
        this.target = target;

        target.preview = Utils.findRequiredViewAsType(source, R.id.previewView, "field 'preview'", SurfaceView.class);
        target.cardPreview = Utils.findRequiredViewAsType(source, R.id.cardPreview, "field 'cardPreview'", CardPreview.class);
        target.ivFlashlight = Utils.findRequiredViewAsType(source, R.id.ivFlashlight, "field 'ivFlashlight'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AbstractCardPreviewActivity target = this.target;
        // A second unbind throws, because target was already set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.preview = null;
        target.cardPreview = null;
        target.ivFlashlight = null;
    }
}
