/*
 * Lets the user pick a date and time by stepping the year, month, day, hour and minute up or down,
 * each shown in its own animated TextSwitcher. All buttons share one click handler that changes a
 * single Calendar and then calls updateTime, which zeroes seconds and milliseconds and refreshes
 * the five switchers. Steps downward are checked against a lower bound given at construction. OK
 * hands the calendar's milliseconds and formatted text to the ClickListener, Cancel only notifies
 * it, and both close the dialog.
 */
package com.dalritec.srl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalritec.srl.R;
import com.dalritec.srl.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateSelectDialog extends Dialog implements ViewSwitcher.ViewFactory {

	private Context mContext;
	private ClickListener mClickListener;
	/**
	 * The only time state: every step changes it, and the OK result is read from it.
	 */
	private Calendar mCalendar;
	/**
	 * Inclusive bound: a time exactly equal to it is accepted, because the tests use <=.
	 */
	private long mMinMilliseconds;
	
	private Button mBOk, mBCancel;
	private TextSwitcher mSwitcherYear, mSwitcherMonth, mSwitcherDay,
			mSwitcherHour, mSwitcherMinute;
	private Button mBUpYear, mBUpMonth, mBUpDay, mBUpHour, mBUpMinute,
			mBDownYear, mBDownMonth, mBDownDay, mBDownHour, mBDownMinute;

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taken before any change so that a rejected down step can restore the exact prior
			// time.
			long before = mCalendar.getTimeInMillis();
			switch (v.getId()) {
			case R.id.ButtonOk:
				// When OK is pressed with no steps taken, the result is the initial time with
				// seconds already zeroed by the constructor's updateTime.
				if (mClickListener != null)
					mClickListener.onOk(mCalendar.getTimeInMillis(), Tools
							.calendarToString(mContext, mCalendar));
				cancel();
				break;
			case R.id.ButtonCancel:
				if (mClickListener != null)
					mClickListener.onCancel();
				cancel();
				break;
			case R.id.ButtonYearUp:
				// Calendar.add adjusts the other fields as needed, e.g. Feb 29 plus one year gives
				// Feb 28 of a non-leap year.
				mCalendar.add(Calendar.YEAR, 1);
				updateTime();
				break;
			case R.id.ButtonMonthUp:
				mCalendar.add(Calendar.MONTH, 1);
				updateTime();
				break;
			case R.id.ButtonDayUp:
				// Larger fields roll over, e.g. Dec 31 plus one day gives Jan 1 of the next year.
				mCalendar.add(Calendar.DAY_OF_MONTH, 1);
				updateTime();
				break;
			case R.id.ButtonHourUp:
				// Crosses midnight into the next day, e.g. 23:00 plus one hour gives 00:00 on the
				// following day.
				mCalendar.add(Calendar.HOUR_OF_DAY, 1);
				updateTime();
				break;
			case R.id.ButtonMinuteUp:
				mCalendar.add(Calendar.MINUTE, 1);
				updateTime();
				break;
			case R.id.ButtonYearDown:
				mCalendar.add(Calendar.YEAR, -1);
				// Each down step is undone, by restoring the time held before it, when it would drop
				// the time below mMinMilliseconds, so the shown value never falls under the
				// minimum. Up steps have no upper limit.
				if (mMinMilliseconds <= mCalendar.getTimeInMillis())
					updateTime();
				else
					mCalendar.setTimeInMillis(before);
				break;
			case R.id.ButtonMonthDown:
				// Adding a month back would not always restore the day, e.g. Mar 31 minus 1 month
				// gives Feb 28 or 29.
				mCalendar.add(Calendar.MONTH, -1);
				if (mMinMilliseconds <= mCalendar.getTimeInMillis())
					updateTime();
				else
					mCalendar.setTimeInMillis(before);
				break;
			case R.id.ButtonDayDown:
				// E.g. with a minimum of 10:00 today and a time of 10:30 tomorrow, one step gives
				// 10:30 today, which is kept; a second step gives 10:30 yesterday, which is below
				// the minimum, so the time is restored.
				mCalendar.add(Calendar.DAY_OF_MONTH, -1);
				if (mMinMilliseconds <= mCalendar.getTimeInMillis())
					updateTime();
				else
					mCalendar.setTimeInMillis(before);
				break;
			case R.id.ButtonHourDown:
				// E.g. with a minimum of 10:00 and a time of 10:30, this step would give 9:30 and
				// is restored, while minute steps can still go down to 10:00.
				mCalendar.add(Calendar.HOUR_OF_DAY, -1);
				if (mMinMilliseconds <= mCalendar.getTimeInMillis())
					updateTime();
				else
					mCalendar.setTimeInMillis(before);
				break;
			case R.id.ButtonMinuteDown:
				// The minimum may carry seconds while the calendar's seconds are zero, so a
				// minimum of 10:00:30 stops minute steps at 10:01, since 10:00:00 is below it.
				mCalendar.add(Calendar.MINUTE, -1);
				if (mMinMilliseconds <= mCalendar.getTimeInMillis())
					updateTime();
				else
					mCalendar.setTimeInMillis(before);
				break;
			}
		}

	};

	/**
	 * init is the starting time and minMilliseconds the lowest time allowed. The starting time
	 * itself is not checked against the minimum.
	 */
	public DateSelectDialog(Context context, long init, long minMilliseconds) {
		super(context, R.style.Theme_SrlDialog);
		mContext = context;
		// Calendar.getInstance uses the default time zone and locale, which updateTime's
		// formatters also use.
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(init);
		mMinMilliseconds = minMilliseconds;
		
		// Must come before the findViewById calls, which search this content.
		setContentView(R.layout.date_select_dialog);
		
		mBOk = (Button) findViewById(R.id.ButtonOk);
		mBCancel = (Button) findViewById(R.id.ButtonCancel);
		mSwitcherYear = (TextSwitcher) findViewById(R.id.TextSwitcherYear);
		mSwitcherMonth = (TextSwitcher) findViewById(R.id.TextSwitcherMonth);
		mSwitcherDay = (TextSwitcher) findViewById(R.id.TextSwitcherDay);
		mSwitcherHour = (TextSwitcher) findViewById(R.id.TextSwitcherHour);
		mSwitcherMinute = (TextSwitcher) findViewById(R.id.TextSwitcherMinute);
		mBUpYear = (Button) findViewById(R.id.ButtonYearUp);
		mBUpMonth = (Button) findViewById(R.id.ButtonMonthUp);
		mBUpDay = (Button) findViewById(R.id.ButtonDayUp);
		mBUpHour = (Button) findViewById(R.id.ButtonHourUp);
		mBUpMinute = (Button) findViewById(R.id.ButtonMinuteUp);
		mBDownYear = (Button) findViewById(R.id.ButtonYearDown);
		mBDownMonth = (Button) findViewById(R.id.ButtonMonthDown);
		mBDownDay = (Button) findViewById(R.id.ButtonDayDown);
		mBDownHour = (Button) findViewById(R.id.ButtonHourDown);
		mBDownMinute = (Button) findViewById(R.id.ButtonMinuteDown);

		// setFactory makes each switcher build its child views through makeView; this has to
		// happen before updateTime calls setText.
		mSwitcherYear.setFactory(this);
		mSwitcherMonth.setFactory(this);
		mSwitcherDay.setFactory(this);
		mSwitcherHour.setFactory(this);
		mSwitcherMinute.setFactory(this);

		// The same two Animation objects are shared by all five switchers.
		Animation in = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
		mSwitcherYear.setInAnimation(in);
		mSwitcherYear.setOutAnimation(out);
		mSwitcherMonth.setInAnimation(in);
		mSwitcherMonth.setOutAnimation(out);
		mSwitcherDay.setInAnimation(in);
		mSwitcherDay.setOutAnimation(out);
		mSwitcherHour.setInAnimation(in);
		mSwitcherHour.setOutAnimation(out);
		mSwitcherMinute.setInAnimation(in);
		mSwitcherMinute.setOutAnimation(out);

		mBOk.setOnClickListener(buttonClickListener);
		mBCancel.setOnClickListener(buttonClickListener);
		mBUpYear.setOnClickListener(buttonClickListener);
		mBUpMonth.setOnClickListener(buttonClickListener);
		mBUpDay.setOnClickListener(buttonClickListener);
		mBUpHour.setOnClickListener(buttonClickListener);
		mBUpMinute.setOnClickListener(buttonClickListener);
		mBDownYear.setOnClickListener(buttonClickListener);
		mBDownMonth.setOnClickListener(buttonClickListener);
		mBDownDay.setOnClickListener(buttonClickListener);
		mBDownHour.setOnClickListener(buttonClickListener);
		mBDownMinute.setOnClickListener(buttonClickListener);
		
		// Fills the switchers for the first time and drops the seconds and milliseconds of init.
		updateTime();
	}

	/**
	 * Changes the calendar as well as the display: e.g. a time of 10:15:42.500 becomes
	 * 10:15:00.000, so the OK result never carries seconds.
	 */
	public void updateTime() {
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		mSwitcherYear.setText(String.valueOf(mCalendar.get(Calendar.YEAR)));
		// Calendar.MONTH is zero-based, so 1 is added for display; year, month and day are shown
		// without padding.
		mSwitcherMonth
				.setText(String.valueOf(mCalendar.get(Calendar.MONTH) + 1));
		mSwitcherDay.setText(String.valueOf(mCalendar
				.get(Calendar.DAY_OF_MONTH)));
		// Hour and minute are formatted from the millisecond value with the patterns HH (00 to 23)
		// and mm, giving two digits in the default time zone, which agrees with the calendar's own
		// fields.
		Date date = new Date();
		date.setTime(mCalendar.getTimeInMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		mSwitcherHour.setText(sdf.format(date));
		sdf = new SimpleDateFormat("mm");
		mSwitcherMinute.setText(sdf.format(date));
	}

	public void setClickListener(ClickListener clickListener) {
		this.mClickListener = clickListener;
	}

	@Override
	public View makeView() {
		TextView t = new TextView(mContext);
		t.setGravity(Gravity.CENTER);
		t.setTextSize(24);
		t.setTextColor(0xFFFF7A11);
		return t;
	}

	public interface ClickListener {
		public void onOk(long milliseconds, String text);

		public void onCancel();
	}
}
