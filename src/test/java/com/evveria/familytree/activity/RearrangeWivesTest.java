/*
 * Robolectric tests for RearrangeWives. Setup gives Hal three wives, Ann, Bea and Cat, inserted
 * directly through the DAO, and opens the screen for him; the tests then simulate a drag and check
 * that only the save menu item stores the new order, which storedOrder reads back from the
 * database.
 */
package com.evveria.familytree.activity;

import static com.evveria.familytree.TestDb.add;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.family.model.Spouse;
import app.family.model.Wife;

import com.evveria.familytree.R;
import com.evveria.familytree.TestDb;
import com.evveria.familytree.data.AppDb;

import family.viewmodel.WifeViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RearrangeWivesTest {
    private Application app;
    private WifeViewModel wifeVm;
    private long hal;
    private RearrangeWives activity;

    @Before
    public void openDatabase() throws Exception {
        app = TestDb.open();
        wifeVm = new WifeViewModel(app);
        hal = add("Hal", "M");
        for (String name : new String[]{"Ann", "Bea", "Cat"}) {
            // loadWives runs before each insert, so the slot numbers come out 1, 2 and 3 for Ann,
            // Bea and Cat.
            AppDb.Companion.getDatabase(app).parameterDao().insertRelationship(new Spouse(add(name, "F"), hal, wifeVm.loadWives(hal).size() + 1));
        }
        activity = Robolectric.buildActivity(RearrangeWives.class, new Intent(app, RearrangeWives.class)
                .putExtra("ADD_TYPE", 2).putExtra("CONTACT_ID", hal)).setup().get();
    }

    @After
    public void closeDatabase() {
        TestDb.close();
    }

    private List<String> storedOrder() {
        List<String> names = new ArrayList<>();
        for (Wife wife : wifeVm.loadWives(hal)) {
            names.add(wife.getContactName());
        }
        return names;
    }

    /**
     * Every adapter position must have a bound holder, which holds for three rows that fit on
     * screen.
     */
    private List<String> shownOrder() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.contactName)).getText().toString());
        }
        return names;
    }

    /**
     * Takes the ItemTouchHelper attached as the list's first item decoration from its mCallback
     * field and checks that long-press drag is on. It then calls onMove as a drag of row 0 onto
     * row 1 would, without touch events.
     */
    private void dragFirstWifeDown() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        assertTrue(callback.isLongPressDragEnabled());
        callback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
    }

    @Test
    public void draggedWivesAreSavedInTheirNewOrder() {
        assertEquals(Arrays.asList("Ann", "Bea", "Cat"), shownOrder());
        dragFirstWifeDown();
        shadowOf(activity).clickMenuItem(R.id.contact_save);
        assertEquals(Arrays.asList("Bea", "Ann", "Cat"), storedOrder());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWithoutSavingKeepsTheOldOrderAndSaysSo() {
        dragFirstWifeDown();
        activity.onBackPressed();
        assertEquals(Arrays.asList("Ann", "Bea", "Cat"), storedOrder());
        assertEquals(activity.getString(R.string.wife_rearrangement_not_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
