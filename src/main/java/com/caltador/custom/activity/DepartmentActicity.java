/*
 * Hosts two swipeable pages, department (0) and contacts (1), under two tab buttons. The buttons
 * and the ViewPager both go through changePage, which keeps the button selection in step with the
 * visible page. The contacts page is refreshed only the first time it is shown. On the department
 * page, the back key moves up the department tree until PublicFunction.isRootDep is true.
 */
package com.caltador.custom.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.caltador.custom.R;
import com.caltador.custom.adapter.GroupMainFragmentPagerAdapter;
import com.caltador.custom.fragment.ContactFragment;
import com.caltador.custom.fragment.DepartmentFragment;
import com.caltador.custom.util.PublicFunction;

import java.util.ArrayList;

public class DepartmentActicity extends FragmentActivity implements
		View.OnClickListener{

	/**
	 * 定义滑动的Viewpager
	 */
	private ViewPager mViewPager;
	/**
	 * 定义Viewpager适配器
	 */
	private GroupMainFragmentPagerAdapter adapter;

	private Button btnDepartment, btnContacts;
	private ContactFragment contactFragment;

	private DepartmentFragment departmentFragment;

	// 记录各页面是否已加载过
	private boolean[] positionValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_main);
		initButton();
		initViewPager();
		
	}
	
	private void initButton(){
		btnDepartment = (Button) findViewById(R.id.btnDepartment);
		btnDepartment.setOnClickListener(this);

		btnContacts = (Button) findViewById(R.id.btnContact);
		btnContacts.setOnClickListener(this);
	}


	/*
	 * 初始化ViewPager
	 */
	private void initViewPager() {

		mViewPager = (ViewPager) findViewById(R.id.viewpage);

		departmentFragment = new DepartmentFragment();
		contactFragment = new ContactFragment();

		ArrayList<Fragment> list = new ArrayList<Fragment>();

		list.add(departmentFragment);
		list.add(contactFragment);

		// One flag per page, in the same order as the list, so page 1 always means
		// contactFragment.
		positionValue = new boolean[list.size()];
		for (int i = 0; i < positionValue.length; i++) {
			positionValue[i] = false;
		}

		adapter = new GroupMainFragmentPagerAdapter(
				getSupportFragmentManager(), list);

		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		// setCurrentItem(0) on a fresh adapter does not report a page change, so the first tab is
		// marked selected by hand.
		btnDepartment.setSelected(true);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mViewPager.getCurrentItem() == 0) {
				// While below the root department the key is consumed and the fragment moves up a
				// level. On the root, or on the contacts page, false is returned so the key is not
				// handled here.
				if  (!PublicFunction.isRootDep){
					departmentFragment.goBack();
					return true;
					}
				}
			}
		return false;
	}

	private void changePage(int pageNo){
		switch (pageNo) {
		case 0:
			btnDepartment.setSelected(true);
			btnContacts.setSelected(false);
			break;
		case 1:
			btnDepartment.setSelected(false);
			btnContacts.setSelected(true);
			break;

		default:
			break;
		}
		
		// When a tap changes the page, the listener runs changePage again with the same number,
		// which only sets the same states a second time.
		mViewPager.setCurrentItem(pageNo);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			changePage(position);
			// updateWidget runs once, on the first visit to the contacts page. Later visits keep
			// what it loaded, and page 0 is never marked.
			if (!positionValue[position]) {
				switch (position) {
				case 1:
					contactFragment.updateWidget();
					positionValue[position] = true;
					break;
				default:
					break;

				}
			} 
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
			
		}

		@Override

		public void onPageScrolled(int position, float arg1, int arg2) {
			
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.btnDepartment:
			changePage(0);
			
			// The tapped button is passed through, so a tap scrolls the selected page's fragment
			// to its top even if it was already showing.
			departmentFragment.toTheTop(v);
			break;
		case R.id.btnContact:
			changePage(1);
			contactFragment.toTheTop(v);
			break;
		}
	}

}
