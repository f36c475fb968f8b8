/*
 * ButterKnife binding for BikeFeedbackActivity: the constructor looks up the five views by id and
 * stores them in the activity's fields. unbind clears them, and a second unbind call fails.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltevo.dc.R;

public class BikeFeedbackActivity_ViewBinding implements Unbinder
{
  private BikeFeedbackActivity target;

  @UiThread
  public BikeFeedbackActivity_ViewBinding(BikeFeedbackActivity target, View source)
  {
    // Binds the five views by id. target is kept so unbind() can clear them.
    this.target = target;

    target.etLockId = Utils.findRequiredViewAsType(source, R.id.etLockId, "field 'etLockId'", EditText.class);
    target.etMark = Utils.findRequiredViewAsType(source, R.id.etMark, "field 'etMark'", EditText.class);
    target.layPicContainer = Utils.findRequiredViewAsType(source, R.id.layPicContainer, "field 'layPicContainer'", LinearLayout.class);
    target.ivAddPic = Utils.findRequiredViewAsType(source, R.id.ivAddPic, "field 'ivAddPic'", ImageView.class);
    target.tvMarkNum = Utils.findRequiredViewAsType(source, R.id.tvMarkNum, "field 'tvMarkNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    BikeFeedbackActivity target = this.target;
    // The target is cleared first, so any later unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etLockId = null;
    target.etMark = null;
    target.layPicContainer = null;
    target.ivAddPic = null;
    target.tvMarkNum = null;
  }
}
