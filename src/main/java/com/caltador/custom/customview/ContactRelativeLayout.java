/*
 * A list-row view that inflates contact_item into itself and exposes its avatar, name, secondary
 * text, chat button and first-letter header as public fields for callers to fill.
 */
package com.caltador.custom.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltador.custom.R;

public class ContactRelativeLayout extends RelativeLayout {
	public ImageView roundpic;
	public TextView name, text1, firstChar;
	public MyImageButton btn;

	public ContactRelativeLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Using this layout as the root attaches the inflated children directly, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.contact_item, this);
		roundpic = (ImageView) this.findViewById(R.id.roundImg);
		name = (TextView) this.findViewById(R.id.tvName);
		text1 = (TextView) this.findViewById(R.id.tvCount);
		btn = (MyImageButton) this.findViewById(R.id.btnChat);
		firstChar = (TextView) this.findViewById(R.id.firstChar);
	}
}
