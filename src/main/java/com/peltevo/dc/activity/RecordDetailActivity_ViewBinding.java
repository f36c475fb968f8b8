/*
 * ButterKnife-style binder that links the nine TextView fields of RecordDetailActivity to their
 * layout views and later releases them. The constructor looks up each view by id in the given
 * source view and assigns it to the activity's package-visible fields. unbind nulls those fields
 * and may be called only once.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltevo.dc.R;

public class RecordDetailActivity_ViewBinding implements Unbinder {
    private RecordDetailActivity target;

    @UiThread
    public RecordDetailActivity_ViewBinding(RecordDetailActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception if the id is missing from the layout or the view is
        // not a TextView. The quoted field name is used in that error message.
        target.tvStartAddress = Utils.findRequiredViewAsType(source, R.id.tvStartAddress, "field 'tvStartAddress'", TextView.class);
        target.tvEndAddress = Utils.findRequiredViewAsType(source, R.id.tvEndAddress, "field 'tvEndAddress'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
        target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tvBikeNo, "field 'tvBikeNo'", TextView.class);
        target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tvDistance, "field 'tvDistance'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
        target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tvMoney, "field 'tvMoney'", TextView.class);
        target.tvCarbon = Utils.findRequiredViewAsType(source, R.id.tvCarbon, "field 'tvCarbon'", TextView.class);
        target.tvCalorie = Utils.findRequiredViewAsType(source, R.id.tvCalorie, "field 'tvCalorie'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        RecordDetailActivity target = this.target;
        // A second unbind throws instead of silently doing nothing. The target is cleared before
        // its fields, so a repeated call always sees null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvStartAddress = null;
        target.tvEndAddress = null;
        target.tvDate = null;
        target.tvBikeNo = null;
        target.tvDistance = null;
        target.tvTime = null;
        target.tvMoney = null;
        target.tvCarbon = null;
        target.tvCalorie = null;
    }
}
