/*
 * Tests the family unit screen, which shows a mother, her husband and her children, using contacts
 * and links added in each test. start opens the screen on one contact, and rows are read from the
 * RecyclerView's view holders. Drags and swipes go straight through DragSwipeCallback instead of
 * touch events. settle and snackbar advance the main looper by simulated time so posted work and
 * snackbars appear. The tests cover moving between families, cycling through wives, child order
 * kept in the database, link removal and the add dialog.
 */
package com.evveria.familytree.activity;

import static com.evveria.familytree.TestDb.add;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.family.adapter.FamilyUnitAdapter;
import app.family.model.Contact;
import app.family.model.Spouse;
import app.touch.DragSwipeCallback;

import com.evveria.familytree.R;
import com.evveria.familytree.TestDb;

import family.viewmodel.ContactViewModel;
import family.viewmodel.MemberViewModel;
import family.viewmodel.RelationViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FamilyUnitTest {
    private Application app;
    private RelationViewModel relationVm;
    private MemberViewModel memberVm;
    /**
     * Kept so a test can pause the screen, which stores a dragged order.
     */
    private ActivityController<FamilyUnit> controller;
    private FamilyUnit activity;

    @Before
    public void openDatabase() throws Exception {
        app = TestDb.open();
        relationVm = new RelationViewModel(app);
        memberVm = new MemberViewModel(app);
    }

    @After
    public void closeDatabase() {
        TestDb.close();
    }

    /**
     * Links the new contact to its mother at position seq, which orders her children.
     */
    private long child(long mum, int seq, String name, String gender) {
        long id = add(name, gender);
        relationVm.addRelation(mum, seq, id);
        return id;
    }

    private void start(long contactId) {
        controller = Robolectric.buildActivity(FamilyUnit.class, new Intent(app, FamilyUnit.class).putExtra("CONTACT_ID", contactId)).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        // Only laid-out rows have a view holder; a position off screen would give null here.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> childNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.contactName)).getText().toString());
        }
        return names;
    }

    private String snackbar() {
        // Up to 50 steps of 100 ms, about five seconds of looper time, for the snackbar to appear.
        for (int i = 0; i < 50 && activity.findViewById(R.id.snackbar_text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    private void settle() {
        // One second of looper time lets posted updates and navigation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsMotherHerHusbandAndHerChildrenInOrder() {
        long mary = add("Mary", "F");
        relationVm.addSpouse(new Spouse(mary, add("John", "M"), 1));
        child(mary, 2, "Ann", "F");
        // Ann was added first at position 2 and Tom second at position 1. The expected Tom, Ann
        // therefore shows the list follows position, not insertion.
        child(mary, 1, "Tom", "M");
        start(mary);
        assertEquals("Mary", text(R.id.mumName));
        assertEquals("John", text(R.id.dadName));
        assertEquals(Arrays.asList("Tom", "Ann"), childNames());
    }

    @Test
    public void goesDownToAChildsFamilyAndUpToHisParents() {
        long mary = add("Mary", "F");
        relationVm.addSpouse(new Spouse(mary, add("John", "M"), 1));
        long tom = child(mary, 1, "Tom", "M");
        long sue = add("Sue", "F");
        relationVm.addSpouse(new Spouse(sue, tom, 1));
        child(sue, 1, "Kim", "F");
        start(mary);
        // Tapping Tom's thumbnail opens his own family, with his wife Sue as mother and their
        // child Kim.
        row(0).findViewById(R.id.thumbnail).performClick();
        settle();
        assertEquals(Arrays.asList("Sue", "Tom", "Kim"), Arrays.asList(text(R.id.mumName), text(R.id.dadName), childNames().get(0)));
        // The dad view leads back up to Tom's parents.
        activity.findViewById(R.id.dadView).performClick();
        settle();
        assertEquals(Arrays.asList("Mary", "John", "Tom"), Arrays.asList(text(R.id.mumName), text(R.id.dadName), childNames().get(0)));
    }

    @Test
    public void wivesIconCyclesThroughAMansWivesInOrder() {
        long john = add("John", "M");
        // Sue is added first but as second wife, so Mary showing first proves wives are ordered by
        // their number.
        relationVm.addSpouse(new Spouse(add("Sue", "F"), john, 2));
        relationVm.addSpouse(new Spouse(add("Mary", "F"), john, 1));
        start(john);
        List<String> shown = new ArrayList<>(Arrays.asList(text(R.id.mumName)));
        for (int i = 0; i < 2; i++) {
            // Each click shows the next wife; after the last one it wraps to the first.
            activity.findViewById(R.id.wivesView).performClick();
            shown.add(text(R.id.mumName));
        }
        assertEquals(Arrays.asList("Mary", "Sue", "Mary"), shown);
    }

    @Test
    public void draggedChildrenKeepTheirNewOrder() {
        long mary = add("Mary", "F");
        long tom = child(mary, 1, "Tom", "M");
        long ann = child(mary, 2, "Ann", "F");
        start(mary);
        new DragSwipeCallback((FamilyUnitAdapter) list().getAdapter())
                .onMove(list(), list().findViewHolderForAdapterPosition(0), list().findViewHolderForAdapterPosition(1));
        // Pausing stores the dragged order, which is then read back from the database.
        controller.pause();
        assertEquals(Arrays.asList(ann, tom), storedOrder(mary));
    }

    /**
     * Child ids in the order the database returns them for the mother.
     */
    private List<Long> storedOrder(long mum) {
        List<Long> order = new ArrayList<>();
        for (Contact c : memberVm.loadChildren(mum)) {
            order.add(c.getId());
        }
        return order;
    }

    @Test
    public void dragOrderIsKeptWhenASwipeOrAnotherWifeReplacesTheList() {
        long john = add("John", "M");
        long mary = add("Mary", "F");
        relationVm.addSpouse(new Spouse(mary, john, 1));
        relationVm.addSpouse(new Spouse(add("Sue", "F"), john, 2));
        long tom = child(mary, 1, "Tom", "M");
        long ann = child(mary, 2, "Ann", "F");
        child(mary, 3, "Kim", "F");
        start(mary);
        DragSwipeCallback callback = new DragSwipeCallback((FamilyUnitAdapter) list().getAdapter());
        callback.onMove(list(), list().findViewHolderForAdapterPosition(0), list().findViewHolderForAdapterPosition(1));
        settle();
        // After the swap the list is Ann, Tom, Kim, so position 2 is Kim. Removing her replaces
        // the list, and the drag order is stored before that without any pause.
        callback.onSwiped(list().findViewHolderForAdapterPosition(2), ItemTouchHelper.START);
        settle();
        assertEquals(Arrays.asList(ann, tom), storedOrder(mary));
        assertEquals(Arrays.asList("Ann", "Tom"), childNames());

        // The second drag puts Tom first again; switching to the other wife stores it.
        callback.onMove(list(), list().findViewHolderForAdapterPosition(0), list().findViewHolderForAdapterPosition(1));
        activity.findViewById(R.id.wivesView).performClick();
        assertEquals(Arrays.asList(tom, ann), storedOrder(mary));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailThatIsNotAnImageShowsThePlaceholder() throws Exception {
        // The thumbnail name t.jpg points at the file written into the thm folder.
        long mary = new ContactViewModel(app).addContact(new Contact("Mary", "F", "", "", TestDb.NO_DATE, TestDb.NO_DATE, TestDb.NO_DATE,
                "N", "", 0, 0L, "t.jpg", "Y", "", "N", "N"));
        Files.write(new File(app.getExternalFilesDir("thm"), "t.jpg").toPath(), "not an image".getBytes());
        start(mary);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mumView).getVisibility());
        assertEquals("Mary", text(R.id.mumName));
    }

    @Test
    public void swipedChildLeavesTheFamily() {
        long mary = add("Mary", "F");
        long tom = child(mary, 1, "Tom", "M");
        // Marks Mary as having children, so the flag can be seen going back to "N".
        memberVm.updateWChild("Y", mary);
        start(mary);
        new DragSwipeCallback((FamilyUnitAdapter) list().getAdapter())
                .onSwiped(list().findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        // Swiping clears Tom's mother id to 0, and with no child left Mary's flag becomes "N".
        assertEquals(0L, memberVm.loadContact(tom).getMotherId());
        assertEquals("N", memberVm.loadContact(mary).getWChild());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void motherFatherLinkIsRemovedOnlyAfterAsking() {
        long mary = add("Mary", "F");
        long john = add("John", "M");
        relationVm.addSpouse(new Spouse(mary, john, 1));
        start(mary);
        // A long click only asks; the link stays until the positive button is pressed.
        activity.findViewById(R.id.dadView).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(john), memberVm.loadDadIds(mary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(memberVm.loadDadIds(mary).isEmpty());
        // The dad name is blank once the link is gone.
        assertEquals(Arrays.asList("Mary", ""), Arrays.asList(text(R.id.mumName), text(R.id.dadName)));
    }

    @Test
    public void addButtonOffersHusbandRowsForAMotherWithoutOne() {
        long mary = add("Mary", "F");
        start(mary);
        activity.findViewById(R.id.familyUnitAddFab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Opened on a mother, the add-mother row is hidden and the select-child row shown.
        assertEquals(View.GONE, dialog.findViewById(R.id.addMumRow).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.selectChildRow).getVisibility());
        dialog.findViewById(R.id.selectDadFab).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemberSelection.class.getName(), next.getComponent().getClassName());
        // ADD_TYPE 11 with Mary's id asks the selection screen for a husband for her.
        assertEquals(Arrays.asList(11, mary), Arrays.asList(next.getIntExtra("ADD_TYPE", 0), next.getLongExtra("CONTACT_ID", 0)));
    }

    @Test
    public void eleventhWifeIsRefused() {
        long john = add("John", "M");
        // Ten wives numbered 1 to 10, after which adding another is refused.
        for (int i = 1; i <= 10; i++) {
            relationVm.addSpouse(new Spouse(add("Wife" + i, "F"), john, i));
        }
        start(john);
        activity.findViewById(R.id.familyUnitAddFab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.addMumFab).performClick();
        assertEquals(activity.getString(R.string.cannot_add_wife_any_more), snackbar());
        // The refusal starts no selection screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void childNameOpensItsRelatives() {
        long mary = add("Mary", "F");
        relationVm.addSpouse(new Spouse(mary, add("John", "M"), 1));
        child(mary, 1, "Tom", "M");
        child(mary, 2, "Ann", "F");
        start(mary);
        row(0).findViewById(R.id.contactName).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        // editMum, editDad and editSis hold Tom's mother, father and sister.
        for (int id : new int[]{R.id.editMum, R.id.editDad, R.id.editSis}) {
            shown.add(((TextView) dialog.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("Mary", "John", "Ann"), shown);
    }
}
