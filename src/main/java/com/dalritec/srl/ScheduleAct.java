/*
 * Screen for creating or editing one schedule: the caller passes the mode and an initial start
 * time as intent extras, and the schedule itself through the static field. Each field button opens
 * a dialog whose OK callback writes into a private working copy and updates the button's text.
 * Saving needs a non-empty title; it writes the copy through DbHelper, copies it back into the
 * shared schedule and finishes with RESULT_OK. Back finishes with RESULT_CANCELED, and delete
 * removes the row after a confirmation dialog.
 */
package com.dalritec.srl;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalritec.srl.bean.Schedule;
import com.dalritec.srl.dialog.AlarmListDialog;
import com.dalritec.srl.dialog.DateSelectDialog;
import com.dalritec.srl.dialog.InputDialog;
import com.dalritec.srl.dialog.RealarmListDialog;
import com.dalritec.srl.dialog.ScheduleDeleteTipDialog;
import com.dalritec.srl.util.DbHelper;
import com.dalritec.srl.util.Tools;

public class ScheduleAct extends RootAct {
	
	/**
	 * Shared with whoever starts this screen: read as it stands in update mode when already set,
	 * replaced with a fresh Schedule in create mode, overwritten from the working copy on save,
	 * and set to null in onDestroy.
	 */
	public static Schedule schedule = null;

	/**
	 * Intent extra keys read in onCreate: the mode (TYPE_CREATE or TYPE_UPDATE) and the start time
	 * in milliseconds used to seed a new schedule.
	 */
	public static final String TYPE_STRING = "type_string";
	public static final String CREATE_INIT_TIME_STRING = "create_init_time_string";
	/**
	 * Mode values; any value other than TYPE_UPDATE is handled as create by the switch in
	 * onCreate.
	 */
	public static final int TYPE_CREATE = 1;
	public static final int TYPE_UPDATE = 2;
	
	private ScrollView mSvContent;
	/**
	 * Inline warning shown when saving without a title; hidden by any touch-down on the form or a
	 * tap on the title.
	 */
	private TextView mTvToastTip;
	private TextView mTvHeadTitle;
	private ImageButton mIbHeadBack, mIbHeadSave;
	private Button mBScheduleTitle, mBScheduleStartTime, mBSchedulePlace,
				   mBScheduleAlarm, mBScheduleRealarm, mBScheduleInfo,
				   mBScheduleDelete;
	
