/*
 * Robolectric checks that the list adapters bind their rows from model objects and report taps to
 * their listeners, and that the touch callbacks reorder or remove items. Each adapter is put into
 * a RecyclerView set as the activity's content, so rows get laid out. Rows are looked up after
 * idling the main looper, and every callback appends to one shared list, so each test can assert
 * both the values and the order of the reports.
 */
package app.family.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.family.model.Contact;
import app.family.model.ContactAnniversary;
import app.family.model.ContactSelection;
import app.family.model.MainContact;
import app.family.model.Wife;
import app.touch.DragSwipeCallback;
import app.touch.SwipeOnlyCallback;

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
public class RowsAndGesturesTest {
    private AppCompatActivity activity;
    /**
     * Every listener report lands here in call order, mixing ids and strings.
     */
    private final List<Object> reported = new ArrayList<>();

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Setting the list as the content view lets it lay out its rows.
     */
    private RecyclerView shown(RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        return recyclerView;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView recyclerView, int position) {
        // Pending layout runs first, otherwise no holder would exist yet for the position.
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static View row(RecyclerView recyclerView, int position) {
        return holder(recyclerView, position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // The Robolectric shadow gives the resource id the drawable was built from, so the avatar
        // and icon choices can be compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Contact contact(long id, String name, String gender) {
        // All three dates are 0 and all flags "N".
        Contact contact = new Contact(name, gender, "", "", 0L, 0L, 0L, "N", "", 0, 0L, "", "N", "", "N", "N");
        contact.setId(id);
        return contact;
    }

    @Test
    public void anniversaryRowsShowDaysLeftAndReportTheirContact() {
        AnniversaryAdapter adapter = new AnniversaryAdapter(activity, reported::add);
        // The last argument is the days left, so 3 must use the plural string and 1 the singular.
        adapter.setItems(Arrays.asList(new ContactAnniversary(7, "Ann", "F", "", "N", 0L, 3),
                new ContactAnniversary(8, "Bob", "M", "", "N", 0L, 1)));
        RecyclerView rows = shown(adapter);

        assertEquals("Ann", text(row(rows, 0), R.id.contactName));
        assertEquals(activity.getString(R.string.anni_days, 3), text(row(rows, 0), R.id.dayLeft));
        assertEquals(activity.getString(R.string.anni_day, 1), text(row(rows, 1), R.id.dayLeft));
        // Gender F gives the female avatar and M the male one.
        assertEquals(R.drawable.av_female1, image(row(rows, 0), R.id.thumbnail));
        assertEquals(R.drawable.av_male1, image(row(rows, 1), R.id.thumbnail));
        row(rows, 1).findViewById(R.id.contactAnni).performClick();
        assertEquals(Arrays.asList(8L), reported);
    }

    @Test
    public void contactRowsShowTheirFlagsAndAStarTapReportsTheFlippedFavourite() {
        // Only the favourite listener records anything, joining the flag and the id into one
        // string.
        ContactAdapter adapter = new ContactAdapter(activity, (id, name, pic, wPic, contactId) -> { },
                (id, name, pic, wPic) -> { }, (favorite, id, name, pic, wPic) -> reported.add(favorite + id),
                (id, name, pic, wPic, showOption) -> { });
        // Ann is marked "Y" in the star flag and the last flag, so she gets the filled star and
        // the family tree icon, while Bob gets the plain ones.
        adapter.setContacts(Arrays.asList(new MainContact(1, "Ann", "F", "Y", "", "N", "", "N", "Y"),
                new MainContact(2, "Bob", "M", "N", "", "N", "", "N", "N")));
        RecyclerView rows = shown(adapter);

        assertEquals("Bob", text(row(rows, 1), R.id.contactName));
        assertEquals(R.drawable.ic_star, image(row(rows, 0), R.id.ivStar));
        assertEquals(R.drawable.ic_star_plain, image(row(rows, 1), R.id.ivStar));
        assertEquals(R.drawable.ic_wide_family_unit_family_tree, image(row(rows, 0), R.id.familyUnitOption));
        assertEquals(R.drawable.ic_wide_family_unit, image(row(rows, 1), R.id.familyUnitOption));
        assertEquals(R.drawable.av_male1, image(row(rows, 1), R.id.thumbnail));
        row(rows, 0).findViewById(R.id.ivStar).performClick();
        // Tapping Ann's filled star reports the flipped flag "N" with her id 1.
        assertEquals(Arrays.asList("N1"), reported);
    }

    @Test
    public void memberSelectionRowsShowNameAvatarAndRelationshipFlag() {
        MemberSelectionAdapter adapter = new MemberSelectionAdapter(activity, 1, () -> { }, reported::add);
        adapter.setAvailableContacts(Arrays.asList(new ContactSelection(1, "Ann", "F", "", "N", "N", "Y"),
                new ContactSelection(2, "Bob", "M", "", "N", "N", "N")));
        RecyclerView rows = shown(adapter);

        assertEquals("Ann", text(row(rows, 0), R.id.contactName));
        assertEquals(R.drawable.av_female1, image(row(rows, 0), R.id.thumbnail));
        assertEquals(R.drawable.av_male1, image(row(rows, 1), R.id.thumbnail));
        // The relationship flag follows the last field; "N" makes it INVISIBLE, keeping its space.
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.relationshipFlag).getVisibility());
        assertEquals(View.INVISIBLE, row(rows, 1).findViewById(R.id.relationshipFlag).getVisibility());
    }

