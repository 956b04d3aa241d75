/*
 * Pager adapter that serves Fragments from a list supplied by the caller; page count and order
 * follow that list, and FragmentPagerAdapter keeps each created fragment in the FragmentManager.
 */
package com.caltador.custom.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 组织架构界面 ViewPager 的适配器：部门、通讯录两个 Fragment
 */
public class GroupMainFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public GroupMainFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, not copied.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
