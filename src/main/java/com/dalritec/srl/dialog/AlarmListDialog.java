/*
 * Shows the alarm_list string array as a tappable list inside a dialog. Picking a row passes its
 * index and text to the registered ClickListener, if there is one, and then cancels the dialog.
 * The inner adapter reads the same array, so list positions match the array indexes, the same
 * indexes Schedule.mAlarm uses with that array.
 */
package com.dalritec.srl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritec.srl.R;

public class AlarmListDialog extends Dialog {

	private LayoutInflater mLif;
	private ListView mLvContent;
	private ClickListener mClickListener;

	/**
	 * Loaded once in the constructor; both the adapter and the click handler read from it.
	 */
	private String[] alarmList;

	public AlarmListDialog(Context context) {
		super(context, R.style.Theme_SrlDialog);
		setContentView(R.layout.alarm_list_dialog);
		mLif = LayoutInflater.from(context);
		mLvContent = (ListView) findViewById(R.id.ListViewAlarm);
		alarmList = context.getResources().getStringArray(R.array.alarm_list);
		
		mLvContent.setOnItemClickListener(itemClickListener);
		mLvContent.setAdapter(new Adapter());
	}

	public void setClickListener(ClickListener clickListener) {
		this.mClickListener = clickListener;
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			if (mClickListener != null)
				mClickListener.onClick(pos, alarmList[pos]);
			// Cancel runs even when no listener is set, so any tap closes the dialog.
			cancel();
		}

	};

	private class Adapter extends BaseAdapter {

		/**
		 * Shared by all getView calls and reassigned on each one before use.
		 */
		private TextView mTvItem;

		@Override
		public int getCount() {
			return alarmList.length;
		}

		@Override
		public String getItem(int pos) {
			return alarmList[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup vg) {
			if (v == null) {
				v = mLif.inflate(R.layout.alarm_list_item, null);
				mTvItem = (TextView) v.findViewById(R.id.TextViewTitle);
				// The TextView is stored as the tag so recycled rows skip findViewById.
				v.setTag(mTvItem);
			} else {
				mTvItem = (TextView) v.getTag();
			}
			mTvItem.setText(alarmList[pos]);
			return v;
		}
	}

	public interface ClickListener {
		public void onClick(int position, String alarm);
	}
}
