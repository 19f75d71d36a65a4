/*
 * Main screen with a two-tab bar over a non-swipeable pager holding HomeFragment and MineFragment.
 * initViews runs initTabs, initPager, then initBanner. The tabs are built first so the pager can
 * be attached without replacing them, and ads are set up only for non-VIP sessions. onDestroy
 * resets the shared AdManager.
 */
package com.garsalin.certificates.photo.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.adapter.PhotoPagerAdapter;
import com.garsalin.certificates.photo.ads.AdActivity;
import com.garsalin.certificates.photo.ads.AdConfig;
import com.garsalin.certificates.photo.ads.AdManager;
import com.garsalin.certificates.photo.base.BaseFragment;
import com.garsalin.certificates.photo.fragment.HomeFragment;
import com.garsalin.certificates.photo.fragment.MineFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends AdActivity
{
    private HashMap viewCache;

    /**
     * Reuses the caller's builder and overwrites only the two drawables and the text, so the size
     * and color settings made in initTabs apply to every tab built from it.
     */
    private final QMUITab createTab(QMUITabBuilder builder, int normalDrawable, int selectDrawable, String title) {
        builder.setNormalDrawable(ContextCompat.getDrawable(MainActivity.this, normalDrawable));
        builder.setSelectedDrawable(ContextCompat.getDrawable(MainActivity.this, selectDrawable));
        builder.setText(title);
        QMUITab tab = builder.build(MainActivity.this);
        return tab;
    }

    private final void initPager()
    {
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new MineFragment());
        QMUIViewPager pager = (QMUIViewPager) this.findCachedView(ViewIds.pager);
        pager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager(), fragments));
        // A limit equal to the page count (2) keeps both fragments alive when switching tabs.
        pager.setOffscreenPageLimit(fragments.size());
        ((QMUITabSegment) this.findCachedView(ViewIds.tab_segment)).setupWithViewPager((QMUIViewPager) this.findCachedView(ViewIds.pager), false);
    }

    private final void initTabs() {
        ((QMUIViewPager) this.findCachedView(ViewIds.pager)).setSwipeable(false);
        QMUITabBuilder builder = ((QMUITabSegment) this.findCachedView(ViewIds.tab_segment)).tabBuilder();
        builder.setSelectedIconScale(1.0F);
        // Text is 10 dp in both normal and selected states, so only color and icon mark the
        // selected tab; icon scale 1.0 keeps selected icons the same size.
        builder.setTextSize(QMUIDisplayHelper.dp2px(this, 10), QMUIDisplayHelper.dp2px(this, 10));
        builder.setColor(Color.parseColor("#7C7C7C"), Color.parseColor("#4D7DFA"));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUIBasicTabSegment segment = (QMUITabSegment) this.findCachedView(ViewIds.tab_segment);
        // Tab order pairs with the fragment order in initPager by index: 0 is home, 1 is mine.
        segment.addTab(this.createTab(builder, R.mipmap.ic_home, R.mipmap.ic_home_select, "首页"));
        ((QMUITabSegment) this.findCachedView(ViewIds.tab_segment)).addTab(this.createTab(builder, R.mipmap.ic_mine, R.mipmap.ic_mine_select, "我的"));
        ((QMUITabSegment) this.findCachedView(ViewIds.tab_segment)).notifyDataChanged();
    }

    private final void initBanner() {
        // VIP sessions get no ads, including sessions LauncherActivity switched to ad-free.
        if (AdConfig.isVip) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        adManager.setActivity(this);
        // Loads a full-screen ad, then shows a banner in banner_container and an interstitial
        // through AdActivity.
        adManager.loadFullScreenAd(false);
        adManager = AdManager.getInstance();
        adManager.setActivity(this);
        adManager.showBannerAd((FrameLayout) this.findCachedView(ViewIds.banner_container));
        showInterstitial();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Overrides the transition into this screen with a fade; LauncherActivity closes itself
        // with no animation.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.initTabs();
        this.initPager();
        this.initBanner();
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // Views stay cached by id for the life of the activity; a null lookup is stored but
        // retried on the next call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // The shared AdManager instance is reset when this screen goes away. Any failure
            // during the reset is printed and ignored, so destroy still completes.
            AdManager.getInstance().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
