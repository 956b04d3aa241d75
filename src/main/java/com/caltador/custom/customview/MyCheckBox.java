/*
 * CheckBox subclass that adds no behaviour; only the two-argument constructor used by layout
 * inflation exists, so it cannot be built in code from a Context alone.
 */
package com.caltador.custom.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 布局中使用的开关（更多界面的来电显示开关）
 */
public class MyCheckBox extends CheckBox {

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