    @Test
    public void aReusedMemberSelectionRowDropsTheMarkOfTheContactItShowedBefore() {
        MemberSelectionAdapter adapter = new MemberSelectionAdapter(activity, 10, () -> { }, id -> { });
        // Ann's selected field is "Y", so her row starts with the check icon showing.
        adapter.setAvailableContacts(Arrays.asList(new ContactSelection(1, "Ann", "F", "", "N", "Y", "N"),
                new ContactSelection(2, "Bob", "M", "", "N", "N", "N")));
        RecyclerView rows = shown(adapter);
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.selectedIcon).getVisibility());

        // A search narrows the list, and the rows are bound again with other contacts.
        adapter.setAvailableContacts(Arrays.asList(new ContactSelection(2, "Bob", "M", "", "N", "N", "N"),
                new ContactSelection(3, "Cid", "M", "", "N", "N", "N")));
        for (int i = 0; i < 2; i++) {
            // Both rebound rows must hide the icon, including the holder that showed Ann before.
            assertEquals(View.INVISIBLE, row(rows, i).findViewById(R.id.selectedIcon).getVisibility());
        }
        row(rows, 0).findViewById(R.id.thumbnail).performClick();
        // A thumbnail tap marks Bob, now at position 0, as selected.
        assertEquals("Y", adapter.getContacts().get(0).getSelected());
    }

    @Test
    public void familyUnitRowsShowTheChildAndReportNameAndTreeTaps() {
        // Name taps report the contact id, while tree taps report "tree" joined with the id.
        FamilyUnitAdapter.OnContactNameClickListener nameTaps = reported::add;
        FamilyUnitAdapter adapter = new FamilyUnitAdapter(activity, (id, view) -> { }, nameTaps,
                id -> reported.add("tree" + id), id -> { }, () -> { });
        adapter.setContacts(new ArrayList<>(Arrays.asList(contact(4, "Cid", "M"), contact(5, "Dee", "F"))));
        RecyclerView rows = shown(adapter);

        assertEquals("Dee", text(row(rows, 1), R.id.contactName));
        assertEquals(R.drawable.av_male1, image(row(rows, 0), R.id.thumbnail));
        assertEquals(R.drawable.av_female1, image(row(rows, 1), R.id.thumbnail));
        row(rows, 1).findViewById(R.id.contactName).performClick();
        row(rows, 0).findViewById(R.id.familyTreeBtn).performClick();
        // The reports follow the tap order: Dee's name first, then Cid's tree button.
        assertEquals(Arrays.asList(5L, "tree4"), reported);
    }

    @Test
    public void wifeRowsShowNameAndPlaceholderAndReportANameTap() {
        WifeRearrangeAdapter adapter = new WifeRearrangeAdapter(activity, reported::add, () -> { });
        adapter.setWives(new ArrayList<>(Arrays.asList(new Wife(1, "Eve", "", "N"), new Wife(2, "Fay", "", "N"))));
        RecyclerView rows = shown(adapter);

        assertEquals("Fay", text(row(rows, 1), R.id.contactName));
        assertEquals(R.drawable.av_female1, image(row(rows, 1), R.id.thumbnail));
        row(rows, 1).findViewById(R.id.contactName).performClick();
        assertEquals(Arrays.asList(2L), reported);
    }

    @Test
    public void aDragMovesAndASwipeRemovesAFamilyUnitChild() {
        FamilyUnitAdapter adapter = new FamilyUnitAdapter(activity, (id, view) -> { }, id -> { }, id -> { },
                reported::add, () -> reported.add("moved"));
        adapter.setContacts(new ArrayList<>(Arrays.asList(contact(1, "A", "M"), contact(2, "B", "F"), contact(3, "C", "M"))));
        RecyclerView rows = shown(adapter);
        DragSwipeCallback callback = new DragSwipeCallback(adapter);

        // The item moves to the target position and the others shift up, so moving 0 to 2 on 1, 2,
        // 3 gives 2, 3, 1, not a swap.
        assertTrue(callback.onMove(rows, holder(rows, 0), holder(rows, 2)));
        assertEquals(Arrays.asList(2L, 3L, 1L), Arrays.asList(adapter.getContactId(0), adapter.getContactId(1), adapter.getContactId(2)));
        // A swipe at position 1 removes id 3 and reports that id.
        callback.onSwiped(holder(rows, 1), ItemTouchHelper.START);
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(adapter.getContactId(0), adapter.getContactId(1)));
        // The move reports "moved" before the removal reports 3.
        assertEquals(Arrays.asList("moved", 3L), reported);
    }

    @Test
    public void wivesMoveByLongPressDragAndIgnoreASwipe() {
        WifeRearrangeAdapter adapter = new WifeRearrangeAdapter(activity, id -> { }, () -> reported.add("moved"));
        adapter.setWives(new ArrayList<>(Arrays.asList(new Wife(1, "Eve", "", "N"), new Wife(2, "Fay", "", "N"))));
        RecyclerView rows = shown(adapter);
        // Despite its name, this callback allows long-press drag and turns item swipes off.
        SwipeOnlyCallback callback = new SwipeOnlyCallback(adapter);

        assertTrue(callback.isLongPressDragEnabled());
        assertFalse(callback.isItemViewSwipeEnabled());
        // With two wives, moving position 1 to 0 gives the order 2, 1.
        assertTrue(callback.onMove(rows, holder(rows, 1), holder(rows, 0)));
        callback.onSwiped(holder(rows, 0), ItemTouchHelper.END);
        // Calling onSwiped directly still removes nothing, so the count stays 2.
        assertEquals(2, adapter.getItemCount());
        assertEquals(Arrays.asList(2L, 1L), Arrays.asList(adapter.getWifeId(0), adapter.getWifeId(1)));
        // Only the move is reported; the ignored swipe adds nothing.
        assertEquals(Arrays.asList("moved"), reported);
    }
}
