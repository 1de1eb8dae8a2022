/*
 * Shows an editable text field filled with an initial string, with the cursor placed at its end.
 * OK hands the trimmed text to the ClickListener, Cancel only notifies it, and either button then
 * closes the dialog.
 */
package com.dalritec.srl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalritec.srl.R;

public class InputDialog extends Dialog {

	private ClickListener mClickListener;
	
	private EditText mEtContent;
	private Button mBOk, mBCancel;

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonOk:
				if (mClickListener != null)
					mClickListener.onOk(mEtContent.getText().toString().trim());
				cancel();
				break;
			case R.id.ButtonCancel:
				if (mClickListener != null)
					mClickListener.onCancel();
				cancel();
				break;
			}
		}

	};

	public InputDialog(Context context, String init) {
		super(context, R.style.Theme_SrlInputDialog);
		setContentView(R.layout.input_dialog);

		mEtContent = (EditText) findViewById(R.id.EditTextContent);
		mBOk = (Button) findViewById(R.id.ButtonOk);
		mBCancel = (Button) findViewById(R.id.ButtonCancel);

		mBOk.setOnClickListener(buttonClickListener);
		mBCancel.setOnClickListener(buttonClickListener);
		mEtContent.setText(init);
		
		// Read after setText because setText replaces the Editable; putting the selection at its
		// length places the cursor after the last character.
		Editable etext = mEtContent.getText();
		Selection.setSelection(etext, etext.length());
	}
	
	/**
	 * The hint shows only while the field is empty.
	 */
	public void setContentHint(CharSequence hint) {
		mEtContent.setHint(hint);
	}

	public void setClickListener(ClickListener clickListener) {
		this.mClickListener = clickListener;
	}

	public interface ClickListener {
		public void onOk(String content);

		public void onCancel();
	}
}
