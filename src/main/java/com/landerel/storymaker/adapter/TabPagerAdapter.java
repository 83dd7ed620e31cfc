/*
 * Feeds a ViewPager2 from a list of prebuilt BaseFragment instances, and createFragment returns
 * the stored instance at that position instead of making a new one. setFragments replaces the
 * list, treats null as empty, and does not notify the adapter.
 */
package com.landerel.storymaker.adapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.landerel.storymaker.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStateAdapter {
    private List<BaseFragment> fragments = new ArrayList<>();

    public TabPagerAdapter(@NonNull AppCompatActivity fragmentActivity) {
        super(fragmentActivity);
        new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    public void setFragments(List<BaseFragment> fragments) {
        this.fragments.clear();
        if (fragments != null) {
            this.fragments.addAll(fragments);
        }
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
