/*
 * Feeds a list view with schedule rows, each showing a Schedule's title, formatted start time and
 * place. updateItems swaps in a whole new list, redraws, and returns the first row starting at or
 * after LDate.getTodayMilliseconds() so a caller can scroll there. getView reuses recycled rows
 * through a holder kept in each row's tag. A row's title is tinted when its start time equals the
 * next alarm time held in AlarmUpdateReceiver.
 */
package com.dalritec.srl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritec.srl.R;
import com.dalritec.srl.bean.Schedule;
import com.dalritec.srl.receiver.AlarmUpdateReceiver;
import com.dalritec.srl.util.LDate;
import com.dalritec.srl.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLif;
	/**
	 * Empty list used whenever null is given, so getCount and getItem never work on a null list.
	 */
	private ArrayList<Schedule> mInitItems;
	private ArrayList<Schedule> mItems;

	public ScheduleListAdapter(Context context, ArrayList<Schedule> items) {
		this.mContext = context;
		this.mLif = LayoutInflater.from(mContext);
		this.mInitItems = new ArrayList<Schedule>();
		this.mItems = items == null ? mInitItems : items;
	}

	/**
	 * 刷新数据列表
	 * 
	 * @return 返回第一个大于或等于今天的Item位置
	 */
	public int updateItems(List<Schedule> items) {
		// Callers must pass an ArrayList or null; the list is kept by reference, so later changes
		// to it show after the next redraw.
		this.mItems = items == null ? mInitItems : (ArrayList<Schedule>) items;
		this.notifyDataSetChanged();
		// Scans in list order, so the result is the first upcoming item only when the list is
		// sorted by start time; e.g. start times at -1h, +5h and +9h relative to today's value
		// return 1, and a list with none at or after it returns 0.
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getStartTimeMilliseconds() >= LDate
					.getTodayMilliseconds())
				return i;
		}
		return 0;
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Schedule getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Views {
		public ImageView mIvIcon;
		public TextView mTvTitle;
		public TextView mTvStartTime;
		public TextView mTvPlace;
	};

	/**
	 * One holder shared by all calls; it is reassigned at the start of each getView and is only
	 * meaningful within that call.
	 */
	private Views views;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			views = new Views();
			convertView = mLif.inflate(R.layout.schedule_list_item, null);
			views.mIvIcon = (ImageView) convertView
					.findViewById(R.id.ImageViewIcon);
			views.mTvTitle = (TextView) convertView
					.findViewById(R.id.TextViewTitle);
			views.mTvStartTime = (TextView) convertView
					.findViewById(R.id.TextViewStartTime);
			views.mTvPlace = (TextView) convertView
					.findViewById(R.id.TextViewPlace);
			convertView.setTag(views);
		} else {
			views = (Views) convertView.getTag();
		}
		Schedule schedule = mItems.get(position);
		// A null entry leaves the recycled row showing whatever schedule it held before.
		if (schedule != null) {
			views.mTvTitle.setText(schedule.mTitle);
			views.mTvStartTime.setText(Tools.calendarToString(mContext,
					schedule.mStartTime));
			views.mTvPlace.setText(schedule.mPlace);
			// Exact millisecond equality with the next alarm time selects the fixed highlight
			// color; all other rows are set back to black, which is needed because a recycled row
			// may still carry the highlight.
			views.mTvTitle.setTextColor(
					AlarmUpdateReceiver.mNextAlarmMilliseconds == schedule
							.getStartTimeMilliseconds() ? 0xFFFF7A11
							: Color.BLACK);
		}
		return convertView;
	}
}
