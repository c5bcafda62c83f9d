/*
 * Robolectric tests that start MainActivity from the package's launcher intent over a fresh TestDb
 * database and seed contacts through the app's view models. They check the rendered list, shared
 * preferences, the dialogs shown and the intents the activity starts. openDatabase opens the
 * database and seeds consent before every test, and closeDatabase closes it afterwards, so no rows
 * carry over between tests. The helpers idle the main looper before reading views, because list
 * binding and dialog clicks post work there. click always acts on the latest dialog, so a test
 * must open a dialog before calling it.
 */
package com.evveria.familytree.activity;

import static com.evveria.familytree.TestDb.NO_DATE;
import static com.evveria.familytree.TestDb.add;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AddFamilyMembersDialog;
import app.dialog.AnniversaryDialog;
import app.dialog.ConsentFormDialog;
import app.dialog.ExitAppDialog;
import app.dialog.FamilyUnitTreeOptionDialog;
import app.dialog.HelpDialog;
import app.family.model.Contact;

import com.evveria.familytree.R;
import com.evveria.familytree.TestDb;

import family.viewmodel.ContactViewModel;
import family.viewmodel.FavoritesViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

/**
 * NATIVE graphics mode runs Robolectric's real Android graphics code instead of the legacy
 * graphics shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private Application app;
    /**
     * The same private preferences file the activity is expected to read on launch and write to,
     * so tests seed values here and read results back from it.
     */
    private SharedPreferences prefs;
    private FavoritesViewModel vm;

    @Before
    public void openDatabase() throws Exception {
        app = TestDb.open();
        prefs = app.getSharedPreferences("com.evveria.familytree.shared_pref", Context.MODE_PRIVATE);
        // A stored consent status keeps the consent prompt from opening on launch;
        // consentIsAskedOnFirstStartAndItsChoiceStored removes it to bring the prompt back. commit
        // writes synchronously, so the value is in place before any launch.
        prefs.edit().putString("prefConsentStatus", "PERSONALIZED").commit();
        // Reads contacts back from the database to check what star clicks and deletions stored.
        vm = new FavoritesViewModel(app);
    }

    @After
    public void closeDatabase() {
        TestDb.close();
    }

    /**
     * Resolving the launcher intent and asserting its target also checks that the manifest makes
     * MainActivity the entry point. setup drives the activity through create, start and resume,
     * and each call builds a new instance, which tests use to simulate a restart.
     */
    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Fills a Contact with only name, gender, birth and wedding dates, mother id and file name,
     * and leaves the rest fixed. The same file name goes into two slots, each with a "Y" flag when
     * a name is given and "N" when it is empty; e.g. "bob.jpg" gives flags "Y", and "" gives "N".
     * Returns the id that addContact hands back.
     */
    private long add(String name, String gender, long birthDate, long weddingDate, long motherId, String file) {
        String w = file.isEmpty() ? "N" : "Y";
        return new ContactViewModel(app).addContact(new Contact(name, gender, "", "", birthDate, weddingDate, NO_DATE, "N", "", 0, motherId, file, w, file, w, "N"));
    }

    /**
     * Female contact with no dates, mother id 0 and no file.
     */
    private long add(String name) {
        return add(name, "F", NO_DATE, NO_DATE, 0L, "");
    }

    /**
     * Writes fixed bytes decoded from the Base64 constant into the named subdirectory of the app's
     * external files dir ("thm" or "pic" in these tests), replacing any earlier file. The File is
     * returned so a test can check later that it was deleted.
     */
    private File file(String dir, String name) throws Exception {
        File file = new File(app.getExternalFilesDir(dir), name);
        Files.write(file.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNocFAAAAIkAOGrWWInAAAAAElFTkSuQmCC"));
        return file;
    }

    /**
     * Idling first lets pending adapter updates lay out the rows. findViewHolderForAdapterPosition
     * gives null for a position with no bound holder, so the position must be on screen or the
     * call throws a NullPointerException.
     */
    private static View row(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Walks only the attached children in layout order, so the result is what is on screen, not
     * the adapter's full data.
     */
    private static List<String> names(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.contactName)).getText().toString());
        }
        return names;
    }

    /**
     * getCreatedFromResId gives the resource id the drawable was loaded from; the tests expect 0
     * for an image that came from a file rather than a resource.
     */
    private static int imageRes(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The dialog is fetched before the click, so the returned dialog is the one that held the
     * button even if the click opens another. Idling afterwards runs the work the click posted.
     */
    private static Dialog click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * getNextStartedActivity consumes the intent, so two calls in a row check two different
     * starts. A null intent, meaning nothing was started, fails with a NullPointerException.
     */
    private static Intent next(Activity activity, Class<?> started) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Shifts today by the given days, then back 30 years, so the date falls that many days from
     * today in a past year; e.g. 3 gives the date three days ahead, 30 years ago.
     */
    private static long daysFromNow(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        date.add(Calendar.YEAR, -30);
        return date.getTimeInMillis();
    }

    @Test
    public void firstStartShowsWelcomeAndStoresLaunch() {
        // With no contacts, the first launch shows the welcome panel and records launch count 1
        // and a non-zero start time.
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.welcomeContainer).getVisibility());
        assertEquals(1, prefs.getInt("prefAppLaunchCount", 0));
        assertTrue(prefs.getLong("prefDateMilliLaunchStart", 0L) > 0L);
    }

    @Test
    public void listShowsContactsWithAvatarsAndThumbnails() throws Exception {
        // Avatar style 2 must make Ann, who has no picture file, show av_female2.
        prefs.edit().putInt("prefAvNum", 2).commit();
        add("Ann");
        add("Bob", "M", NO_DATE, NO_DATE, 0L, "bob.jpg");
        // Bob's file is put under "thm" before launch, so his row shows the loaded file rather
        // than an avatar resource, hence the expected 0.
        file("thm", "bob.jpg");
        MainActivity activity = launch();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.welcomeContainer).getVisibility());
        assertEquals(Arrays.asList("Ann", "Bob"), names(activity));
        assertEquals(R.drawable.av_female2, imageRes(row(activity, 0), R.id.thumbnail));
        assertEquals(0, imageRes(row(activity, 1), R.id.thumbnail));
    }

    @Test
    public void searchNarrowsTheList() {
        add("Anna");
        add("Ben");
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.main_activity_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_contact).getActionView()).setQuery("nn", false);
        assertEquals(Arrays.asList("Anna"), names(activity));
    }

    @Test
    public void starMarksAndUnmarksFavourite() {
        long id = add("Ann");
        MainActivity activity = launch();
        row(activity, 0).findViewById(R.id.ivStar).performClick();
        assertEquals("Y", vm.loadContact(id).getFavorite());
        assertEquals(R.drawable.ic_star, imageRes(row(activity, 0), R.id.ivStar));
        // The row is looked up again because the first click may rebind it.
        row(activity, 0).findViewById(R.id.ivStar).performClick();
        assertEquals("N", vm.loadContact(id).getFavorite());
    }

    @Test
    public void thumbnailShowsPictureInHeaderAcrossRestart() throws Exception {
        add("Ann");
        long id = add("Bob", "M", NO_DATE, NO_DATE, 0L, "bob.jpg");
        file("pic", "bob.jpg");
        MainActivity activity = launch();
        row(activity, 1).findViewById(R.id.thumbnail).performClick();
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(id, prefs.getLong("prefPicContactId", 0L));
        activity = launch();
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.contact_name)).getText().toString());
    }

    @Test
    public void turningThePhoneShowsOnlyThePicturePanel() {
        // Built without the launcher intent; the "+land" qualifier plus configurationChange
        // recreates the activity in landscape, where the picture panel is hidden and tapping the
        // text panel only raises a toast.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity activity = controller.configurationChange().get();
        assertEquals(View.GONE, activity.findViewById(R.id.picViewContainer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picTextContainer).getVisibility());
        activity.findViewById(R.id.picTextContainer).performClick();
        assertEquals(activity.getString(R.string.rotate_the_device_to_portrait_position), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nameOpensViewContact() {
        long id = add("Ann");
        MainActivity activity = launch();
        row(activity, 0).findViewById(R.id.contactName).performClick();
        Intent intent = next(activity, ViewContact.class);
        assertEquals(id, intent.getLongExtra("CONTACT_ID", 0L));
        assertFalse(intent.getBooleanExtra("HIDE_FAB", true));
    }

    @Test
    public void familyIconOpensFamilyUnitOrTheChooser() {
        long ann = add("Ann");
        long meg = add("Meg");
        add("Sue", "F", NO_DATE, NO_DATE, meg, "");
        MainActivity activity = launch();
        row(activity, 0).findViewById(R.id.familyUnitOption).performClick();
        assertEquals(ann, next(activity, FamilyUnit.class).getLongExtra("CONTACT_ID", 0L));
        row(activity, 1).findViewById(R.id.familyUnitOption).performClick();
        assertTrue(click(R.id.familyTreeFab) instanceof FamilyUnitTreeOptionDialog);
        assertEquals(meg, next(activity, FamilyTree.class).getLongExtra("CONTACT_ID", 0L));
    }

    @Test
    public void addedContactIsListedAndOffersFamilyUnit() {
        MainActivity activity = launch();
        // The menu item's start is consumed by next, so the later start for result is the one from
        // the FAB, with request code 40.
        shadowOf(activity).clickMenuItem(R.id.addContact);
        assertEquals(1, next(activity, AddEditContact.class).getIntExtra("ADD_TYPE", 0));
        activity.findViewById(R.id.add_contact2).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.welcomeContainer).getVisibility());
        activity.findViewById(R.id.addContactFab).performClick();
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(40, add.requestCode);
        assertEquals(1, add.intent.getIntExtra("ADD_TYPE", 0));
        // The contact is written to the database before the result is delivered, so the list holds
        // Ann once the NEW_CONTACT_ID result arrives, and the continue button of the
        // family-members dialog opens FamilyUnit for her.
        long id = add("Ann");
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("NEW_CONTACT_ID", id));
        assertEquals(Arrays.asList("Ann"), names(activity));
        assertTrue(click(R.id.btnContinue) instanceof AddFamilyMembersDialog);
        assertEquals(id, next(activity, FamilyUnit.class).getLongExtra("CONTACT_ID", 0L));
    }

    @Test
    public void deleteFromViewContactRemovesContactFilesAndRelations() throws Exception {
        long meg = add("Meg", "F", NO_DATE, NO_DATE, 0L, "meg.jpg");
        long sue = add("Sue", "F", NO_DATE, NO_DATE, meg, "");
        File thumbnail = file("thm", "meg.jpg");
        File picture = file("pic", "meg.jpg");
        MainActivity activity = launch();
        row(activity, 0).findViewById(R.id.contactName).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(view, Activity.RESULT_OK, new Intent().putExtra("DELETE_OR_EDIT", "deleteContact")
                .putExtra("CONTACT_ID", meg).putExtra("REMOVE_RELATION", true).putExtra("CONTACT_NAME", "Meg")
                .putExtra("THM_FILE", "meg.jpg").putExtra("PIC_FILE", "meg.jpg"));
        assertFalse(thumbnail.exists() || picture.exists());
        assertEquals(Arrays.asList("Sue"), names(activity));
        assertEquals(0L, vm.loadContact(sue).getMotherId());
    }

    @Test
    public void badgesCountAnniversariesAndOpenTheirList() {
        long kim = add("Kim", "F", daysFromNow(0), NO_DATE, 0L, "");
        add("Max", "M", daysFromNow(8), daysFromNow(3), 0L, "");
        MainActivity activity = launch();
        assertEquals("1", ((TextView) activity.findViewById(R.id.birthNum)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.weddiNum)).getText().toString());
        // The birthday badge opens AnniversaryDialog with one entry; tapping it opens ViewContact
        // with HIDE_FAB true, where the main list passes false.
        activity.findViewById(R.id.birthDayReminder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AnniversaryDialog);
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.contactAnni).performClick();
        Intent intent = next(activity, ViewContact.class);
        assertEquals(kim, intent.getLongExtra("CONTACT_ID", 0L));
        assertTrue(intent.getBooleanExtra("HIDE_FAB", false));
    }

    @Test
    public void anniversarySettingsAreSavedAndApplied() {
        // Max's birthday 8 days ahead leaves the birthday badge hidden under the default setting.
        // Choosing 10 days brings it into range, and toggling the wedding box, which therefore
        // starts checked, hides the wedding badge even though his wedding is 3 days away.
        add("Max", "M", daysFromNow(8), daysFromNow(3), 0L, "");
        MainActivity activity = launch();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.birthNum).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.anniSettings);
        click(R.id.birthDay10);
        click(R.id.cbxWeddiDayReminder);
        click(R.id.save);
        assertEquals(10, prefs.getInt("prefBirthDayNum", 0));
        assertFalse(prefs.getBoolean("prefShowWeddiDayReminderBtn", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.birthNum).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.weddiNum).getVisibility());
    }

    @Test
    public void avatarStyleIsSavedAndApplied() {
        add("Bob", "M", NO_DATE, NO_DATE, 0L, "");
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.avatarSetting);
        click(R.id.radioAv3);
        click(R.id.save);
        assertEquals(3, prefs.getInt("prefAvNum", 0));
        assertEquals(R.drawable.av_male3, imageRes(row(activity, 0), R.id.thumbnail));
    }

    @Test
    public void backupCopiesDatabaseFilesAndLeadsToDbMainUpload() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.backupData);
        for (String name : new String[]{"familytree.db", "familytree.db-shm", "familytree.db-wal"}) {
            assertTrue(name, new File(app.getExternalFilesDir("thm"), name).exists());
        }
        click(R.id.btnNext);
        ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DbMainUpload.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals(30, upload.requestCode);
    }

    @Test
    public void completeRestoreLeadsToDbMainDwloadAndClosesTheApp() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.restoreData);
        click(R.id.radioComplete);
        click(R.id.btnNext);
        Intent restore = next(activity, DbMainDwload.class);
        assertEquals(2, restore.getIntExtra("DB_DWLOAD_TYPE", 0));
        shadowOf(activity).receiveResult(restore, Activity.RESULT_OK, new Intent().putExtra("DOWNLOAD_INTERRUPTED", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyOpensItsPageAndHelpIsShown() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.privacyPolicy);
        click(R.id.detail_capital);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.info2).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
    }

    @Test
    public void backAsksAndYesCloses() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(click(R.id.exitYes) instanceof ExitAppDialog);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerIsShownOnlyWithoutLicenceAndOnline() {
        assertEquals(View.VISIBLE, launch().findViewById(R.id.adView).getVisibility());
        prefs.edit().putBoolean("prefWLicence2", true).commit();
        assertEquals(View.GONE, launch().findViewById(R.id.adView).getVisibility());
        prefs.edit().putBoolean("prefWLicence2", false).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, launch().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void consentIsAskedOnFirstStartAndItsChoiceStored() {
        // Without a stored consent status, launch must flag PrefIsInEeaOrUnknown and show
        // ConsentFormDialog. Its button opens an item list, and item index 1 stores
        // NON_PERSONALIZED.
        prefs.edit().remove("prefConsentStatus").commit();
        launch();
        assertTrue(prefs.getBoolean("PrefIsInEeaOrUnknown", false));
        assertTrue(click(R.id.changeNow) instanceof ConsentFormDialog);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("NON_PERSONALIZED", prefs.getString("prefConsentStatus", ""));
    }

    @Test
    public void licenceItemOpensAppLicenceAndBannerStaysUnpaid() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.appLicence);
        ShadowActivity.IntentForResult licence = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppLicence.class.getName(), licence.intent.getComponent().getClassName());
        assertEquals(50, licence.requestCode);
        // An OK result with no data from AppLicence sets no licence flag, so the banner stays
        // visible.
        shadowOf(activity).receiveResult(licence.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }
}
