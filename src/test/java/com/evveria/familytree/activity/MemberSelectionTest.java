/*
 * Robolectric tests that open MemberSelection with ADD_TYPE and CONTACT_ID extras over a fresh
 * TestDb database whose family links are built with RelationViewModel. They check which candidates
 * the adapter holds, how selection taps behave, and what saving writes and returns. start must run
 * first, because the list, listed, snackbar and tapThumbnail helpers all read the activity field
 * it sets.
 */
package com.evveria.familytree.activity;

import static com.evveria.familytree.TestDb.add;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.family.adapter.MemberSelectionAdapter;
import app.family.model.ContactSelection;
import app.family.model.Spouse;

import com.evveria.familytree.R;
import com.evveria.familytree.TestDb;

import family.viewmodel.MemberViewModel;
import family.viewmodel.RelationViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemberSelectionTest {
    private Application app;
    private RelationViewModel relationVm;
    private MemberSelection activity;

    @Before
    public void openDatabase() throws Exception {
        app = TestDb.open();
        relationVm = new RelationViewModel(app);
    }

    @After
    public void closeDatabase() {
        TestDb.close();
    }

    /**
     * Idling after setup lets the candidate list load before the test reads it.
     */
    private void start(int addType, long contactId) {
        Intent intent = new Intent(app, MemberSelection.class).putExtra("ADD_TYPE", addType).putExtra("CONTACT_ID", contactId);
        activity = Robolectric.buildActivity(MemberSelection.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Reads the adapter's contact list rather than the attached views, so off-screen candidates
     * count and only filtering applied to the adapter shows up.
     */
    private List<String> listed() {
        List<String> names = new ArrayList<>();
        for (ContactSelection c : ((MemberSelectionAdapter) list().getAdapter()).getContacts()) {
            names.add(c.getName());
        }
        return names;
    }

    /**
     * The snackbar can appear after a delay, so this advances the main looper clock 100 ms at a
     * time, at most 50 times (5 seconds). If the text view is still absent, the cast call throws a
     * NullPointerException.
     */
    private String snackbar() {
        for (int i = 0; i < 50 && activity.findViewById(R.id.snackbar_text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private void tapThumbnail(int position) {
        list().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail).performClick();
    }

    @Test
    public void husbandCandidatesLeaveOutSonsBrothersAndFather() {
        long gran = add("Gran", "F");
        relationVm.addSpouse(new Spouse(gran, add("Fred", "M"), 1));
        long mary = add("Mary", "F");
        relationVm.addRelation(gran, 1, mary);
        relationVm.addRelation(gran, 2, add("Bob", "M"));
        relationVm.addRelation(mary, 1, add("Tom", "M"));
        add("John", "M");
        add("Kate", "F");
        start(11, mary);
        assertEquals(Arrays.asList("John"), listed());
    }

    @Test
    public void childCandidatesAreFilteredByName() {
        long mary = add("Mary", "F");
        add("Tom", "M");
        add("Ann", "F");
        add("Tomas", "M");
        start(10, mary);
        Toolbar toolbar = activity.findViewById(R.id.activityToolBar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_contact).getActionView()).setQuery("tom", false);
        // The case-insensitive query "tom" must keep both Tom and Tomas and drop Ann.
        assertEquals(Arrays.asList("Tom", "Tomas"), listed());
    }

    @Test
    public void secondMotherPickIsRefused() {
        long tom = add("Tom", "M");
        add("Ann", "F");
        add("Mary", "F");
        start(8, tom);
        tapThumbnail(0);
        tapThumbnail(1);
        List<String> selected = new ArrayList<>();
        for (ContactSelection c : ((MemberSelectionAdapter) list().getAdapter()).getContacts()) {
            selected.add(c.getSelected());
        }
        assertEquals(Arrays.asList("Y", "N"), selected);
        assertEquals(activity.getString(R.string.can_only_select_one_contact), snackbar());
    }

    @Test
    public void pickedWifeIsStoredAndReturned() {
        long john = add("John", "M");
        relationVm.addSpouse(new Spouse(add("Mary", "F"), john, 1));
        long sue = add("Sue", "F");
        start(9, john);
        tapThumbnail(0);
        activity.findViewById(R.id.save_member_selection).performClick();
        assertEquals(Arrays.asList(john), new MemberViewModel(app).loadDadIds(sue));
        assertEquals(Arrays.asList(sue), new MemberViewModel(app).loadWifeIds(john).subList(1, 2));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(sue, 2L), Arrays.asList(result.getLongExtra("MUM_ID", 0), (long) result.getIntExtra("WIFE_CYCLE_NUM", 0)));
    }
}
