/*
 * Pager adapter over a fixed list of ready-made Views: each page's View serves as its own key
 * object, added to the container when instantiated and removed when destroyed.
 */
package com.caltador.custom.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 主界面 ViewPager 的适配器：四个标签页的界面
 */
public class MainAdapter extends PagerAdapter {
	private List<View> views;

	public MainAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the View itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
