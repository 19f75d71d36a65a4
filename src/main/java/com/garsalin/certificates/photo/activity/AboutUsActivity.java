/*
 * Shows the about screen. initViews titles the top bar and wires its back button to onBackPressed.
 * It then fills three text views with the version text, a customer service line built from
 * QqConfig.qq, and the service hours. Views are looked up through findCachedView, which memoizes
 * findViewById by id.
 */
package com.garsalin.certificates.photo.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.base.BaseActivity;
import com.garsalin.certificates.photo.manager.QqConfig;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
    /**
     * Raw map from a view id to the View found for it, created on the first lookup.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    protected void initViews() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).setTitle("关于我们");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AboutUsActivity.this.onBackPressed();
            }
        });
        TextView tv_app_version = (TextView) this.findCachedView(ViewIds.tv_app_version);
        tv_app_version.setText("V1.3");
        TextView tv_customer_service = (TextView) this.findCachedView(ViewIds.tv_customer_service);
        tv_customer_service.setText("客服QQ: " + QqConfig.qq);
        TextView tv_service_des = (TextView) this.findCachedView(ViewIds.tv_service_des);
        tv_service_des.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A missing entry or a stored null triggers a fresh findViewById, so an id absent from the
        // layout is looked up again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
