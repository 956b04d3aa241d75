/*
 * ImageButton subclass that adds no behaviour; only the constructor used when inflating from XML
 * is provided, so it is created from layouts.
 */
package com.caltador.custom.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 布局中使用的图片按钮（ContactRelativeLayout 的 btnChat）
 */
public class MyImageButton extends ImageButton {

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
