/*
 * Drives the date-setting screen through five wrong combinations of birth, wedding and death
 * dates. For each one it checks that saving is refused with that combination's own snackbar
 * message and that the screen stays open. Every case starts a fresh activity with no stored dates,
 * types the nine day, month and year fields, presses save and waits for the snackbar.
 */
package com.evveria.familytree.activity;

import static com.evveria.familytree.TestDb.NO_DATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evveria.familytree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateSettingTest {
    /**
     * Three fields per event, in day, month, year order. The values given to refusal map onto
     * these by index, so each call needs at least nine values.
     */
    private static final int[] FIELDS = {R.id.birthDay, R.id.birthMth, R.id.birthYer, R.id.weddiDay, R.id.weddiMth,
            R.id.weddiYer, R.id.deathDay, R.id.deathMth, R.id.deathYer};

    private static void refusal(int message, String... values) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateSetting.class).putExtra("NAME", "Ann")
                .putExtra("BIRTH_DATE", NO_DATE).putExtra("WEDDI_DATE", NO_DATE).putExtra("DEATH_DATE", NO_DATE)
                .putExtra("REQUEST_FOCUS", "birthDay");
        DateSetting activity = Robolectric.buildActivity(DateSetting.class, intent).setup().get();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
        activity.findViewById(R.id.btn_save).performClick();
        // A snackbar left by an earlier activity holds the shared SnackbarManager until it is dismissed.
        for (int i = 0; i < 50 && activity.findViewById(R.id.snackbar_text) == null; i++) {
            // Up to 50 steps of 100 ms, about five seconds of looper time, before the check below
            // fails on a missing snackbar view.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // A refused save keeps the screen open; a finishing activity would mean the dates were
        // accepted.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(message), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void wrongDatesAreRefusedWithTheirMessages() {
        refusal(R.string.birth_date_incomplete, "5", "", "1990", "", "", "", "", "", "");
        // 31 February 2001 does not exist, so the wedding date alone is refused even with no other
        // dates.
        refusal(R.string.invalid_weddi_date, "", "", "", "31", "2", "2001", "", "", "");
        // Death on 4 March 1990 is one day before birth on 5 March 1990.
        refusal(R.string.death_date_earlier_than_birth_date, "5", "3", "1990", "", "", "", "4", "3", "1990");
        refusal(R.string.weddi_date_earlier_than_birth_date, "5", "3", "1990", "4", "3", "1990", "", "", "");
        // With no birth date, only the wedding is compared with the death: 6 March comes after 5
        // March.
        refusal(R.string.weddi_date_later_than_death_date, "", "", "", "6", "3", "1990", "5", "3", "1990");
    }
}
