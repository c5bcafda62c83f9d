/*
 * Exercises the backup upload screen and the restore download screen against a Dropbox client
 * whose files sit in a temporary folder. Background tasks are queued instead of run, and flush
 * runs them one by one while idling the main looper, so each test decides when work happens. Local
 * files get fixed modification times and remote files get fixed client-modified times, which the
 * screens compare to choose what to send or fetch. Setup empties the remote folders, stores the
 * access token and computes the account's own folder name that later reads use.
 */
package com.evveria.familytree.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import app.client.ClientHolder;
import app.family.model.Contact;

import com.dropbox.core.v2.files.WriteMode;
import com.evveria.familytree.R;
import com.evveria.familytree.TestDb;
import com.evveria.familytree.utility.AppUtils;

import family.viewmodel.ContactViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DropboxBackupRestoreTest {
    /**
     * Stored under account_prefs before every test and also used to start the client, so the
     * screens begin signed in.
     */
    private static final String TOKEN = "local:YOUR_DROPBOX_APP_KEY";
    private static final String THM = "t20240101_120000_000001.jpg";
    private static final String PIC = "p20240101_120000_000001.jpg";
    /**
     * Two epoch-millisecond times. T2 is the later one and is used to make a file newer than its
     * counterpart.
     */
    private static final long T1 = 1_600_000_000_000L;
    private static final long T2 = 1_700_000_000_000L;
    /**
     * Shared by every test in the class. Its root is handed over once in useLocalDropbox, and
     * setUp empties it between tests.
     */
    @ClassRule
    public static final TemporaryFolder dropbox = new TemporaryFolder();
    /**
     * Background tasks captured by the executor override, waiting for flush.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    private Application app;
    private String own;

    @BeforeClass
    public static void useLocalDropbox() {
        // Set once for the class, before setUp creates any client.
        System.setProperty("dropbox.stub.root", dropbox.getRoot().getPath());
    }

    @Before
    public void setUp() throws Exception {
        TestDb.runRoomInline();
        // AsyncTask work is appended to tasks instead of running, so nothing in the background
        // runs until flush.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        app = RuntimeEnvironment.getApplication();
        // Only the contents of each account folder are removed; the account folders themselves
        // stay.
        for (File account : dropbox.getRoot().listFiles()) {
            for (File file : account.listFiles()) {
                delete(file);
            }
        }
        app.getSharedPreferences("account_prefs", Context.MODE_PRIVATE).edit().putString("access-token", TOKEN).commit();
        ClientHolder.initialize(TOKEN);
        // Folder name derived from the current account id. remote and the own-folder assertions
        // rely on it.
        own = AppUtils.Companion.formatFolderName(ClientHolder.getClient().users().getCurrentAccount().getAccountId());
    }

    @After
    public void tearDown() {
        TestDb.close();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Idles first so work posted by onCreate or a click can queue its tasks. It then runs tasks in
     * FIFO order, idling after each so results reach the UI and any tasks those results queue also
     * run. It returns only when the queue is empty.
     */
    private void flush() {
        shadowOf(getMainLooper()).idle();
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(getMainLooper()).idle();
        }
    }

    private File local(String dir, String name, String text, long time) throws Exception {
        // A null dir writes under the app database path, otherwise under the named external files
        // folder. Either way the parent folders are created.
        File file = dir == null ? app.getDatabasePath(name) : new File(app.getExternalFilesDir(dir), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        // The time is set after writing, because the write itself would change it.
        file.setLastModified(time);
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private void putRemote(String folder, String name, String text, long time) throws Exception {
        // The client-modified time is what the screens compare with local times. OVERWRITE lets a
        // test put the same name twice.
        ClientHolder.getClient().files().uploadBuilder("/" + folder + "/" + name).withClientModified(new Date(time))
                .withMode(WriteMode.OVERWRITE).uploadAndFinish(new ByteArrayInputStream(text.getBytes()));
    }

    /**
     * Reads only from the own folder, so it checks what a backup wrote there.
     */
    private String remote(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ClientHolder.getClient().files().download("/" + own + "/" + name, null).download(out);
        return out.toString();
    }

    private void putRemoteDatabase(String folder) throws Exception {
        // The database and its -shm and -wal companions, all at T1.
        for (String name : new String[]{"familytree.db", "familytree.db-shm", "familytree.db-wal"}) {
            putRemote(folder, name, "remote " + name, T1);
        }
    }

    private void addContact(String thm, String pic) {
        // The flag after the picture name is "Y" only when a picture name is given.
        new ContactViewModel(app).addContact(new Contact("Ann", "F", "", "", 0L, 0L, 0L, "N", "", 0, 0L, thm, "Y", pic, pic.isEmpty() ? "N" : "Y", "N"));
    }

    private DbMainUpload backUp() {
        DbMainUpload activity = Robolectric.buildActivity(DbMainUpload.class).setup().get();
        // Flushed once so the screen finishes its start-up work before upload is pressed.
        flush();
        activity.findViewById(R.id.btnUpload).performClick();
        flush();
        return activity;
    }

    private ActivityController<DbMainDwload> restore(int type) {
        // Type 1 lists folders to choose from; type 2 goes straight to the own folder, as the
        // tests below show.
        ActivityController<DbMainDwload> controller = Robolectric.buildActivity(DbMainDwload.class,
                new Intent(app, DbMainDwload.class).putExtra("DB_DWLOAD_TYPE", type)).setup();
        flush();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInTokenIsStoredAndReusedOnTheNextStart() {
        // Clearing the stored token makes the screen start signed out, with the sign-in button
        // shown.
        app.getSharedPreferences("account_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        ActivityController<DbMainUpload> controller = Robolectric.buildActivity(DbMainUpload.class).setup();
        controller.get().findViewById(R.id.btnAuth).performClick();
        // Pausing and resuming stands for coming back from the sign-in flow, where the screen
        // picks up and stores the token.
        controller.pause().resume();
        flush();
        assertEquals(TOKEN, app.getSharedPreferences("account_prefs", Context.MODE_PRIVATE).getString("access-token", null));
        // A second screen must find the stored token and skip sign-in.
        DbMainUpload next = Robolectric.buildActivity(DbMainUpload.class).setup().get();
        flush();
        assertEquals(View.GONE, next.findViewById(R.id.btnAuth).getVisibility());
        assertEquals(own, text(next, R.id.tvDbFolderName));
    }

    @Test
    public void backupUploadsDatabaseFilesAndPhotosIntoTheFamilyFolder() throws Exception {
        addContact(THM, PIC);
        // Every file starts at T1 and has no remote copy yet, so all five are expected to be
        // uploaded.
        for (String name : new String[]{"familytree.db", "familytree.db-shm", "familytree.db-wal", THM}) {
            local("thm", name, "local " + name, T1);
        }
        local("pic", PIC, "local " + PIC, T1);
        DbMainUpload activity = backUp();
        assertEquals(app.getString(R.string.set_text_files_successfully_uploaded), text(activity, R.id.msgTitle));
        for (String name : new String[]{"familytree.db", "familytree.db-shm", "familytree.db-wal", THM, PIC}) {
            assertEquals("local " + name, remote(name));
        }
    }

    @Test
    public void secondBackupUploadsOnlyNewAndNewerPhotos() throws Exception {
        String newThm = "t20240202_120000_000001.jpg";
        addContact(THM, PIC);
        addContact(newThm, "");
        for (String name : new String[]{"familytree.db", "familytree.db-shm", "familytree.db-wal"}) {
            local("thm", name, "db", T1);
        }
        local("thm", THM, "thumb 1", T1);
        local("pic", PIC, "pic 1", T1);
        backUp();
        // New content but the same time T1, so it is not sent again and the remote keeps "thumb
        // 1". Selection goes by time, not content.
        local("thm", THM, "thumb 2", T1);
        // T2 is later than the T1 of the uploaded copy, so this picture is sent again.
        local("pic", PIC, "pic 2", T2);
        // Not in the folder yet, so it is uploaded whatever its time.
        local("thm", newThm, "new thumb", T1);
        backUp();
        assertEquals("thumb 1", remote(THM));
        assertEquals("pic 2", remote(PIC));
        assertEquals("new thumb", remote(newThm));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void restoreListsFoldersFetchesNewerFilesAndReplacesTheDatabase() throws Exception {
        putRemoteDatabase(own);
        putRemote(own, THM, "remote thumb", T2);
        putRemote(own, PIC, "remote pic", T1);
        // A second account's folder, which the list must mark as shared by others.
        putRemoteDatabase(AppUtils.Companion.formatFolderName("dbid:00000000000000000000000000000000000"));
        // The remote thumbnail at T2 is newer than this local T1 copy and will be fetched. The
        // picture is at T1 on both sides and is left alone.
        local("thm", THM, "old thumb", T1);
        local("pic", PIC, "same pic", T1);
        local(null, "familytree.db", "local db", T1);
        DbMainDwload activity = restore(1).get();
        ListView folders = activity.findViewById(R.id.dbFolderListView);
        assertEquals(2, folders.getChildCount());
        View ownRow = null;
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            boolean isOwn = own.equals(((TextView) row.findViewById(R.id.folderName)).getText().toString());
            assertEquals(app.getString(isOwn ? R.string.own_dropbox_folder : R.string.folder_shared_by_others),
                    ((TextView) row.findViewById(R.id.folderType)).getText().toString());
            ownRow = isOwn ? row : ownRow;
        }
        // Choosing the own folder starts the comparison whose counts appear in msgBody.
        ownRow.findViewById(R.id.btnRadio).performClick();
        flush();
        // 1 and 0 are the two counts the screen fills into files_to_download, each followed by its
        // noun.
        assertEquals(app.getString(R.string.files_to_download, 1, "file", 0, "file"), text(activity, R.id.msgBody));
        activity.findViewById(R.id.btnDwload).performClick();
        flush();
        assertEquals("remote thumb", read(new File(app.getExternalFilesDir("thm"), THM)));
        assertEquals("same pic", read(new File(app.getExternalFilesDir("pic"), PIC)));
        // The downloaded database replaces the local one.
        assertEquals("remote familytree.db", read(app.getDatabasePath("familytree.db")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default of true makes the check fail if the extra is missing.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("DOWNLOAD_INTERRUPTED", true));
    }

    @Test
    public void completeRestoreListsEveryPhotoThatDiffers() throws Exception {
        putRemoteDatabase(own);
        putRemote(own, PIC, "remote pic", T1);
        // The local picture at T2 is newer than the remote one at T1, yet a complete restore still
        // counts it because it differs.
        local("pic", PIC, "newer pic", T2);
        DbMainDwload activity = restore(2).get();
        // Type 2 shows the own folder without a folder list.
        assertEquals(own, text(activity, R.id.tvDbFolderName));
        assertEquals(app.getString(R.string.files_to_download, 0, "file", 1, "file"), text(activity, R.id.msgBody));
    }

    @Test
    public void folderWithoutDatabaseFilesIsRefused() throws Exception {
        // Only a thumbnail is present, so the folder lacks the database files and download stays
        // hidden.
        putRemote(own, THM, "remote thumb", T1);
        DbMainDwload activity = restore(1).get();
        assertEquals(app.getString(R.string.database_file_not_in_folder), text(activity, R.id.msgTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.btnDwload).getVisibility());
    }

    private void goOffline() {
        // Replacing the active network's capabilities with an empty set makes it report no
        // internet.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    @Test
    public void restoreWithoutInternetIsRefused() {
        goOffline();
        DbMainDwload activity = restore(1).get();
        assertEquals(app.getString(R.string.no_internet_connection), text(activity, R.id.msgTitle));
        assertEquals(app.getString(R.string.internet_connection_is_requited_for_download), text(activity, R.id.msgBody));
        assertEquals(View.GONE, activity.findViewById(R.id.btnDwload).getVisibility());
    }

    @Test
    public void interruptedDownloadOffersRetryAndReportsTheInterruption() throws Exception {
        putRemoteDatabase(own);
        DbMainDwload activity = restore(1).get();
        activity.findViewById(R.id.btnDwload).performClick();
        // Back is pressed while the download's tasks are still queued, since flush is not called.
        // The screen then turns the download button into Retry and reports the interruption.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.retry_capital), text(activity, R.id.btnDwload));
        assertEquals(app.getString(R.string.file_download_interrupted), text(activity, R.id.msgTitle));
        // The second back press leaves, returning RESULT_OK with DOWNLOAD_INTERRUPTED set so the
        // caller knows the restore did not finish.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("DOWNLOAD_INTERRUPTED", false));
    }

    @Test
    public void backupStoppedByLeavingTheScreenFreesIt() throws Exception {
        for (String name : new String[]{"familytree.db", "familytree.db-shm", "familytree.db-wal"}) {
            local("thm", name, "db", T1);
        }
        ActivityController<DbMainUpload> controller = Robolectric.buildActivity(DbMainUpload.class).setup();
        flush();
        controller.get().findViewById(R.id.btnUpload).performClick();
        // The click queues the upload; the screen is paused and the network dropped before flush
        // runs it.
        controller.pause();
        goOffline();
        controller.resume();
        flush();
        // A cleared FLAG_NOT_TOUCHABLE means the window takes touches again after the stopped
        // backup.
        assertEquals(0, controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void databaseThatCannotBePutInPlaceIsReportedAsAnError() throws Exception {
        putRemoteDatabase(own);
        // A directory at the -wal path blocks writing that file, so putting the database in place
        // fails.
        app.getDatabasePath("familytree.db-wal").mkdirs();
        DbMainDwload activity = restore(1).get();
        activity.findViewById(R.id.btnDwload).performClick();
        flush();
        assertEquals(app.getString(R.string.input_output_error), text(activity, R.id.msgTitle));
        // RESULT_CANCELED marks the failed restore, unlike the RESULT_OK seen on success or
        // interruption.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void downloadStoppedByLeavingTheScreenFreesItAndIsReported() throws Exception {
        putRemoteDatabase(own);
        ActivityController<DbMainDwload> controller = restore(1);
        DbMainDwload activity = controller.get();
        activity.findViewById(R.id.btnDwload).performClick();
        controller.pause();
        goOffline();
        controller.resume();
        flush();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // As with back during a download, the stopped download is reported as interrupted.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("DOWNLOAD_INTERRUPTED", false));
    }
}
