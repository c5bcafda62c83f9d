/*
 * Robolectric checks on three prompt dialogs shown over a plain activity. The like and rate
 * dialogs must pass the tapped button id to their listener, close, and store a launch-start time
 * in shared preferences. The title and message dialog must show its two texts and close on OK.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evveria.familytree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromptDialogsTest {
    private AppCompatActivity activity;
    /**
     * Collects every button id the listeners receive, in order.
     */
    private final List<Integer> picks = new ArrayList<>();

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private long launchStart() {
        // Reads the stored launch-start time, with 0 when nothing has been written.
        return activity.getSharedPreferences("com.evveria.familytree.shared_pref", Context.MODE_PRIVATE)
                .getLong("prefDateMilliLaunchStart", 0L);
    }

    @Test
    public void likeAppHandsThePickOverAndStampsTheLaunchStart() {
        LikeAppDialog dialog = new LikeAppDialog(activity, picks::add);
        dialog.show();
        dialog.findViewById(R.id.likeYes).performClick();
        // Idling the main looper runs any work the click posted before the dialog state and
        // preferences are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(R.id.likeYes), picks);
        assertFalse(dialog.isShowing());
        // Any positive value passes, since only the presence of a stamp is checked, not its time.
        assertTrue(launchStart() > 0);
    }

    @Test
    public void rateAppHandsThePickOverAndStampsTheLaunchStart() {
        RateAppDialog dialog = new RateAppDialog(activity, picks::add);
        dialog.show();
        dialog.findViewById(R.id.rateLater).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(R.id.rateLater), picks);
        assertFalse(dialog.isShowing());
        assertTrue(launchStart() > 0);
    }

    @Test
    public void titleMessageShowsItsTextsAndOkClosesIt() {
        TitleMessageDialog dialog = new TitleMessageDialog(activity, "Reminder", "Back up your tree");
        dialog.show();

        assertEquals("Reminder", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Back up your tree", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        // The OK tap must close the dialog without idling the looper.
        assertFalse(dialog.isShowing());
    }
}
