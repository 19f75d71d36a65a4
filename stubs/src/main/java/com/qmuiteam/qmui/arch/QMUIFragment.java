// Replacement for QMUI arch's QMUIFragment (com.qmuiteam.qmui.arch), written from the app's
// callers: subclasses build their view in onCreateView() and get it back in onViewCreated(View).
// As QMUI's own, the root view is built once and handed back again when a pager asks for it anew.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class QMUIFragment extends Fragment {

    private View baseView;

    protected abstract View onCreateView();

    protected void onViewCreated(View rootView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (baseView == null) {
            baseView = onCreateView();
        } else if (baseView.getParent() instanceof ViewGroup) {
            ((ViewGroup) baseView.getParent()).removeView(baseView);
        }
        return baseView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }
}
