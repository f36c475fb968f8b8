/*
 * Dialog fragment base that builds a title-less dialog with a transparent background from subclass
 * hooks for layout id, size, gravity, dim and cancel behavior, and can bind the inflated view with
 * ButterKnife. A dismiss or fragment commit requested while the fragment is not resumed is held:
 * DialogDismisser keeps the pending dismiss and TransactionQueue keeps the transactions. onResume
 * releases both, running the dismiss before the flush. The instance is retained across
 * configuration changes, so anything still pending survives with it.
 */
package com.peltevo.dc.base.ui.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peltevo.dc.base.ui.pending.TransactionQueue;
import com.peltevo.dc.base.ui.pending.Resumable;

public abstract class BaseDialogFragment extends DialogFragment
        implements Resumable {

    private final DialogDismisser dismisser = new DialogDismisser();
    private final TransactionQueue transactionQueue = new TransactionQueue();
    private Unbinder unbinder;

    protected float getDimAmount()
    {
        return 0.2F;
    }

    @CallSuper
    protected void bindButterKnife(View layout)
    {
        if(usesButterKnife()) unbinder = ButterKnife.bind(this, layout);
    }

    /**
     * Passed to Window.setLayout in onStart, so it may be a pixel size or a ViewGroup.LayoutParams
     * constant such as MATCH_PARENT.
     */
    protected abstract int getWidth();

    protected abstract int getHeight();

    protected int getGravity()
    {
        return Gravity.CENTER;
    }

    protected boolean isCanceledOnTouchOutside()
    {
        return true;
    }

    protected boolean isBackPressCancelable()
    {
        return true;
    }

    protected abstract int getLayoutId();

    protected boolean usesButterKnife()
    {
        return true;
    }

    protected void unbindButterKnife()
    {
        // Skips the call when binding is turned off or bindButterKnife never ran, because unbinder
        // is only assigned there and is otherwise null.
        if(usesButterKnife() && unbinder != null) unbinder.unbind();
    }

    protected void onBeforeBind()
    {

    }

    /**
     * Dismisses now when resumed; otherwise the dismiss waits for the next onResume.
     */
    protected void dismissWhenResumed()
    {
        if(isResumed()) dismiss();
        else dismisser.setPending();
    }

    /**
     * Commits now when resumed; otherwise the transaction waits for the next onResume.
     */
    protected boolean commitWhenResumed(FragmentTransaction transaction)
    {
        return transactionQueue.commitIfResumed(this, transaction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps dismisser, transactionQueue and unbinder when the activity
        // is recreated, instead of building new ones.
        setRetainInstance(true);
    }

    @NonNull
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), getTheme())
        {
            @Override
            public void onBackPressed()
            {
                // When isBackPressCancelable returns false, the back press is swallowed and the
                // dialog stays open; touches outside the dialog are handled separately in
                // onCreateView.
                if(isBackPressCancelable()) super.onBackPressed();
            }
        };

        return dialog;
    }

	@Nullable
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // requestFeature must run before the window's content is set, and a DialogFragment
        // installs that content only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return inflater.inflate(getLayoutId(),container,false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbindButterKnife();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        dismisser.dismissIfPending(this);
        transactionQueue.flushPending();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Window attributes are applied in onStart, once the dialog window exists; edits to lp
        // take effect only when setAttributes writes them back.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.dimAmount = getDimAmount();

        window.setAttributes(lp);
        window.setLayout(getWidth(), getHeight());
        window.setGravity(getGravity());
        window.setBackgroundDrawableResource(android.R.color.transparent);

        Resources resources   = getResources();
        // getIdentifier returns 0 when the platform has no such id, hence the >0 check before the
        // lookup.
        int       dividerId   = resources.getIdentifier("titleDivider", "id", "android");

        if(dividerId>0)
        {
            View divider = getDialog().findViewById(dividerId);
            if(divider!= null) divider.setBackgroundColor(resources.getColor(android.R.color.transparent));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        onBeforeBind();
        bindButterKnife(view);
    }

    @Override
    public boolean isActive()
    {
        return isResumed();
    }
}
