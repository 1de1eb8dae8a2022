/*
 * Builds a title bar by inflating the main_title layout into itself and exposing its title text
 * and two image buttons. All three constructors run the same setup, so the child views exist right
 * after construction and setTitle and the listener setters can be called at once. The listener
 * setters ignore null, so a listener once set cannot be cleared through them.
 */
package com.dalritec.srl.bean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalritec.srl.R;

public class MainTitleView extends RelativeLayout {
	
	private Context mContext;
	private LayoutInflater mLif;
	private RelativeLayout mRlContent;
	private TextView mTvTitle;
	private ImageButton mIbToday, mIbAdd;

	public MainTitleView(Context context) {
		super(context);
		this.mContext = context;
		this.mLif = LayoutInflater.from(this.mContext);
		initView();
	}

	public MainTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mLif = LayoutInflater.from(this.mContext);
		initView();
	}

	public MainTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.mLif = LayoutInflater.from(this.mContext);
		initView();
	}
	
	public void setTitle(String title) {
		mTvTitle.setText(title);
	}
	
	public void setTodayButtonClickListener(View.OnClickListener listener) {
		// A null listener is ignored rather than clearing the one already set.
		if (listener != null)
			mIbToday.setOnClickListener(listener);
	}

	public void setAddButtonClickListener(View.OnClickListener listener) {
		if (listener != null)
			mIbAdd.setOnClickListener(listener);
	}
	
	private void initView() {
		// Inflated with a null parent, so the root's layout_ attributes from the XML are not
		// applied; addView then gives the root this layout's default parameters.
		mRlContent = (RelativeLayout) mLif.inflate(R.layout.main_title, null);
		addView(mRlContent);
		
		mTvTitle = (TextView) mRlContent.findViewById(R.id.TextViewTitle);
		mIbToday = (ImageButton) mRlContent.findViewById(R.id.ImageButtonToday);
		mIbAdd = (ImageButton) mRlContent.findViewById(R.id.ImageButtonAdd);
	}
}
