/*
 * Robolectric tests that open ViewContact for a contact id, with the edit and delete buttons shown
 * or hidden. They check the details card, the call and WhatsApp actions, permission handling and
 * the delete result the screen returns. Contacts and relations are written before start because
 * the card is read on creation, and each start builds a new activity, so one test can check
 * several contacts. The nested Contacts provider answers every query with a single row.
 */
package com.evveria.familytree.activity;

import static com.evveria.familytree.TestDb.NO_DATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.TitleMessageOkDialog;
import app.family.model.Contact;
import app.family.model.Spouse;

import com.evveria.familytree.R;
import com.evveria.familytree.TestDb;

import family.viewmodel.ContactViewModel;
import family.viewmodel.RelationViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ViewContactTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;
    private Application app;
    private RelationViewModel relationVm;
    private ViewContact activity;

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
     * Varies only name, gender, phone, birth and death dates and notes; wedding date is NO_DATE,
     * mother id 0 and there are no picture files.
     */
    private long add(String name, String gender, String phone, long birthDate, long deathDate, String notes) {
        return new ContactViewModel(app).addContact(new Contact(name, gender, phone, "", birthDate, NO_DATE, deathDate, "N", notes, 0, 0L, "", "N", "", "N", "N"));
    }

    private long add(String name, String gender) {
        return add(name, gender, "", NO_DATE, NO_DATE, "");
    }

    /**
     * Records id under mum at slot seq and returns id, so it can wrap an add call inline.
     */
    private long child(long mum, int seq, long id) {
        relationVm.addRelation(mum, seq, id);
        return id;
    }

    private void start(long contactId, boolean hideFab) {
        activity = Robolectric.buildActivity(ViewContact.class, new Intent(app, ViewContact.class)
                .putExtra("CONTACT_ID", contactId).putExtra("HIDE_FAB", hideFab)).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cardShowsTheRowsThatHaveData() {
        long mary = add("Mary", "F");
        relationVm.addSpouse(new Spouse(mary, add("Dan", "M"), 1));
        long john = child(mary, 1, add("John", "M", "+4412345", 0L, 40 * 365 * DAY + DAY, "Likes tea"));
        child(mary, 2, add("Tom", "M"));
        child(mary, 3, add("Sue", "F"));
        long wendy = add("Wendy", "F");
        relationVm.addSpouse(new Spouse(wendy, john, 1));
        relationVm.addSpouse(new Spouse(add("Wilma", "F"), john, 2));
        child(wendy, 1, add("Sam", "M"));
        child(wendy, 2, add("Dot", "F"));
        start(john, false);
        assertEquals(Arrays.asList("John", "Male", "+4412345", DateFormat.getDateInstance().format(new Date(0L)), "40*", "Likes tea",
                        "\u25FC Wendy\n\u25FC Wilma", "\u25FC Sam", "\u25FC Dot", "Mary", "Dan", "Tom", "Sue"),
                Arrays.asList(text(R.id.editName), text(R.id.editGender), text(R.id.editMobile), text(R.id.editBirthDate),
                        text(R.id.editShowAge), text(R.id.editNotes), text(R.id.editWife), text(R.id.editSon), text(R.id.editDau),
                        text(R.id.editMum), text(R.id.editDad), text(R.id.editBro), text(R.id.editSis)));
        assertEquals(Arrays.asList(true, false, false, true, false),
                Arrays.asList(shown(R.id.rowDeathDate), shown(R.id.rowWeddiDate), shown(R.id.rowAddress), shown(R.id.rowWife), shown(R.id.rowHubby)));
        // Wendy's card shows John as husband and the same children, and hides the empty mobile and
        // mother rows and the wife row.
        start(wendy, false);
        assertEquals(Arrays.asList("Female", "John", "Sam", "Dot"),
                Arrays.asList(text(R.id.editGender), text(R.id.editHubby), text(R.id.editSon), text(R.id.editDau)));
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(shown(R.id.rowMobile), shown(R.id.rowMum), shown(R.id.rowWife)));
    }

    @Test
    public void callButtonCallsOnceCallPermissionIsGranted() {
        start(add("John", "M", "+4412345", NO_DATE, NO_DATE, ""), false);
        activity.findViewById(R.id.telCall).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(request.requestedPermissions));
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_CALL, "tel:+4412345"), Arrays.asList(call.getAction(), call.getDataString()));
    }

    @Test
    public void whatsAppShowsOnlyWhenInstalledAndRefusedContactsShowTheNotice() {
        long john = add("John", "M", "+4412345", NO_DATE, NO_DATE, "");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        start(john, false);
        assertEquals(false, shown(R.id.whatsApp));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        start(john, false);
        assertEquals(true, shown(R.id.whatsApp));
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        start(john, false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof TitleMessageOkDialog);
        assertEquals(false, shown(R.id.whatsApp));
    }

    @Test
    public void editOpensAddEditContactAndIsHiddenFromTheAnniversaryList() {
        long john = add("John", "M");
        start(john, false);
        activity.findViewById(R.id.view_contact_edit_fab).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddEditContact.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(Arrays.asList(2, john), Arrays.asList(edit.intent.getIntExtra("ADD_TYPE", 0), edit.intent.getLongExtra("CONTACT_ID", 0)));
        start(john, true);
        assertEquals(Arrays.asList(false, false), Arrays.asList(shown(R.id.view_contact_edit_fab), shown(R.id.view_contact_delete_fab)));
    }

    @Test
    public void deleteAsksWarnsOfRelationsAndReturnsTheDeleteResult() {
        long lou = add("Lou", "M");
        start(lou, false);
        activity.findViewById(R.id.view_contact_delete_fab).performClick();
        assertEquals(activity.getString(R.string.are_you_sure_to_delete_contact), dialogMessage());
        long mary = add("Mary", "F");
        long tom = child(mary, 1, add("Tom", "M"));
        start(tom, false);
        activity.findViewById(R.id.view_contact_delete_fab).performClick();
        assertEquals(activity.getString(R.string.relationships_have_been_set), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(Activity.RESULT_OK, "deleteContact", tom, true, "Tom"),
                Arrays.asList(shadowOf(activity).getResultCode(), result.getStringExtra("DELETE_OR_EDIT"), result.getLongExtra("CONTACT_ID", -1L),
                        result.getBooleanExtra("REMOVE_RELATION", false), result.getStringExtra("CONTACT_NAME")));
    }

    /**
     * android.R.id.message is the message view of a standard AlertDialog.
     */
    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Stub provider for the contacts authority. onCreate returns true so the provider counts as
     * loaded, and all writes do nothing.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row has one value, so the caller's projection must have exactly one column;
            // MatrixCursor.addRow throws when the lengths differ.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"7"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
