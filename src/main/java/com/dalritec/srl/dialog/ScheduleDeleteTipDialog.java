/*
 * Asks the user to confirm deleting a schedule, with a fixed message and Ok and Cancel buttons,
 * and passes the choice to a ClickListener that the caller sets. One click handler serves both
 * buttons and tells them apart by view id. It calls the matching listener method when a listener
 * exists, and then it closes the dialog.
 */
package com.dalritec.srl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalritec.srl.R;

public class ScheduleDeleteTipDialog extends Dialog {
	public interface ClickListener {
		void onOk(String content);

		void onCancel();
	}

	private TextView mTvContent;
	private Button mBOk;
	private Button mBCancel;

	private ClickListener mClickListener;

	public ScheduleDeleteTipDialog(Context context) {
		super(context, R.style.Theme_SrlDialog);

		setContentView(R.layout.alert_dialog);

		mTvContent = (TextView) findViewById(R.id.TextViewContent);
		mBOk = (Button) findViewById(R.id.ButtonOk);
		mBCancel = (Button) findViewById(R.id.ButtonCancel);
		// These are opaque ARGB colours: grey for Ok and black for Cancel.
		mBOk.setTextColor(0xff999999);
		mBCancel.setTextColor(0xff000000);
		mBOk.setOnClickListener(buttonClickListener);
		mBCancel.setOnClickListener(buttonClickListener);

		mTvContent.setText(R.string.toast_schedule_delete_dlg_text);
	}

	public void setClickListener(ClickListener clickListener) {
		mClickListener = clickListener;
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ButtonOk:
				if (mClickListener != null) {
					// onOk receives the dialog's own message, trimmed, and not any text the user
					// typed.
					mClickListener.onOk(mTvContent.getText().toString().trim());
				}
				cancel();
				break;
			case R.id.ButtonCancel:
				if (mClickListener != null) {
					mClickListener.onCancel();
				}
				cancel();
				break;
			}
		}
	};

}
