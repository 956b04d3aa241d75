/*
 * Builds every grid cell once in the constructor, one inflated menu item per pair of drawable and
 * title ids, with the icon above the title. getView hands back these prebuilt views and ignores
 * convertView, so the views live as long as the adapter.
 */
package com.caltador.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltador.custom.R;
import com.caltador.custom.util.PublicFunction;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
	public View[] itemViews;
	private Context context;
	public GridViewAdapter(Context context, List<Integer> aboveImageIds,
			List<Integer> TitleTexts) {
		// The size comes from aboveImageIds, so TitleTexts needs at least as many entries or the
		// loop throws.
		itemViews = new View[aboveImageIds.size()];
		this.context=context;
		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i] = makeItemView(aboveImageIds.get(i), TitleTexts.get(i));
		}
	}

	public int getCount() {
		return itemViews == null ? 0 : itemViews.length;
	}

	public View getItem(int position) {
		// No bounds check, so an invalid position throws.
		return itemViews[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Both arguments are resource ids: a drawable for the icon and a string resource for the
	 * title.
	 */
	private View makeItemView(int straboveImageIds, int strTitleTexts) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.menuitem, null);
		TextView title = (TextView) itemView.findViewById(R.id.TextItemId);
		title.setText(strTitleTexts);
		title.setCompoundDrawablesWithIntrinsicBounds(0, straboveImageIds, 0, 0);
		title.setCompoundDrawablePadding(PublicFunction.dip2px(10));
		// The tag is the title's string resource id, so a cell can be told apart by its title.
		itemView.setTag(strTitleTexts);
		return itemView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (itemViews != null && itemViews.length >= 1) {
			// Positions wrap around: with 4 cells, position 5 gives cell 1. The result is null
			// when there are no cells.
			int k = position % itemViews.length;
			view = itemViews[k];
		}
		return view;
	}
}
