/*
 * The main screen shows a month grid of days (DaysSurfaceView) above a list of schedules. Tapping
 * a day runs GetSchedulesTask, which queries DbHelper on a background thread and posts the list
 * refresh and per-day markers to the UI thread through mHandler from RootAct. Creating or editing
 * a schedule opens ScheduleAct for a result, and an OK result broadcasts to AlarmUpdateReceiver.
 * AfterUpdateAlarmReceiver reloads the list whenever its action arrives. This relies on
 * RootAct.onCreate having created mHandler and measured the screen before this class's onCreate
 * body runs.
 */
package com.dalritec.srl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalritec.srl.adapter.ScheduleListAdapter;
import com.dalritec.srl.bean.Day;
import com.dalritec.srl.bean.Schedule;
import com.dalritec.srl.bean.view.DaysSurfaceView;
import com.dalritec.srl.bean.view.MainTitleView;
import com.dalritec.srl.inface.DayItemChangedEvent;
import com.dalritec.srl.inface.DayItemClickEvent;
import com.dalritec.srl.receiver.AlarmUpdateReceiver;
import com.dalritec.srl.util.DbHelper;
import com.dalritec.srl.util.LDate;
import com.dalritec.srl.util.SdHelper;
import com.dalritec.srl.util.Tools;

import java.util.Calendar;
import java.util.List;

public class MainAct extends RootAct {

    // 需要子Activity返回数据的RequestCode
    public static final int REQUEST_CODE_TEXT_SCHEDULE = 1;
    // 更新日程提醒后发送的广播Action
    public static final String AFTER_UPDATE_ALARM_RECEIVER =
            "com.dalritec.srl.receiver.AFTER_UPDATE_ALARM_RECEIVER";

    // 主界面标题视图
    private MainTitleView mMainTitleView;
    // 日面板容器
    private DaysSurfaceView mDaysSurfaceView;
    // 中间日程界面ListView
    private ListView mLvSchedules;
    // 中间日程界面Adapter
    private ScheduleListAdapter mSchedulesAdapter;
    // AfterUpdateAlarmReceiver
    private AfterUpdateAlarmReceiver mAfterUpdateAlarmReceiver;

