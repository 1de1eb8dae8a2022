/*
 * Shows the strings of the realarm_list array resource as a list in a themed dialog and reports
 * the tapped row to a ClickListener that the caller sets. The constructor sets the layout, loads
 * the array and wires the adapter and the item click handler, so the list is ready once the dialog
 * is built. A tap hands the position and the text to the listener, if one is set, and then closes
 * the dialog either way.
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

public class RealarmListDialog extends Dialog {
	/**
	 * Receives the tapped row index and that row's string from the array.
	 */
	public interface ClickListener {
		void onClick(int position, String item);
	}

	private LayoutInflater mLif;
	private ListView mLvContent;
	private String[] realarmList;

	private ClickListener mClickListener;

	public RealarmListDialog(Context context) {
		super(context, R.style.Theme_SrlDialog);

		setContentView(R.layout.alarm_list_dialog);

		mLif = LayoutInflater.from(context);
		mLvContent = (ListView) findViewById(R.id.ListViewAlarm);
		realarmList = context.getResources().getStringArray(R.array.realarm_list);

		mLvContent.setOnItemClickListener(itemClickListener);
		mLvContent.setAdapter(new Adapter());
	}

	public void setClickListener(ClickListener clickListener) {
		mClickListener = clickListener;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if (mClickListener != null) {
				// pos indexes realarmList directly, which is safe because the adapter's rows map
				// one to one onto realarmList.
				mClickListener.onClick(pos, realarmList[pos]);
			}
			// Closes the dialog even when no listener is set, so every tap ends the choice.
			cancel();
		}
	};

	/**
	 * Row count, items and ids all come from realarmList; the id of a row is just its position.
	 */
	private class Adapter extends BaseAdapter {

		/**
		 * Holds the label bound by the latest getView call; it is reassigned on every call, so it
		 * keeps no state between rows.
		 */
		private TextView mTvItem;

		@Override
		public int getCount() {
			return realarmList.length;
		}

		@Override
		public String getItem(int pos) {
			return realarmList[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A newly inflated row stores its TextView in the view tag, so a recycled row gets its
			// label back without calling findViewById again.
			if (convertView == null) {
				convertView = mLif.inflate(R.layout.alarm_list_item, null);
				mTvItem = (TextView) convertView.findViewById(R.id.TextViewTitle);
				convertView.setTag(mTvItem);
			} else {
				mTvItem = (TextView) convertView.getTag();
			}
			mTvItem.setText(realarmList[pos]);
			return convertView;
		}

	}

}