	private int mType = TYPE_CREATE;
	private long mInitMilliseconds;
	private Schedule mSchedule;
	/**
	 * Display labels from resources, indexed by the schedule's mAlarm and mRealarm, so those
	 * values must lie inside the arrays' bounds.
	 */
	private String[] mAlarmString, mRealarmString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.schedule);
		
		// Missing extras fall back to create mode and a start time of 0 milliseconds.
		mType = getIntent().getIntExtra(TYPE_STRING, TYPE_CREATE);
		mInitMilliseconds = getIntent().getLongExtra(CREATE_INIT_TIME_STRING, 0);
		
		mSvContent = (ScrollView)findViewById(R.id.ScrollViewScheduleContent);
		mTvToastTip = (TextView)findViewById(R.id.TextViewToastTip);
		mTvHeadTitle = (TextView)findViewById(R.id.TextViewHeadTitle);
		mIbHeadBack = (ImageButton)findViewById(R.id.ImageButtonHeadBack);
		mIbHeadSave = (ImageButton)findViewById(R.id.ImageButtonHeadSave);
		mBScheduleTitle = (Button)findViewById(R.id.ButtonScheduleTitle);
		mBScheduleStartTime = (Button)findViewById(R.id.ButtonScheduleStartTime);
		mBSchedulePlace = (Button)findViewById(R.id.ButtonSchedulePlace);
		mBScheduleAlarm = (Button)findViewById(R.id.ButtonScheduleAlarm);
		mBScheduleRealarm = (Button)findViewById(R.id.ButtonScheduleRealarm);
		mBScheduleInfo = (Button)findViewById(R.id.ButtonScheduleInfo);
		mBScheduleDelete = (Button)findViewById(R.id.ButtonScheduleDelete);
		
		mIbHeadBack.setOnClickListener(buttonsClickListener);
		mIbHeadSave.setOnClickListener(buttonsClickListener);
		mBScheduleTitle.setOnClickListener(buttonsClickListener);
		mBScheduleStartTime.setOnClickListener(buttonsClickListener);
		mBSchedulePlace.setOnClickListener(buttonsClickListener);
		mBScheduleAlarm.setOnClickListener(buttonsClickListener);
		mBScheduleRealarm.setOnClickListener(buttonsClickListener);
		mBScheduleInfo.setOnClickListener(buttonsClickListener);
		mBScheduleDelete.setOnClickListener(buttonsClickListener);
		
		mBScheduleTitle.setOnTouchListener(viewsOnTouchListener);
		mBScheduleStartTime.setOnTouchListener(viewsOnTouchListener);
		mBSchedulePlace.setOnTouchListener(viewsOnTouchListener);
		mBScheduleAlarm.setOnTouchListener(viewsOnTouchListener);
		mBScheduleRealarm.setOnTouchListener(viewsOnTouchListener);
		mBScheduleInfo.setOnTouchListener(viewsOnTouchListener);
		mBScheduleDelete.setOnTouchListener(viewsOnTouchListener);
		mSvContent.setOnTouchListener(viewsOnTouchListener);
		
		// These layout params are changed and set back below to collapse or restore the delete
		// button's height.
		LinearLayout.LayoutParams bdelete = (LinearLayout.LayoutParams)mBScheduleDelete.getLayoutParams();
		
		// The delete button is only shown (non-zero height) when editing an existing schedule
		switch (mType) {
		case TYPE_UPDATE:
			mTvHeadTitle.setText(R.string.schedule_title_update);
			// An already set shared schedule is kept; only when none was set is a blank one seeded
			// with the passed start time, as in create mode.
			if (schedule == null) {
				schedule = new Schedule();
				schedule.mStartTime.setTimeInMillis(mInitMilliseconds);
			}
			
			bdelete.height = Tools.dpToPx(40);
			mBScheduleDelete.setLayoutParams(bdelete);
			break;

		case TYPE_CREATE:
		default:
			mTvHeadTitle.setText(R.string.schedule_title_create);
			// Create mode always replaces any leftover shared schedule, so values from an earlier
			// edit never show up here.
			schedule = new Schedule();
			schedule.mStartTime.setTimeInMillis(mInitMilliseconds);
			
			bdelete.height = 0;
			mBScheduleDelete.setLayoutParams(bdelete);
			break;
		}
		
		// Edit a working copy; the shared schedule is only updated on save
		mSchedule = new Schedule();
		mSchedule.cloneFromSrc(schedule);
		// The copy starts with mAlarmed cleared, so whatever is saved is stored with mAlarmed
		// false even if the original had it set.
		mSchedule.mAlarmed = false;
		
		mAlarmString = getResources().getStringArray(R.array.alarm_list);
		mRealarmString = getResources().getStringArray(R.array.realarm_list);
		
		mBScheduleTitle.setText(mSchedule.mTitle);
		mBScheduleStartTime.setText(Tools.calendarToString(this, mSchedule.mStartTime));
		mBSchedulePlace.setText(mSchedule.mPlace);
		// Direct array lookups: an mAlarm or mRealarm outside the resource arrays throws here.
		mBScheduleAlarm.setText(mAlarmString[mSchedule.mAlarm]);
		mBScheduleRealarm.setText(mRealarmString[mSchedule.mRealarm]);
		mBScheduleInfo.setText(mSchedule.mInfo);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clearing the shared field means a later update that sets no schedule starts from a blank
		// one.
		schedule = null;
	}
	
	/**
	 * Routes clicks from the header and field buttons; for each field, onOk writes the value into
	 * mSchedule and echoes it on the tapped button, while onCancel leaves both unchanged.
	 */
	private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ImageButtonHeadBack:
            	cancel();
                break;
            case R.id.ImageButtonHeadSave:
            	save();
                break;
            case R.id.ButtonScheduleTitle:
            	hideToastTip();
            	
            	final Button title = (Button)v;
            	// The dialog opens on the button's current text and hint, so editing starts from
            	// the existing value.
            	InputDialog titleDlg = new InputDialog(ScheduleAct.this, title.getText().toString());
            	titleDlg.setContentHint(title.getHint());
            	titleDlg.setClickListener(new InputDialog.ClickListener() {
					@Override
					public void onOk(String content) {
						mSchedule.mTitle = content;
						title.setText(content);
					}
					
					@Override
					public void onCancel() {
					}
				});
            	titleDlg.show();
                break;
            case R.id.ButtonScheduleStartTime:
            	// Opens on the working copy's start time; onOk supplies both the new milliseconds
            	// and the display text, which is shown as given.
            	DateSelectDialog startTimeDlg = new DateSelectDialog(ScheduleAct.this, mSchedule.mStartTime.getTimeInMillis(), 0);
            	startTimeDlg.setClickListener(new DateSelectDialog.ClickListener() {
					@Override
					public void onOk(long milliseconds, String text) {
						mSchedule.mStartTime.setTimeInMillis(milliseconds);
						mBScheduleStartTime.setText(text);
					}
					
					@Override
					public void onCancel() {
					}
				});
            	startTimeDlg.show();
                break;
            case R.id.ButtonSchedulePlace:
            	final Button place = (Button)v;
            	InputDialog placeDlg = new InputDialog(ScheduleAct.this, place.getText().toString());
            	placeDlg.setContentHint(place.getHint());
            	placeDlg.setClickListener(new InputDialog.ClickListener() {
					@Override
					public void onOk(String content) {
						mSchedule.mPlace = content;
						place.setText(content);
					}
					
					@Override
					public void onCancel() {
					}
				});
            	placeDlg.show();
                break;
            case R.id.ButtonScheduleAlarm:
            	final Button alarm = (Button)v;
            	AlarmListDialog alarmDlg = new AlarmListDialog(ScheduleAct.this);
            	// The chosen index is what gets stored; on the next open of this screen it selects
            	// the label from mAlarmString again.
            	alarmDlg.setClickListener(new AlarmListDialog.ClickListener() {
					@Override
					public void onClick(int index, String alarmName) {
						mSchedule.mAlarm = index;
						alarm.setText(alarmName);
					}
				});
            	alarmDlg.show();
                break;
            case R.id.ButtonScheduleRealarm:
            	final Button realarm = (Button)v;
            	RealarmListDialog realarmDlg = new RealarmListDialog(ScheduleAct.this);
            	// Same pattern as the alarm choice: the index is stored in mRealarm and later maps
            	// back through mRealarmString.
            	realarmDlg.setClickListener(new RealarmListDialog.ClickListener() {
					@Override
					public void onClick(int index, String realarmName) {
						mSchedule.mRealarm = index;
						realarm.setText(realarmName);
					}
				});
            	realarmDlg.show();
                break;
            case R.id.ButtonScheduleInfo:
            	final Button info = (Button)v;
            	InputDialog infoDlg = new InputDialog(ScheduleAct.this, info.getText().toString());
            	infoDlg.setContentHint(info.getHint());
            	infoDlg.setClickListener(new InputDialog.ClickListener() {
					@Override
					public void onOk(String content) {
						mSchedule.mInfo = content;
						info.setText(content);
					}
					
					@Override
					public void onCancel() {
					}
				});
            	infoDlg.show();
                break;
            case R.id.ButtonScheduleDelete:
            	delete();
            	break;
            default:
                break;
            }
        }
    };
	
	private View.OnTouchListener viewsOnTouchListener = new View.OnTouchListener() {
		// Returns false so the touch is not consumed: buttons still receive their clicks and the
		// scroll view still scrolls, while each ACTION_DOWN first hides the tip.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideToastTip();
			}
			return false;
		}
	};
	
	/**
	 * Blocks saving while the title is empty: the form scrolls back to its top and the tip is
	 * shown instead, and nothing is written.
	 */
	private void save() {
		if (Tools.isEmpty(mSchedule.mTitle)) {
			mSvContent.scrollTo(0, 0);
			showToastTip();
		} else {
			DbHelper dbHelper = new DbHelper(ScheduleAct.this);
			// updateSchedule is called in both modes, for new and existing schedules alike.
			dbHelper.updateSchedule(mSchedule);
			dbHelper.close();
			
			// Copied back before finish so the shared schedule object holds the saved values;
			// onDestroy later only drops the static reference.
			schedule.cloneFromSrc(mSchedule);
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Asks for confirmation first; on OK it deletes by the shared schedule's mId, finishing with
	 * RESULT_OK on success or staying open with a toast on failure.
	 */
	private void delete() {
		ScheduleDeleteTipDialog dlg = new ScheduleDeleteTipDialog(ScheduleAct.this);
		dlg.setClickListener(new ScheduleDeleteTipDialog.ClickListener() {
			@Override
			public void onOk(String content) {
				DbHelper dbHelper = new DbHelper(ScheduleAct.this);
				if (dbHelper.deleteSchedule(schedule.mId)) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(ScheduleAct.this, getString(R.string.toast_schedule_delete_no), Toast.LENGTH_SHORT).show();
				}
				// Closed after either outcome; finish only requests the end of the activity, so
				// this line still runs.
				dbHelper.close();
			}
			
			@Override
			public void onCancel() {
			}
		});
		dlg.show();
	}
	
	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Starts the show animation only when the tip is not already visible, so repeated failed saves
	 * don't restart it; visibility turns VISIBLE only when the animation ends, so a save during
	 * the animation starts it again.
	 */
	private void showToastTip() {
		if (mTvToastTip.getVisibility() != View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.toast_tip_show);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mTvToastTip.setVisibility(View.VISIBLE);
				}
			});
			mTvToastTip.startAnimation(anim);
		}
	}
	
	private void hideToastTip() {
		// INVISIBLE keeps the tip's layout space, so hiding it does not shift the form.
		mTvToastTip.setVisibility(View.INVISIBLE);
	}
	
}
