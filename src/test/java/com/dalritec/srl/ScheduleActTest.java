/*
 * Robolectric tests of creating, editing and deleting a schedule in ScheduleAct, with each field
 * set through the dialog it opens. The latest dialog is found through ShadowDialog. ScheduleAct's
 * result is handed back to MainAct through receiveResult, and each check reads the current month
 * from the database again.
 */
package com.dalritec.srl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalritec.srl.bean.Schedule;
import com.dalritec.srl.util.DbHelper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActTest {

    /**
     * Rows of the current year and 0-based month, read fresh through a short-lived DbHelper.
     */
    private static List<Schedule> thisMonth() {
        Calendar now = Calendar.getInstance();
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        List<Schedule> all = db.getAllSchedules(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
        db.close();
        return all;
    }

    /**
     * Always id S1, left at the start time a new Schedule gets, so the row lands in this month's
     * list.
     */
    private static void store(String title) {
        Schedule s = new Schedule("S1");
        s.mTitle = title;
        s.mAlarm = 0;
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.updateSchedule(s);
        db.close();
    }

    private static void click(Activity act, int id) {
        act.findViewById(id).performClick();
    }

    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * Fills the latest dialog's text field, then confirms the dialog.
     */
    private static void type(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditTextContent)).setText(text);
        clickInDialog(R.id.ButtonOk);
    }

    private static void pick(int pos) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListViewAlarm);
        // performItemClick needs a row view, so one is built from the adapter for the position.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /**
     * Settles first so that MainAct's list has loaded before its first row is tapped.
     */
    private static ShadowActivity.IntentForResult tapFirstListedSchedule(MainAct main) throws Exception {
        Await.settle();
        ListView list = (ListView) main.findViewById(R.id.ListViewMainSchedules);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void addButtonCreatesAScheduleThatTheMonthListShows() throws Exception {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        Await.settle();
        click(main, R.id.ImageButtonAdd);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScheduleAct.class.getName(), started.intent.getComponent().getClassName());
        // The creation time MainAct passed; the saved start time is derived from it below.
        long init = started.intent.getLongExtra(ScheduleAct.CREATE_INIT_TIME_STRING, 0);
        ScheduleAct act = Robolectric.buildActivity(ScheduleAct.class, started.intent).setup().get();

        click(act, R.id.ButtonScheduleTitle);
        assertEquals("标题", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditTextContent)).getHint().toString());
        type("开会");
        click(act, R.id.ButtonScheduleStartTime);
        clickInDialog(R.id.ButtonMinuteUp);
        clickInDialog(R.id.ButtonOk);
        click(act, R.id.ButtonSchedulePlace);
        type("三楼");
        click(act, R.id.ButtonScheduleAlarm);
        // Alarm list position 3 is stored as alarm 3. Repeat list position 1 is stored as repeat 1
        // and labelled every 5 minutes.
        pick(3);
        click(act, R.id.ButtonScheduleRealarm);
        pick(1);
        assertEquals("每5分钟", ((Button) act.findViewById(R.id.ButtonScheduleRealarm)).getText().toString());
        click(act, R.id.ButtonScheduleInfo);
        type("带电脑");
        click(act, R.id.ImageButtonHeadSave);

        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        List<Schedule> stored = thisMonth();
        assertEquals(1, stored.size());
        Schedule s = stored.get(0);
        assertEquals("开会", s.mTitle);
        assertEquals("三楼", s.mPlace);
        assertEquals("带电脑", s.mInfo);
        assertEquals(3, s.mAlarm);
        assertEquals(1, s.mRealarm);
        // The saved start drops init's seconds and adds the single minute step: an init of
        // 10:30:25.300 gives 10:31:00.000.
        assertEquals(init - init % 60000 + 60000, s.getStartTimeMilliseconds());

        // The list in MainAct is reloaded only after the result reaches it through this call.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        Await.settle();
        ListView list = (ListView) main.findViewById(R.id.ListViewMainSchedules);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("开会", ((Schedule) list.getAdapter().getItem(0)).mTitle);
    }

    @Test
    public void anEmptyTitleOrBackStoresNothing() {
        Intent create = new Intent(RuntimeEnvironment.getApplication(), ScheduleAct.class)
                .putExtra(ScheduleAct.TYPE_STRING, ScheduleAct.TYPE_CREATE)
                .putExtra(ScheduleAct.CREATE_INIT_TIME_STRING, System.currentTimeMillis());
        ScheduleAct act = Robolectric.buildActivity(ScheduleAct.class, create).setup().get();
        // Saving without a title must show the toast tip after a second of looper time and keep
        // the activity open with nothing stored.
        click(act, R.id.ImageButtonHeadSave);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, act.findViewById(R.id.TextViewToastTip).getVisibility());
        assertFalse(act.isFinishing());
        assertEquals(0, thisMonth().size());

        click(act, R.id.ButtonSchedulePlace);
        type("三楼");
        // Back discards the place just entered: the result is cancelled and nothing is stored.
        click(act, R.id.ImageButtonHeadBack);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertEquals(0, thisMonth().size());
    }

    @Test
    public void aTappedScheduleIsEditedInItsOwnRow() throws Exception {
        store("开会");
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        ShadowActivity.IntentForResult started = tapFirstListedSchedule(main);
        // Tapping a listed schedule opens it in update mode, with the delete button visible.
        assertEquals(ScheduleAct.TYPE_UPDATE, started.intent.getIntExtra(ScheduleAct.TYPE_STRING, 0));
        ScheduleAct act = Robolectric.buildActivity(ScheduleAct.class, started.intent).setup().get();
        Button title = (Button) act.findViewById(R.id.ButtonScheduleTitle);
        assertEquals("开会", title.getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.ButtonScheduleDelete).getVisibility());

        title.performClick();
        type("改期");
        click(act, R.id.ImageButtonHeadSave);

        // Saving an edit rewrites the row with id S1 instead of adding a second row.
        List<Schedule> stored = thisMonth();
        assertEquals(1, stored.size());
        assertEquals("S1", stored.get(0).mId);
        assertEquals("改期", stored.get(0).mTitle);
    }

    @Test
    public void deleteAsksFirstThenRemovesTheRow() throws Exception {
        store("开会");
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        ScheduleAct act = Robolectric.buildActivity(ScheduleAct.class, tapFirstListedSchedule(main).intent)
                .setup().get();

        // The first delete is cancelled in the confirmation dialog, which must close and leave
        // both the row and the activity. The second delete is confirmed and must remove the row
        // and finish with RESULT_OK.
        click(act, R.id.ButtonScheduleDelete);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        clickInDialog(R.id.ButtonCancel);
        assertFalse(ask.isShowing());
        assertEquals(1, thisMonth().size());
        assertFalse(act.isFinishing());

        click(act, R.id.ButtonScheduleDelete);
        clickInDialog(R.id.ButtonOk);
        assertEquals(0, thisMonth().size());
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }
}
