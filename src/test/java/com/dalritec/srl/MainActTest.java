/*
 * Launches the app as the launcher would and checks its first screen. The title must show the
 * current month, and the list must hold only this month's schedule. There must be exactly one
 * today cell, lunar labels only on the shown month's days, the grid at its expected offset and the
 * cache folder on mounted external storage.
 */
package com.dalritec.srl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritec.srl.bean.Day;
import com.dalritec.srl.bean.Schedule;
import com.dalritec.srl.util.DbHelper;
import com.dalritec.srl.util.LDate;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    @Test
    public void startOpensTheCurrentMonthWithItsSchedules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SrlApplication);
        // Mounted so that the app can create its cache folder under the external storage root, as
        // checked at the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DbHelper db = new DbHelper(app);
        // S1 keeps the start time a new Schedule gets and must appear in this month's list. S2 is
        // moved back a month and must not appear.
        Schedule thisMonth = new Schedule("S1");
        thisMonth.mTitle = "开会";
        thisMonth.mAlarm = 0;
        db.updateSchedule(thisMonth);
        Schedule lastMonth = new Schedule("S2");
        lastMonth.mTitle = "上月";
        lastMonth.mAlarm = 0;
        lastMonth.mStartTime.add(Calendar.MONTH, -1);
        db.updateSchedule(lastMonth);
        db.close();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainAct.class.getName(), launch.getComponent().getClassName());
        MainAct main = Robolectric.buildActivity(MainAct.class, launch).setup().get();
        Await.settle();

        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) main.findViewById(R.id.TextViewTitle)).getText().toString());
        ListView list = (ListView) main.findViewById(R.id.ListViewMainSchedules);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("开会", ((Schedule) list.getAdapter().getItem(0)).mTitle);

        int todays = 0;
        for (Day[] week : LDate.getShowDays()) {
            for (Day day : week) {
                if (day.mIsTodayDay) {
                    todays++;
                    assertEquals(now.get(Calendar.DAY_OF_MONTH), day.mDay);
                }
                // Days of the shown month carry a lunar label; filler days from other months carry
                // an empty one.
                assertEquals(day.mEnabled, !day.mLunar.isEmpty());
            }
        }
        assertEquals(1, todays);

        // DaysSurfaceView measures touches from (6, 100): the grid surface starts there.
        int[] at = new int[2];
        main.findViewById(R.id.FrameLayoutSurfaceView).getLocationInWindow(at);
        assertEquals(6, at[0]);
        assertEquals(100, at[1]);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "appmaker/jjrl/.cache").isDirectory());
        assertFalse(main.isFinishing());
    }
}
