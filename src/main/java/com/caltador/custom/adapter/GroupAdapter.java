/*
 * Backs a list that mixes department rows (GROUP_DEPT) and member rows (GROUP_ITEM), reusing row
 * views through a holder stored in each row's tag. Department rows show a fixed image, a count, an
 * optional "my department" badge and, when flagged, a dividing line in place of the plain line.
 * Member rows show a name, a position title wrapped after 13 characters, an avatar downloaded from
 * the server, and a creator mark when the item id equals creatorid. Every constructor calls
 * initOption, which getView relies on for the shared loader and display options.
 */
package com.caltador.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltador.custom.R;
import com.caltador.custom.bean.GroupItem;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

	private DisplayImageOptions roundOption;
	private ImageLoader imageLoader;
	private ArrayList<GroupItem> coll;
	protected LayoutInflater mInflater;
	/**
	 * Stays 0 with the constructor that takes no id, so only an item whose id is "0" would get the
	 * creator mark.
	 */
	private int creatorid;

	public GroupAdapter(Context context, ArrayList<GroupItem> coll,int id) {
		this.coll = coll;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		creatorid = id;
		initOption();
	}
	public GroupAdapter(Context context, ArrayList<GroupItem> coll,ListView list) {
		this.coll = coll;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initOption();
	}
	public GroupAdapter(Context context, ArrayList<GroupItem> coll,int id,ListView list) {
		this.coll = coll;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		creatorid = id;
		initOption();
	}
	
	private void initOption(){
	    imageLoader = ImageLoader.getInstance();
	    // The 90 dp radius is converted to pixels, so the rounding scales with screen density.
	    int roundedPixels = PublicFunction.dip2px(90);
		roundOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default)
		.showImageForEmptyUri(R.drawable.icon_default)
		.showImageOnFail(R.drawable.icon_default)
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(roundedPixels))
		.build();
	}

	public void setData(ArrayList<GroupItem> data) {
		// Empties the previous list object, which may still be held by the caller, and then adopts
		// data by reference.
		coll.clear();
		coll = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return coll == null ? 0 : coll.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check, so an invalid position throws.
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder1 holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grouplistitem,
					parent, false);
			holder = new viewHolder1();

			holder.iscreator = ((ImageView) convertView
					.findViewById(R.id.iscreator));
			holder.pic = ((ImageView) convertView.findViewById(R.id.ivPhoto));
			holder.name = ((TextView) convertView.findViewById(R.id.tvName));
			holder.text1 = ((TextView) convertView.findViewById(R.id.tvCount));
			holder.btn = ((ImageButton) convertView.findViewById(R.id.btnChat));
			holder.logobtn = (Button) convertView.findViewById(R.id.logobtn);
			holder.dividing_line = (TextView) convertView.findViewById(R.id.dividing_line);
			holder.line = (TextView) convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder1) convertView.getTag();
		}
		// Clears the text left over from a recycled row, since a row of another type sets neither
		// field.
		resetHolder(holder);
		TextView liDaoxian=holder.dividing_line;
		TextView strline = holder.line;
		// Default divider state: the plain line shows and the dividing line stays hidden, unless a
		// department row asks for the dividing line.
		liDaoxian.setVisibility(View.GONE);
		strline.setVisibility(View.VISIBLE);
		switch (coll.get(position).getType()) {
		case GroupItem.GROUP_DEPT:
			holder.name.setText(coll.get(position).getName());
			holder.text1.setText(coll.get(position).getCount());
			imageLoader.displayImage("drawable://" + R.drawable.df_image,
					holder.pic, roundOption);
			holder.btn.setVisibility(View.INVISIBLE);
			// Department rows never show the creator mark.
			holder.iscreator.setVisibility(View.GONE);
			if (coll.get(position).getMydep()==1) {
				holder.logobtn.setVisibility(View.VISIBLE);
				holder.logobtn.setBackgroundResource(R.drawable.mydept);
				holder.logobtn.setClickable(false);
			} else {
				holder.logobtn.setVisibility(View.GONE);
			}
			if(coll.get(position).getDividing_line()==1){//分割线
				liDaoxian.setVisibility(View.VISIBLE);
				strline.setVisibility(View.GONE);
			}else{
				liDaoxian.setVisibility(View.GONE);
				strline.setVisibility(View.VISIBLE);
			}
			
			break;
		case GroupItem.GROUP_ITEM:

			holder.name.setText(coll.get(position).getName());
			String positionname = coll.get(position).getPosition();
			String Strtext=positionname == null || "null".equals(positionname)?"":positionname;
			// Titles longer than 13 characters are split once: a 20-character title becomes 13
			// characters, a newline, then the other 7.
			if(Strtext.length()>13){
				String strTexts="";
				strTexts+=Strtext.substring(0, 13);
				strTexts+="\n";
				strTexts+=Strtext.substring(13);
				holder.text1.setText(strTexts);
			}else{
				holder.text1.setText(Strtext);
			}
			
			ImageLoader
					.getInstance()
					.displayImage(
							"http://" + UrlHelper.host("203.0.113.10") + ":8080/app/contact/image/download?url="
									+ coll.get(position).getPhoto_url(),
							holder.pic, roundOption);
			if (!coll.get(position).getId().equals("0")) {
				// The button's tag keeps the member id, but the statement after this check hides
				// the button either way.
				holder.btn.setTag(coll.get(position).getId());
				holder.btn.setVisibility(View.VISIBLE);
			}
			holder.btn.setVisibility(View.GONE);
			// The id string is compared with the decimal form of creatorid.
			if(coll.get(position).getId().equals(String.valueOf(creatorid))){
				
				holder.iscreator.setVisibility(View.VISIBLE);
			} else{
				holder.iscreator.setVisibility(View.GONE);
			}
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
				}
			});
			// The badge belongs to department rows, so it is hidden here in case a department
			// row's view is reused.
			holder.logobtn.setVisibility(View.GONE); 
			break;
		}

		return convertView;
	}

	protected void resetHolder(viewHolder1 holder) {
		holder.name.setText(null);
		holder.text1.setText(null);
	}

	/**
	 * Holds the child views found once per inflated row, so reused rows skip findViewById.
	 */
	class viewHolder1 {
		private ImageView pic;
		private ImageView iscreator;
		private TextView name;
		private TextView text1;
		private ImageButton btn;
		private Button logobtn;
		private TextView dividing_line;//分割线
		private TextView line;
	}

}