    // 今天按钮的点击监听器
    private View.OnClickListener todayButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // showToday is only called when LDate reports that today's view is not already shown,
            // so pressing the button again on the current month does nothing.
            if (!LDate.isShowToday()) {
                mDaysSurfaceView.showToday(true);
            }
        }
    };
    // 新建按钮的点击监听器
    private View.OnClickListener addButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            addNewShedule();
        }
    };

    // DaysSurfaceView上的ItemListener
    private DayItemClickEvent mDayItemClickEvent = new DayItemClickEvent() {
        public void onClick(Day day) {
            listAllShedules(day);
        }

        // The day's schedules are listed first, and then the create screen opens; addNewShedule
        // takes its start time from whatever day the grid reports as selected.
        public void onLongClick(Day day) {
            listAllShedules(day);
            addNewShedule();
        }
    };

    // DaysSurfaceView上的ItemChangedListener
    private DayItemChangedEvent mDayItemChangedEvent = new DayItemChangedEvent() {
        // The date array is ignored, and the title is rebuilt from LDate's current shown date.
        public void onChanged(int[] date) {
            showNowDateStringToHeadTitle();
        }
    };

    // 主界面日程界面元素点击监听器
    private AdapterView.OnItemClickListener mainSchedulesOnItemClickListener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                    Intent csaIntent = new Intent(MainAct.this, ScheduleAct.class);
                    // The tapped schedule is passed to ScheduleAct through its static field, not
                    // through the Intent extras.
                    ScheduleAct.schedule = mSchedulesAdapter.getItem(pos);
                    // TYPE_UPDATE opens an existing schedule; addNewShedule passes TYPE_CREATE to
                    // create one.
                    csaIntent.putExtra(ScheduleAct.TYPE_STRING, ScheduleAct.TYPE_UPDATE);
                    startActivityForResult(csaIntent, REQUEST_CODE_TEXT_SCHEDULE);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // 绑定UI元素和变量
        mMainTitleView = (MainTitleView) findViewById(R.id.MainTitleView);
        // Each cell is square, with the screen width minus 4dp split across 7 columns; if the
        // width is 1080 and dpToPx(4) returns 12, each cell is 1068/7 = 152 px, and integer
        // division drops the remainder.
        mDaysSurfaceView = (DaysSurfaceView) findViewById(R.id.DaysSurfaceView);
        mLvSchedules = (ListView) findViewById(R.id.ListViewMainSchedules);
        // 修改面板尺寸和布局样式
        mDaysSurfaceView.setItemSize(
                (Tools.screenSize[0] - Tools.dpToPx(4)) / 7,
                (Tools.screenSize[0] - Tools.dpToPx(4)) / 7);
        // 初始化中间日程界面ListView和Adapter
        mSchedulesAdapter = new ScheduleListAdapter(this, null);
        // The adapter starts with a null list and is filled later by GetSchedulesTask through
        // updateItems.
        mLvSchedules.setAdapter(mSchedulesAdapter);
        mLvSchedules.setFooterDividersEnabled(false);

        // 设置顶部今天和新建按钮的监听器
        mMainTitleView.setTodayButtonClickListener(todayButtonClickListener);
        mMainTitleView.setAddButtonClickListener(addButtonClickListener);
        // 设置DaysSurfaceView上的ItemListener
        mDaysSurfaceView.setDayItemClickEvent(mDayItemClickEvent);
        mDaysSurfaceView.setDayItemChangedEvent(mDayItemChangedEvent);
        // 设置主界面日程界面元素点击监听器
        mLvSchedules.setOnItemClickListener(mainSchedulesOnItemClickListener);

        // 注册AfterUpdateAlarmReceiver
        mAfterUpdateAlarmReceiver = new AfterUpdateAlarmReceiver();
        // This registration is paired with unregisterReceiver in onDestroy, so the two must stay
        // in matching lifecycle callbacks.
        registerReceiver(mAfterUpdateAlarmReceiver,
                new IntentFilter(AFTER_UPDATE_ALARM_RECEIVER));

        // 首先建立日程存储目录
        SdHelper.checkSdPath();

        // 显示今天
        mDaysSurfaceView.showToday(false);
        // 更新AlarmManager超时线程
        sendBroadcast(new Intent(AlarmUpdateReceiver.ACTION_NAME));
        // 隐藏响铃对话框
        sendBroadcast(new Intent(ScheduleAlarmAct.FINISH_RECEIVER));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mAfterUpdateAlarmReceiver);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity are forwarded to the day grid, which handles its own
        // gestures.
        if (mDaysSurfaceView != null) {
            mDaysSurfaceView.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TEXT_SCHEDULE:
                // Alarms are rescheduled only when ScheduleAct reports RESULT_OK; a cancelled edit
                // leaves them untouched.
                if (RESULT_OK == resultCode) {
                    // 更新AlarmManager超时线程
                    sendBroadcast(new Intent(AlarmUpdateReceiver.ACTION_NAME));
                }
                break;
        }
    }

    private void showNowDateStringToHeadTitle() {
        // The shown month is zero-based, so 1 is added; a shown date of {Y, 0} gives the title Y
        // plus year_str, then "1" plus month_str.
        mMainTitleView.setTitle(
                LDate.getShowDate()[0] + getString(R.string.year_str) +
                        (LDate.getShowDate()[1] + 1) + getString(R.string.month_str));
    }

    private void addNewShedule() {
        Intent csaIntent = new Intent(this, ScheduleAct.class);
        csaIntent.putExtra(ScheduleAct.TYPE_STRING, ScheduleAct.TYPE_CREATE);
        // With no selected day, the start time is today when today's view is shown, otherwise the
        // first day of the shown month.
        if (mDaysSurfaceView.getSelectedDay() == null) {
            if (LDate.isShowToday()) {
                csaIntent.putExtra(ScheduleAct.CREATE_INIT_TIME_STRING,
                        LDate.getTodayMilliseconds());
            } else {
                csaIntent.putExtra(ScheduleAct.CREATE_INIT_TIME_STRING,
                        LDate.getFirstDayMilliseconds());
            }
        } else {
            // The selected day's date is kept and the current hour and minute are applied; if the
            // day is stored at midnight and it is now 14:35, the new schedule starts at 14:35 on
            // that day, with seconds taken from the stored timestamp.
            Calendar sc = Calendar.getInstance();
            sc.setTimeInMillis(mDaysSurfaceView.getSelectedDay().mMilliseconds);
            Calendar nc = Calendar.getInstance();
            nc.setTimeInMillis(System.currentTimeMillis());
            sc.set(Calendar.HOUR_OF_DAY, nc.get(Calendar.HOUR_OF_DAY));
            sc.set(Calendar.MINUTE, nc.get(Calendar.MINUTE));
            csaIntent.putExtra(ScheduleAct.CREATE_INIT_TIME_STRING, sc.getTimeInMillis());
        }
        startActivityForResult(csaIntent, REQUEST_CODE_TEXT_SCHEDULE);
    }

    private void listAllShedules(Day day) {
        // A null day loads the whole shown month with two parameters, while a day loads just that
        // date with three; doInBackground branches on this count.
        if (day == null) {
            new GetSchedulesTask().execute(LDate.getShowDate()[0],
                    LDate.getShowDate()[1]);
        } else {
            new GetSchedulesTask().execute(day.mYear, day.mMonth, day.mDay);
        }
    }

    // 后台执行：查询日程列表
    class GetSchedulesTask extends AsyncTask<Integer, String, List<Schedule>> {

        /**
         * Only day starts at -1, while year and month default to 0 until params sets them.
         */
        private int year, month, day = -1;

        @Override
        protected List<Schedule> doInBackground(Integer... params) {
            DbHelper dbHelper = new DbHelper(MainAct.this);
            List<Schedule> ss;
            // Queries run off the UI thread, but every view change is posted through mHandler so
            // that it runs on the main thread.
            if (params.length == 2) {
                year = params[0];
                month = params[1];
                final List<Schedule> ss1 = dbHelper.getAllSchedules(year, month);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // updateItems returns the list position to scroll to after the items are
                        // replaced.
                        int pos = mSchedulesAdapter.updateItems(ss1);
                        mLvSchedules.setSelection(pos);
                    }
                });
            } else if (params.length == 3) {
                year = params[0];
                month = params[1];
                day = params[2];
                final List<Schedule> ss1 = dbHelper.getAllSchedules(year, month, day);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int pos = mSchedulesAdapter.updateItems(ss1);
                        mLvSchedules.setSelection(pos);
                    }
                });
            }
            // 首先将日程标记更新为false
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDaysSurfaceView.initDaySigned();
                }
            });
            // 然后检索全部
            ss = dbHelper.getAllSchedules(year, month);
            if (ss != null && ss.size() > 0) {
                for (int i = 0; i < ss.size(); i++) {
                    // poses is computed on the background thread and captured as a new final array
                    // on each iteration, so each posted runnable marks its own day.
                    final int[] poses = LDate.getDayPositionInShowMonth(
                            ss.get(i).getInDay());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDaysSurfaceView.setDaySigned(poses[0],
                                    poses[1], true);
                        }
                    });
                }
            }
            // The database is closed after all queries; the posted runnables only use lists that
            // were already fetched.
            dbHelper.close();
            return ss;
        }

        @Override
        protected void onPostExecute(List<Schedule> result) {
            super.onPostExecute(result);
        }
    }

    // 接收广播，更新日程列表
    class AfterUpdateAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 从数据库更新并显示当日或当月的日程列表
            listAllShedules(mDaysSurfaceView.getSelectedDay());
        }
    }
}
