/*
 * Screen with four category tabs, each a MoreFragment created with an index from 1 to 4, shown in
 * a pager under a sliding tab strip. An optional "position" extra picks the starting page, and the
 * screen also shows an interstitial and a banner. moreBtnClick handles the back and search
 * buttons.
 */
package com.garsalin.certificates.photo.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.garsalin.certificates.photo.R;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.adapter.PhotoPagerAdapter;
import com.garsalin.certificates.photo.ads.AdActivity;
import com.garsalin.certificates.photo.base.BaseFragment;
import com.garsalin.certificates.photo.fragment.MoreFragment;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.HashMap;

public final class MoreActivity extends AdActivity {
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    protected void initViews() {
        // Titles pair with fragments by index, so title 0 goes with MoreFragment index 1.
        String[] mTitles = new String[]{"常用尺寸", "护照签证", "考试证件照", "生活其他"};
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        int i = 1;
        while (true) {
            fragments.add(MoreFragment.FACTORY.newInstance(i));
            // The loop builds fragments for i = 1, 2, 3, 4 and runs the setup once, after the
            // fourth is added, then returns.
            if (i == 4) {
                PhotoPagerAdapter adapter = new PhotoPagerAdapter(this.getSupportFragmentManager(), fragments);
                QMUIViewPager pager = (QMUIViewPager) this.findCachedView(ViewIds.qvp_more);
                pager.setAdapter(adapter);
                ((SlidingTabLayout) this.findCachedView(ViewIds.tab_more)).setViewPager((QMUIViewPager) this.findCachedView(ViewIds.qvp_more), mTitles);
                int position = this.getIntent().getIntExtra("position", 0);
                // Position 0 is the default first page, so only other values jump, without a
                // scroll animation; a value of 2 opens the third tab.
                if (position != 0) {
                    ((QMUIViewPager) this.findCachedView(ViewIds.qvp_more)).setCurrentItem(position, false);
                }
                this.showInterstitial();
                this.showBannerAd((FrameLayout) this.findCachedView(ViewIds.banner_container));
                return;
            }

            ++i;
        }
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Compares the clicked view with the back and search views by equality. Back finishes, search
     * opens SearchActivity with no extras, and any other view does nothing.
     */
    public final void moreBtnClick(View v) {
        if (v.equals((QMUIAlphaTextView) this.findCachedView(ViewIds.tv_back))) {
            this.finish();
        } else if (v.equals((TextView) this.findCachedView(ViewIds.tv_search))) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, SearchActivity.class, new Pair[0]);
        }

    }
}
