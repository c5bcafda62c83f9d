/*
 * Drives AddEditContact under Robolectric for each ADD_TYPE: 1 creates a contact, 2 edits the
 * contact given by CONTACT_ID, and 3 to 6 create a mother, wife, child or husband linked to that
 * contact. Each test fills the form by view id and saves through the menu. It then checks both the
 * result intent and what ContactViewModel reads back. Date and picture edits build DateSetting or
 * CreateCroppedImage from the captured intent and hand their result back with receiveResult.
 */
package com.evveria.familytree.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.evveria.familytree.TestDb.NO_DATE;
import static com.evveria.familytree.TestDb.add;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.widget.EditText;
import android.widget.TextView;

import app.family.model.Contact;

import com.evveria.familytree.R;
import com.evveria.familytree.TestDb;

import family.viewmodel.ContactViewModel;
import family.viewmodel.FavoritesViewModel;
import family.viewmodel.MemberViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AddEditContactTest {
    private Application app;
    /**
     * Reads and writes contacts directly, apart from the activity, to seed data and to check what
     * the activity stored.
     */
    private ContactViewModel vm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        vm = new ContactViewModel(app);
    }

    @After
    public void tearDown() {
        TestDb.close();
    }

    private AddEditContact start(int addType, long contactId) {
        Intent intent = new Intent(app, AddEditContact.class).putExtra("ADD_TYPE", addType);
        // Every type except 1 needs the contact being edited or the relative to link to; for type
        // 1 contactId is ignored.
        if (addType != 1) {
            intent.putExtra("CONTACT_ID", contactId);
        }
        return Robolectric.buildActivity(AddEditContact.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent save(AddEditContact activity, String name) {
        type(activity, R.id.textName, name);
        shadowOf(activity).clickMenuItem(R.id.contact_save);
        // This is the intent the activity last set as its result.
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void newContactIsAddedWithItsDetails() {
        AddEditContact activity = start(1, 0);
        activity.findViewById(R.id.radioFemale).performClick();
        type(activity, R.id.textMobile, "0123");
        type(activity, R.id.textAddress, "1 Road");
        activity.findViewById(R.id.cbxFavorite).performClick();
        type(activity, R.id.textNotes, "Aunt");
        Intent result = save(activity, " Ann ");

        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(result.getBooleanExtra("IS_DATE_CHANGED", true));
        // Compared with TestDb.add's contact, the expected contact differs in gender, mobile,
        // address, the "Y" from the favourite click, and notes. The padded " Ann " must be stored
        // trimmed. No date was touched, so IS_DATE_CHANGED is false.
        assertEquals(new Contact("Ann", "F", "0123", "1 Road", NO_DATE, NO_DATE, NO_DATE, "Y", "Aunt", 0, 0L, "", "N", "", "N", "N"),
                vm.loadContact(result.getLongExtra("NEW_CONTACT_ID", 0)));
    }

    @Test
    public void emptyNameIsRefusedAndNothingIsSaved() {
        AddEditContact activity = start(1, 0);
        type(activity, R.id.textMobile, "0123");
        // A name of only spaces counts as empty, so saving is refused and the activity stays open.
        save(activity, "  ");
        // A snackbar left by an earlier activity holds the shared SnackbarManager until it is dismissed.
        for (int i = 0; i < 50 && activity.findViewById(R.id.snackbar_text) == null; i++) {
            // Idles the main looper up to 50 times for 100 ms, five seconds in all, until the
            // snackbar's text view appears.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }

        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.add_edit_name_required),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // A count of zero shows that the typed mobile number alone did not create a contact.
        assertEquals(0, new FavoritesViewModel(app).countAll());
    }

    @Test
    public void editIsStoredAndReported() {
        long id = add("Ann", "F");
        AddEditContact activity = start(2, id);
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.textName)).getText().toString());
        type(activity, R.id.textAddress, "2 Lane");
        Intent result = save(activity, "Anne");

        assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra("IS_DATA_CHANGED", false));
        assertEquals("Anne", result.getStringExtra("CONTACT_NAME"));
        // W_PIC stays "N" and IS_PIC_EDITED stays false because only text fields changed.
        assertEquals("N", result.getStringExtra("W_PIC"));
        assertFalse(result.getBooleanExtra("IS_PIC_EDITED", true));
        assertEquals("2 Lane", vm.loadContact(id).getAddress());
        assertEquals("Anne", vm.loadContact(id).getName());
    }

    @Test
    public void leavingAnEditUnsavedReportsTheDroppedChange() {
        long id = add("Ann", "F");
        AddEditContact activity = start(2, id);
        type(activity, R.id.textName, "Anne");
        // Going back with unsaved typing cancels, yet the result still flags the changed data, and
        // the database keeps the old name.
        activity.onBackPressed();

        assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("IS_DATA_CHANGED", false));
        assertEquals("Ann", vm.loadContact(id).getName());
    }

    @Test
    public void newMotherWifeChildAndHusbandAreLinked() {
        long tom = add("Tom", "M");
        // Type 3 on Tom creates his mother. She becomes Tom's motherId, gets gender "F" without a
        // radio click, and her WChild becomes "Y".
        long mary = save(start(3, tom), "Mary").getLongExtra("CONTACT_ID", 0);
        assertEquals(mary, vm.loadContact(tom).getMotherId());
        assertEquals("F", vm.loadContact(mary).getGender());
        assertEquals("Y", vm.loadContact(mary).getWChild());

        Intent childResult = save(start(5, mary), "Kid");
        assertEquals("Kid added to the family unit.", childResult.getStringExtra("WHAT_ADDED"));
        // Tom is already Mary's child, so Kid comes second in the list and gets childSeq 2.
        Contact kid = new MemberViewModel(app).loadChildren(mary).get(1);
        assertEquals("Kid", kid.getName());
        assertEquals(2, kid.getChildSeq());

        long bob = save(start(6, mary), "Bob").getLongExtra("CONTACT_ID", 0);
        assertEquals(Arrays.asList(bob), vm.loadHusbandIds(mary));
        assertEquals("M", vm.loadContact(bob).getGender());

        long sue = save(start(4, bob), "Sue").getLongExtra("CONTACT_ID", 0);
        // Type 4 on Bob adds a second wife. The list holds Mary first, linked when Bob was created
        // as her husband, then Sue.
        assertEquals(Arrays.asList(mary, sue), vm.loadWifeIds(bob));
        assertEquals("F", vm.loadContact(sue).getGender());
    }

    @Test
    public void datesAreSetAndClearedThroughDateSetting() {
        // GregorianCalendar months start at 0, so (1990, 2, 5) is 5 March 1990, which DateSetting
        // shows as day 5, month 3.
        long birth = new GregorianCalendar(1990, 2, 5).getTimeInMillis();
        // The birth value fills the wedding position too, so the test has a wedding date to clear.
        long id = vm.addContact(new Contact("Ann", "F", "", "", birth, birth, NO_DATE, "N", "", 0, 0L, "", "N", "", "N", "N"));
        AddEditContact activity = start(2, id);
        activity.findViewById(R.id.textDeathDate).performClick();
        Intent dateIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("deathDay", dateIntent.getStringExtra("REQUEST_FOCUS"));

        DateSetting dates = Robolectric.buildActivity(DateSetting.class, dateIntent).setup().get();
        assertEquals("5", ((EditText) dates.findViewById(R.id.birthDay)).getText().toString());
        assertEquals("3", ((EditText) dates.findViewById(R.id.birthMth)).getText().toString());
        assertEquals("1990", ((EditText) dates.findViewById(R.id.birthYer)).getText().toString());
        // Emptying all three wedding fields clears that date, which is stored afterwards as
        // NO_DATE.
        type(dates, R.id.weddiDay, "");
        type(dates, R.id.weddiMth, "");
        type(dates, R.id.weddiYer, "");
        type(dates, R.id.deathDay, "1");
        type(dates, R.id.deathMth, "1");
        type(dates, R.id.deathYer, "2050");
        dates.findViewById(R.id.btn_save).performClick();
        assertEquals(RESULT_OK, shadowOf(dates).getResultCode());

        // Handing DateSetting's result back is what brings the new dates into the editor before
        // saving.
        shadowOf(activity).receiveResult(dateIntent, RESULT_OK, shadowOf(dates).getResultIntent());
        assertTrue(save(activity, "Ann").getBooleanExtra("IS_DATE_CHANGED", false));
        Contact ann = vm.loadContact(id);
        assertEquals(birth, ann.getBirthDate());
        assertEquals(NO_DATE, ann.getWeddingDate());
        assertEquals(new GregorianCalendar(2050, 0, 1).getTimeInMillis(), ann.getDeathDate());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void croppedImageIsStoredAsTheThumbnailFile() throws Exception {
        long id = add("Ann", "F");
        AddEditContact activity = start(2, id);
        activity.findViewById(R.id.thm_fab).performClick();
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        // The crop activity is built from the intent the thumbnail button started, so
        // receiveResult can later match its result to that request.
        CreateCroppedImage crop = Robolectric.buildActivity(CreateCroppedImage.class, cropIntent).setup().get();

        // Feeds picked()'s 400x200 picture to the crop activity as the result of request 200.
        crop.onActivityResult(200, RESULT_OK, new Intent().setData(Uri.fromFile(picked())));
        crop.findViewById(R.id.rotateImageRight).performClick();
        crop.findViewById(R.id.cropImage).performClick();

        byte[] jpeg = shadowOf(crop).getResultIntent().getByteArrayExtra("BITE_ARRAY");
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        // The crop comes out as a 350x350 JPEG, whatever the size of the input.
        assertEquals(350, cropped.getWidth());
        assertEquals(350, cropped.getHeight());
        int topLeft = cropped.getPixel(20, 20);
        // After the rotation the top-left corner must come from the blue lower half. The loose
        // bounds allow for JPEG colour loss.
        assertTrue(Color.blue(topLeft) > 200 && Color.red(topLeft) < 50);

        shadowOf(activity).receiveResult(cropIntent, RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(save(activity, "Ann").getBooleanExtra("IS_THM_EDITED", false));
        Contact ann = vm.loadContact(id);
        assertEquals("Y", ann.getWThumbnail());
        // The stored name is generated: "t", eight digits, then two groups of six digits, joined
        // by underscores and ending in .jpg.
        assertTrue(ann.getThumbnailFile().matches("t\\d{8}_\\d{6}_\\d{6}\\.jpg"));
        // The file holds exactly the crop's bytes, so the JPEG is not re-encoded between cropping
        // and saving.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(app.getExternalFilesDir("thm"), ann.getThumbnailFile()).toPath()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureThatNeedsStoragePermissionIsAskedForAndLoadsOnceGranted() throws Exception {
        Photos photos = Robolectric.setupContentProvider(Photos.class, "photos");
        CreateCroppedImage crop = Robolectric.buildActivity(CreateCroppedImage.class,
                new Intent(app, CreateCroppedImage.class).putExtra("CREATE_TYPE", "Change Contact Thumbnail")).setup().get();
        crop.onActivityResult(200, RESULT_OK, new Intent().setData(Uri.parse("content://photos/picked.png")));
        ShadowActivity.PermissionsRequest request = shadowOf(crop).getLastRequestedPermission();
        // With no image set, the EACCES failure makes the crop activity ask for READ_MEDIA_IMAGES
        // with request code 3.
        assertEquals(Arrays.asList(3, Manifest.permission.READ_MEDIA_IMAGES),
                Arrays.asList(request.requestCode, request.requestedPermissions[0]));

        photos.image = picked();
        // The image is set before the grant is reported, so the picture loads and cropping
        // finishes with RESULT_OK.
        crop.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        crop.findViewById(R.id.cropImage).performClick();
        assertEquals(RESULT_OK, shadowOf(crop).getResultCode());
    }

    /** Red above, blue below, 400x200. */
    private File picked() throws Exception {
        Bitmap picked = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        // Writes 400 * 100 blue pixels with stride 400, starting at row 100, so rows 100 to 199
        // turn blue.
        picked.setPixels(blue(400 * 100), 0, 400, 0, 100, 400, 100);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Refuses to open a picture, as storage does without the read permission, until it is given one. */
    public static class Photos extends ViewContactTest.Contacts {
        /**
         * Null until a test sets it; while it is null, every open is refused.
         */
        private File image;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (image == null) {
                FileNotFoundException denied = new FileNotFoundException(uri + ": open failed: EACCES");
                // The EACCES errno is attached as the cause, matching the message, so code that
                // inspects the cause sees a permission denial.
                denied.initCause(new ErrnoException("open", OsConstants.EACCES));
                throw denied;
            }
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private static int[] blue(int count) {
        int[] pixels = new int[count];
        Arrays.fill(pixels, Color.BLUE);
        return pixels;
    }
}
