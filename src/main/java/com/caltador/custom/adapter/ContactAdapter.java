/*
 * Backs a contact list of User objects, drawing each row as a ContactRelativeLayout with a rounded
 * avatar loaded through Universal Image Loader. A letter header shows only on the first row of
 * each first-character group. setData and addData change the shown list, and getMyFilter narrows
 * it by text. getSortKeyPosition gives the row to scroll to for a given letter.
 */
package com.caltador.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltador.custom.R;
import com.caltador.custom.bean.User;
import com.caltador.custom.customview.ContactRelativeLayout;
import com.caltador.custom.util.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter{
	private Context context;
	private DisplayImageOptions roundOption;
	/**
	 * coll is the list on screen, which may be a filtered copy; mOriginalValues is the unfiltered
	 * snapshot, null until the first filter after setData.
	 */
	private ArrayList<User> coll,mOriginalValues;
	protected LayoutInflater mInflater;

	public ContactAdapter(Context context, ArrayList<User> coll) {
		// The caller's list is kept by reference, so setData and addData change it in place until
		// getMyFilter swaps in a new list.
		this.coll = coll;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		roundOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default)
		.showImageForEmptyUri(R.drawable.icon_default)
		.showImageOnFail(R.drawable.icon_default)
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(90))
		.build();
	}
	
	public void setData(ArrayList<User> data){
		synchronized (coll) {
			// When a filter is active, coll is the filtered list, so that list is the one cleared
			// and refilled.
			coll.clear();
			coll.addAll(data);
		}
		mOriginalValues = null; // 下次筛选从新数据里找
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<User> data){
		synchronized (coll) {
			coll.addAll(data);
			// New users also go into the snapshot, so a later filter can find them.
			if (mOriginalValues != null) mOriginalValues.addAll(data);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * curPosition is compared against a char code: passing 'B' (66) returns the index of the first
	 * user whose sort key starts with "B". Users with an empty sort key are skipped, and the
	 * result is -1 when nothing matches or coll is null.
	 */
	public int getSortKeyPosition(int curPosition){
		int position = -1;
		if(coll != null)
			for (int i = 0; i < coll.size(); i++) {
				if(!"".equals(coll.get(i).getSortkey())  && coll.get(i).getSortkey().charAt(0) == curPosition){
					position = i;
					break;
				}
			}
		return position;
	}

	@Override
	public int getCount() {
		return coll == null ? 0 : coll.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return position >= 0 && position < coll.size() ? coll.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ContactRelativeLayout view;
			if (convertView == null) {
				view = new ContactRelativeLayout(context);
				view.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
					}
				});
			} else {
				view = (ContactRelativeLayout)convertView;
			}

			// For first characters A, A, B, rows 0 and 2 get the header and row 1 hides it. Each
			// call scans the list, so a row costs time linear in the list size.
			if(position == getFirstChatPosition(coll.get(position).getFirstChar()) ){
				view.firstChar.setVisibility(View.VISIBLE);
				view.firstChar.setText(coll.get(position).getFirstChar());
			}else{
				view.firstChar.setVisibility(View.GONE);
			}
			
			view.name.setText(coll.get(position).getUser_name());
			
			String positionname=coll.get(position).getPositionName();
			
			// A position name that is the text "null" shows as empty.
			view.text1.setText(positionname == null || "null".equals(positionname)?"":positionname);
			// The user's photo URL is appended to the download query as it is.
			ImageLoader.getInstance().displayImage("http://" + UrlHelper.host("203.0.113.10") + ":8080/app/contact/image/download?url="+coll.get(position).getPhoto_url(), view.roundpic,
							roundOption);
			view.btn.setVisibility(View.GONE);
		return view;
	}
	
	
	/**
	 * A user matches if their name, user id or phone contains the text, or their sort key contains
	 * it upper-cased. Example: "12" matches user id 312. An empty text matches every user, since
	 * every string contains "".
	 */
	public void getMyFilter(String P_text){
		// The unfiltered list is snapshotted on the first call after the data was set. Later filters
		// search that snapshot, not the current filtered list.
		if (mOriginalValues == null) { 
            mOriginalValues = new  ArrayList<User>(coll); 
        }
		ArrayList<User> arrayList=new ArrayList<User>();
		User data;
		for(int i = 0 ; i < mOriginalValues.size(); i++){
			data=mOriginalValues.get(i);
			if((data.getUser_name() != null && data.getUser_name().contains(P_text))
				||(data.getSortkey() != null && data.getSortkey().contains(P_text.toUpperCase()))
				||String.valueOf(data.getUser_id()).contains(P_text)
				||(data.getPhone_no() != null && data.getPhone_no().contains(P_text)))
			{
				arrayList.add(data);
			}
		}
		// coll now points to a new list, not the caller's list.
		coll=arrayList;
		notifyDataSetChanged(); 
	}

	/**
	 * Returns the index of the first user with this first character, or -1 if none.
	 */
	private int getFirstChatPosition(String firstChar){
		for (int i = 0; i < coll.size(); i++) {
			if(coll.get(i).getFirstChar().equals(firstChar))
				return i;
		}
		return -1;
	}
}
