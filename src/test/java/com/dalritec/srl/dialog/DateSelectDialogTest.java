/*
 * Checks DateSelectDialog's step buttons against its minimum time: a step that would go below the
 * minimum is undone as a whole, and OK reports whole minutes together with the formatted text.
 */
package com.dalritec.srl.dialog;

import static org.junit.Assert.assertEquals;

import com.dalritec.srl.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateSelectDialogTest {

    @Test
    public void aDownStepPastTheMinimumIsUndoneAndSecondsComeOutZero() {
        Calendar min = Calendar.getInstance();
        min.set(2026, Calendar.DECEMBER, 12, 10, 0, 0);
        min.set(Calendar.MILLISECOND, 0);
        // Init is 10:30:25.300. Hour down would give 09:30, under the 10:00 minimum, so it is
        // undone. Minute down then gives 10:29, and OK drops the 25.3 seconds, so the result is
        // min + 29 min.
        long init = min.getTimeInMillis() + 30 * 60000 + 25300;
        DateSelectDialog dlg = new DateSelectDialog(RuntimeEnvironment.getApplication(), init, min.getTimeInMillis());
        final long[] picked = new long[1];
        final String[] text = new String[1];
        dlg.setClickListener(new DateSelectDialog.ClickListener() {
            @Override
            public void onOk(long milliseconds, String calendar) {
                picked[0] = milliseconds;
                text[0] = calendar;
            }

            @Override
            public void onCancel() {
            }
        });
        dlg.findViewById(R.id.ButtonHourDown).performClick();
        dlg.findViewById(R.id.ButtonMinuteDown).performClick();
        dlg.findViewById(R.id.ButtonOk).performClick();
        assertEquals(min.getTimeInMillis() + 29 * 60000, picked[0]);
        assertEquals("2026-12-12  10:29", text[0]);
    }

    @Test
    public void aMonthStepUndoneAtAMonthEndKeepsTheDay() {
        Calendar min = Calendar.getInstance();
        // Init is the 31st at 10:00, with milliseconds zeroed so that it can match the reported
        // value exactly. Month down reaches February, before the minimum on the 15th of March, so
        // it is undone back to the 31st.
        min.set(2027, Calendar.MARCH, 15, 10, 0, 0);
        Calendar init = (Calendar) min.clone();
        init.set(Calendar.DAY_OF_MONTH, 31);
        init.set(Calendar.MILLISECOND, 0);
        DateSelectDialog dlg = new DateSelectDialog(RuntimeEnvironment.getApplication(), init.getTimeInMillis(), min.getTimeInMillis());
        final long[] picked = new long[1];
        dlg.setClickListener(new DateSelectDialog.ClickListener() {
            @Override
            public void onOk(long milliseconds, String calendar) {
                picked[0] = milliseconds;
            }

            @Override
            public void onCancel() {
            }
        });
        dlg.findViewById(R.id.ButtonMonthDown).performClick();
        dlg.findViewById(R.id.ButtonOk).performClick();
        assertEquals(init.getTimeInMillis(), picked[0]);
    }
}
