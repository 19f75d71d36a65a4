/*
 * Base for the app's fragments: onCreateView stores the host activity and context, inflates
 * getLayoutId, binds views and calls onViewBound, then onViewCreated runs initData once per
 * fragment instance. It offers opt-in EventBus registration and passes a permission-settings
 * result on to onSystemPermissionReturn.
 */
package com.garsalin.certificates.photo.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends com.qmuiteam.qmui.arch.QMUIFragment {

    private QMUITipDialog dialog;

    private QMUITipDialog timedDialog;

    /**
     * This flag lives on the fragment, not its view, so a rebuilt view does not trigger initData
     * again.
     */
    private boolean isFirstShow = true;

    protected FragmentActivity activity;

    protected Context context;

    @Override
    protected View onCreateView() {
        this.activity = getActivity();
        this.context = getContext();
        // Inflated with a null parent, so the root's layout attributes are not applied against a
        // container.
        View view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        ButterKnife.bind(this, view);
        onViewBound();
        return view;
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        // data is only loaded the first time the view is created
        if (isFirstShow) {
            initData();
            isFirstShow = false;
        }
    }

    protected abstract int getLayoutId();

    /**
     * Hook for setup that needs bound views; it runs before the view is returned.
     */
    protected void onViewBound() {
    }

    protected void initData() {
    }

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void onSystemPermissionReturn() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // coming back from the system permission settings
        if (requestCode == 1025) {
            onSystemPermissionReturn();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown; the dialogs are cancelled and dropped after
        // it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (timedDialog != null) {
            timedDialog.cancel();
            timedDialog = null;
        }
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }
}
