/*
 * Robolectric tests that drive the alarm path from start to finish. Schedules are written straight
 * to the database, then MainAct, broadcasts or the shadow AlarmManager trigger the app, and
 * Await.settle lets its background tasks and main-looper posts finish before each check. One alarm
 * is followed at a time through being queued, ringing as a notification plus ScheduleAlarmAct,
 * being marked as alarmed and handing over to the next schedule. Further tests check that the
 * queueing and ringing broadcasts stay open while their work runs, that the alarm screen closes
 * only by its button or the app's start, and that boot queues the alarm again.
 */
package com.dalritec.srl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritec.srl.bean.Schedule;
import com.dalritec.srl.receiver.AlarmOperationReceiver;
import com.dalritec.srl.receiver.AlarmUpdateReceiver;
import com.dalritec.srl.util.DbHelper;
import com.dalritec.srl.util.LNotification;
import com.dalritec.srl.util.Tools;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Captured once per test instance, so every start time in a test is an offset from the same
     * moment.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();

    /**
     * Writes one schedule through a short-lived DbHelper. The place is the title plus a suffix, so
     * place assertions follow from the title. The assertions below expect these alarm values: 0 is
     * never queued, 1 rings at the start, 2 five minutes before, 3 ten minutes before and 6 sixty
     * minutes before.
     */
    private Schedule store(String id, String title, long start, int alarm, boolean alarmed) {
        Schedule s = new Schedule(id);
        s.mTitle = title;
        s.mPlace = title + "室";
        s.setStartTimeByTimeInMillis(start);
        s.mAlarm = alarm;
        s.mAlarmed = alarmed;
        DbHelper db = new DbHelper(app);
        db.updateSchedule(s);
        db.close();
        return s;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theNearestComingScheduleWithAnAlarmIsQueuedThenRingsAndTheNextMovesUp() throws Exception {
        // S1 is the earliest but has no alarm, and S2 is already marked alarmed, so both must be
        // passed over in favour of S3.
        store("S1", "无提醒", now + 5 * 60000, 0, false);
        store("S2", "已提醒", now + 6 * 60000, 1, true);
        Schedule first = store("S3", "开会", now + 10 * 60000, 2, false);
        Schedule second = store("S4", "吃饭", now + 20 * 60000, 3, false);
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        Await.settle();

        // Only the nearest eligible schedule is queued, not one alarm per schedule.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm queued = alarms().peekNextScheduledAlarm();
        // The trigger is the start minus the lead: S3 starts at now + 10 min with a 5-minute lead,
        // so it fires at now + 5 min. The receiver's field keeps the start itself, not the
        // trigger.
        assertEquals(first.getStartTimeMilliseconds() - 5 * 60000, queued.triggerAtTime);
        assertEquals(first.getStartTimeMilliseconds(), AlarmUpdateReceiver.mNextAlarmMilliseconds);
        ListView list = (ListView) main.findViewById(R.id.ListViewMainSchedules);
        ListAdapter rows = list.getAdapter();
        // Every row's title is black except the one holding the next alarm, which gets the
        // highlight colour.
        for (int i = 0; i < rows.getCount(); i++) {
            TextView title = (TextView) rows.getView(i, null, list).findViewById(R.id.TextViewTitle);
            boolean next = "开会".equals(title.getText().toString());
            assertEquals(next ? 0xFFFF7A11 : Color.BLACK, title.getCurrentTextColor());
        }

        // Firing the queued alarm must post the notification, start the ring screen, mark S3
        // alarmed and queue the next schedule.
        alarms().fireAlarm(queued);
        Await.settle();
        Notification posted = shadowOf(notifications()).getNotification(8869);
        assertEquals("开会", shadowOf(posted).getContentTitle().toString());
        // The content text is the formatted start time, a space, then the place.
        assertEquals(Tools.calendarToString(app, first.mStartTime) + " 开会室",
                shadowOf(posted).getContentText().toString());
        assertEquals(MainAct.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // The ring screen is built from the very intent the app started, so its extras carry the
        // schedule to show.
        Intent ring = shadowOf(app).getNextStartedActivity();
        ScheduleAlarmAct screen = Robolectric.buildActivity(ScheduleAlarmAct.class, ring).setup().get();
        assertEquals("开会", ((TextView) screen.findViewById(R.id.TextViewTitle)).getText().toString());
        // The start-time line also notes the 5-minute lead.
        assertEquals(Tools.calendarToString(app, first.mStartTime) + " (提前5分钟)",
                ((TextView) screen.findViewById(R.id.TextViewStartTime)).getText().toString());
        assertEquals("开会室", ((TextView) screen.findViewById(R.id.TextViewPlace)).getText().toString());
        DbHelper db = new DbHelper(app);
        assertTrue(db.getScheduleByDate(first.getStartTimeMilliseconds()).mAlarmed);
        db.close();
        // With S3 marked alarmed, the next candidate is S4: it starts at now + 20 min with a
        // 10-minute lead, so it triggers at now + 10 min.
        assertEquals(second.getStartTimeMilliseconds(), AlarmUpdateReceiver.mNextAlarmMilliseconds);
        assertEquals(second.getStartTimeMilliseconds() - 10 * 60000,
                alarms().peekNextScheduledAlarm().triggerAtTime);

        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        Await.settle();
        // Once the last schedule with an alarm has rung, nothing is left: the field resets to 0
        // and no alarm stays queued.
        assertEquals(0, AlarmUpdateReceiver.mNextAlarmMilliseconds);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * A blocker task is queued on AsyncTask's serial executor ahead of each broadcast's work.
     * While it blocks, the test can see whether the broadcast is still open with its work unable
     * to run.
     */
    @Test
    public void theQueueingAndRingingBroadcastsStayOpenUntilTheirWorkIsDone() throws Exception {
        Schedule s = store("S1", "开会", now + 60000, 1, false);
        Intent ring = new Intent(AlarmOperationReceiver.ACTION_NAME)
                .putExtra("SCHEDULE_START_TIME", s.getStartTimeMilliseconds());
        // The same check runs for both receivers: the queueing broadcast, then a ring broadcast
        // keyed by the schedule's start time.
        for (Intent sent : new Intent[] {new Intent(AlarmUpdateReceiver.ACTION_NAME), ring}) {
            CountDownLatch busy = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            // The final receiver of the ordered broadcast runs only after the app's receiver lets
            // the broadcast end, so this flag shows when that happened.
            final boolean[] ended = new boolean[1];
            app.sendOrderedBroadcast(sent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ended[0] = true;
                }
            }, null, 0, null, null);
            // Idling the main looper delivers the broadcast. The final receiver must not have run
            // yet, because the receiver's work is still stuck behind the blocker.
            shadowOf(Looper.getMainLooper()).idle();
            boolean endedFirst = ended[0];
            busy.countDown();
            assertFalse(endedFirst);
            Await.settle();
            assertTrue(ended[0]);
            // Alarm value 1 has no lead, so the queued trigger equals the start time.
            assertEquals(s.getStartTimeMilliseconds(), alarms().peekNextScheduledAlarm().triggerAtTime);
        }
        DbHelper db = new DbHelper(app);
        assertTrue(db.getScheduleByDate(s.getStartTimeMilliseconds()).mAlarmed);
        db.close();
    }

    /**
     * Back must neither finish the screen nor cancel the notification. Only the close button does
     * both, and MainAct's start closes any ring screen still open.
     */
    @Test
    public void theAlarmScreenClosesOnlyByCloseOrTheAppsStart() throws Exception {
        Schedule s = store("S1", "开会", now + 60000, 1, false);
        Intent ring = new Intent(app, ScheduleAlarmAct.class)
                .putExtra("SCHEDULE_START_TIME", s.getStartTimeMilliseconds());
        LNotification.addNotification(app, s);
        ScheduleAlarmAct screen = Robolectric.buildActivity(ScheduleAlarmAct.class, ring).setup().get();

        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        assertEquals(1, shadowOf(notifications()).size());

        screen.findViewById(R.id.ButtonClose).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, shadowOf(notifications()).size());

        // A second ring screen left open must be finished once MainAct has started and its tasks
        // have settled.
        ActivityController<ScheduleAlarmAct> again = Robolectric.buildActivity(ScheduleAlarmAct.class, ring).setup();
        Robolectric.buildActivity(MainAct.class).setup();
        Await.settle();
        assertTrue(again.get().isFinishing());
    }

    /**
     * BOOT_COMPLETED queues stored alarms again. Here the schedule starts at now + 60 min with
     * alarm value 6, a 60-minute lead, so the trigger lands at now.
     */
    @Test
    public void bootQueuesTheAlarmAgain() throws Exception {
        Schedule s = store("S1", "开会", now + 60 * 60000, 6, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Await.settle();
        assertEquals(s.getStartTimeMilliseconds() - 60 * 60000, alarms().peekNextScheduledAlarm().triggerAtTime);
    }
}
