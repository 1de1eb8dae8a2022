/*
 * Robolectric tests of the month grid in MainAct. Raw touches go to the activity's onTouchEvent at
 * pixel positions computed from the grid origin and cell size, while DaysSurfaceView's private
 * frame step, fields and render thread are reached by reflection. The tests check that horizontal
 * swipes change the month and vertical ones the year, with the title and schedule list following.
 * They also check that taps and long presses on a day list or create schedules, that days with
 * schedules are marked, and that the render thread stops with its surface. The shown month is kept
 * in LDate, which the helpers read back.
 */
package com.dalritec.srl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritec.srl.bean.Schedule;
import com.dalritec.srl.bean.view.DaysSurfaceView;
import com.dalritec.srl.util.DbHelper;
import com.dalritec.srl.util.LDate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    /**
     * Fixed at construction; every stored date and expected title is an offset from it.
     */
    private final Calendar now = Calendar.getInstance();
    private MainAct main;

    /**
     * As in the alarm tests, alarm value 0 keeps these rows out of the alarm queue.
     */
    private void store(String id, Calendar start) {
        Schedule s = new Schedule(id);
        s.mTitle = id;
        s.mAlarm = 0;
        s.setStartTimeByTimeInMillis(start.getTimeInMillis());
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.updateSchedule(s);
        db.close();
    }

    /**
     * Returns a shifted copy and leaves now untouched. Calendar.add clamps the day, so one month
     * on from the 31st of a month followed by a 30-day month lands on the 30th.
     */
    private Calendar on(int field, int amount) {
        Calendar c = (Calendar) now.clone();
        c.add(field, amount);
        return c;
    }

    private void start() throws Exception {
        main = Robolectric.buildActivity(MainAct.class).setup().get();
        Await.settle();
    }

    /**
     * Down and up share one down time and differ only in event time, so held is the press length
     * the app sees. The up position may differ from the down one to make a swipe.
     */
    private void touch(int x0, int y0, int x1, int y1, long held) throws Exception {
        long t = SystemClock.uptimeMillis();
        main.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        main.onTouchEvent(MotionEvent.obtain(t, t + held, MotionEvent.ACTION_UP, x1, y1, 0));
        Await.settle();
    }

    /** Touches the middle of a day's cell: the grid starts at (6, 100) with cells of 45 pixels. */
    private void touchDay(int day, long held) throws Exception {
        // The position is [row, column]. For cell {2, 3} the centre is x = 6 + 3*45 + 22 = 163 and
        // y = 100 + 2*45 + 22 = 212.
        int[] cell = LDate.getDayPositionInShowMonth(day);
        touch(6 + cell[1] * 45 + 22, 100 + cell[0] * 45 + 22, 6 + cell[1] * 45 + 22, 100 + cell[0] * 45 + 22, held);
    }

    /** Runs the render thread's frame steps, which Robolectric's surface never runs, until the slide ends. */
    private void swipe(int x0, int y0, int x1, int y1) throws Exception {
        // Each invoke advances the slide by one frame. The cap of 100 ends the loop if the slide
        // never stops, and the assertion then fails.
        touch(x0, y0, x1, y1, 100);
        DaysSurfaceView grid = (DaysSurfaceView) main.findViewById(R.id.DaysSurfaceView);
        Method frame = DaysSurfaceView.class.getDeclaredMethod("moveDaysInDraw");
        frame.setAccessible(true);
        for (int i = 0; i < 100 && grid.isRunning(); i++)
            frame.invoke(grid);
        assertFalse(grid.isRunning());
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.TextViewTitle)).getText().toString();
    }

    /**
     * The header text expected for a month; MONTH is 0-based, hence the + 1.
     */
    private static String title(Calendar c) {
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.ListViewMainSchedules);
    }

    /**
     * Days in the shown month; getShowDate holds the year and 0-based month in the form
     * Calendar.set takes them.
     */
    private int lastDay() {
        Calendar c = Calendar.getInstance();
        c.set(LDate.getShowDate()[0], LDate.getShowDate()[1], 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * A day of the current month other than today: the 1st, or the 2nd when today is the 1st.
     */
    private int other() {
        return now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
    }

    @Test
    public void swipesChangeMonthOrYearAndTodayComesBack() throws Exception {
        store("本月", now);
        store("下月", on(Calendar.MONTH, 1));
        start();
        // Right to left moves to the next month and left to right back. Bottom to top moves to the
        // next year and top to bottom to the previous one, so two downward swipes from next year
        // land on last year.
        swipe(150, 200, 50, 200);
        assertEquals(title(on(Calendar.MONTH, 1)), title());
        // The list holds only the shown month's schedules: one row next month, none a year back.
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("下月", ((Schedule) list().getAdapter().getItem(0)).mTitle);
        swipe(50, 200, 150, 200);
        assertEquals(title(now), title());
        swipe(150, 300, 150, 200);
        assertEquals(title(on(Calendar.YEAR, 1)), title());
        swipe(150, 200, 150, 300);
        swipe(150, 200, 150, 300);
        assertEquals(title(on(Calendar.YEAR, -1)), title());
        assertEquals(0, list().getAdapter().getCount());

        main.findViewById(R.id.ImageButtonToday).performClick();
        Await.settle();
        assertEquals(title(now), title());
        assertEquals("本月", ((Schedule) list().getAdapter().getItem(0)).mTitle);
    }

    @Test
    public void aTapListsThatDayAndASecondTapTheMonth() throws Exception {
        int today = now.get(Calendar.DAY_OF_MONTH);
        store("今天", now);
        // The offset stays within the month: on the 17th it is 1 - 17 = -16, landing on the 1st.
        store("另一天", on(Calendar.DAY_OF_MONTH, other() - today));
        start();
        // The first tap narrows the list to that day; a second tap on the same day widens it to
        // the whole month.
        touchDay(today, 50);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("今天", ((Schedule) list().getAdapter().getItem(0)).mTitle);
        touchDay(today, 50);
        assertEquals(2, list().getAdapter().getCount());

        // mSignedDays marks the cells of days that have schedules. Day 3 is the unmarked probe
        // unless it is today or other(), in which case day 4 is used; for example, today the 3rd
        // gives other() 1 and probe 4.
        Field field = DaysSurfaceView.class.getDeclaredField("mSignedDays");
        field.setAccessible(true);
        boolean[][] signed = (boolean[][]) field.get(main.findViewById(R.id.DaysSurfaceView));
        int[] a = LDate.getDayPositionInShowMonth(today);
        int[] b = LDate.getDayPositionInShowMonth(other());
        int[] none = LDate.getDayPositionInShowMonth(today == 3 || other() == 3 ? 4 : 3);
        assertTrue(signed[a[0]][a[1]]);
        assertTrue(signed[b[0]][b[1]]);
        assertFalse(signed[none[0]][none[1]]);
    }

    @Test
    public void aLongPressCreatesAScheduleOnThatDay() throws Exception {
        Calendar day = on(Calendar.DAY_OF_MONTH, other() - now.get(Calendar.DAY_OF_MONTH));
        store("另一天", day);
        start();
        // Held past the system long-press timeout, so it counts as a long press rather than a tap.
        touchDay(other(), ViewConfiguration.getLongPressTimeout() + 100);
        assertEquals(1, list().getAdapter().getCount());

        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScheduleAct.class.getName(), started.getComponent().getClassName());
        assertEquals(ScheduleAct.TYPE_CREATE, started.getIntExtra(ScheduleAct.TYPE_STRING, 0));
        // The create time must be the pressed day in the current month, at the current hour and
        // minute.
        Calendar init = Calendar.getInstance();
        init.setTimeInMillis(started.getLongExtra(ScheduleAct.CREATE_INIT_TIME_STRING, 0));
        Calendar clock = Calendar.getInstance();
        assertEquals(other(), init.get(Calendar.DAY_OF_MONTH));
        assertEquals(now.get(Calendar.MONTH), init.get(Calendar.MONTH));
        assertEquals(clock.get(Calendar.HOUR_OF_DAY), init.get(Calendar.HOUR_OF_DAY));
        assertEquals(clock.get(Calendar.MINUTE), init.get(Calendar.MINUTE));
    }

    @Test
    public void aTapReleasedBelowTheLastRowPicksTheDayInIt() throws Exception {
        start();
        // Moves forward one month at a time, at most 12 times, until the last day sits in row 5,
        // the sixth row.
        for (int i = 0; i < 12 && LDate.getDayPositionInShowMonth(lastDay())[0] < 5; i++)
            swipe(150, 200, 50, 200);
        int[] cell = LDate.getDayPositionInShowMonth(lastDay());
        assertEquals(5, cell[0]);
        // Pressed 2 px above the grid's bottom edge (100 + 6*45 = 370) and released 4 px below it.
        // A release outside the grid must still select the day in the last row.
        touch(6 + cell[1] * 45 + 22, 100 + 6 * 45 - 2, 6 + cell[1] * 45 + 22, 100 + 6 * 45 + 4, 50);
        DaysSurfaceView grid = (DaysSurfaceView) main.findViewById(R.id.DaysSurfaceView);
        assertEquals(lastDay(), grid.getSelectedDay().mDay);
    }

    @Test
    public void theRenderThreadHasEndedWhenItsSurfaceIsDestroyed() throws Exception {
        start();
        // The inner SurfaceView owns the render thread; surfaceCreated is called by hand to start
        // it.
        Field field = DaysSurfaceView.class.getDeclaredField("mDaysSurfaceView");
        field.setAccessible(true);
        SurfaceView surface = (SurfaceView) field.get(main.findViewById(R.id.DaysSurfaceView));
        ((SurfaceHolder.Callback) surface).surfaceCreated(surface.getHolder());
        Field thread = surface.getClass().getDeclaredField("mThread");
        thread.setAccessible(true);
        Thread render = (Thread) thread.get(surface);
        assertTrue(render.isAlive());
        ((SurfaceHolder.Callback) surface).surfaceDestroyed(surface.getHolder());
        assertFalse(render.isAlive());
    }
}
