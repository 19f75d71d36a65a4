/*
 * Supplies a ViewPager with a fixed list of fragments, and the page count and order come straight
 * from that list.
 */
package com.garsalin.certificates.photo.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garsalin.certificates.photo.base.BaseFragment;

import java.util.ArrayList;

public class PhotoPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;

    private ArrayList<String> titles;

    public PhotoPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (this.fragments == null) {
            this.fragments = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A title list is used only when its size equals the fragment count; otherwise the
        // superclass's default title is returned.
        return titles != null && titles.size() == fragments.size() ?
                titles.get(position) : super.getPageTitle(position);
    }


}
