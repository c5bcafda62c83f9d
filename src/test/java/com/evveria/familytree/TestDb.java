/*
 * Helpers for the Robolectric tests. They make Room's background and main-thread work run
 * synchronously, open the app database, and insert a bare contact through the view model. close
 * closes the database, clears the singleton and removes the executor delegate, so no state carries
 * into the next test.
 */
package com.evveria.familytree;

import android.app.Application;
import android.os.AsyncTask;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import app.family.model.Contact;

import com.evveria.familytree.data.AppDb;

import family.viewmodel.ContactViewModel;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;

public final class TestDb {
    public static final long NO_DATE = -9876987654321L;

    public static void runRoomInline() {
        // Both kinds of task run on the calling thread, which is also reported as the main thread,
        // so Room and LiveData work finishes before a call returns.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
    }

    public static Application open() throws Exception {
        runRoomInline();
        Application app = RuntimeEnvironment.getApplication();
        AppDb.Companion.getDatabase(app).getOpenHelper().getWritableDatabase();
        // An empty task on the serial executor completes only after everything queued there before
        // it, so waiting on it waits for that work.
        FutureTask<Void> prepopulated = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(prepopulated);
        prepopulated.get();
        return app;
    }

    public static void close() {
        if (AppDb.getInstance() != null) {
            AppDb.getInstance().close();
            AppDb.setInstance(null);
        }
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    public static long add(String name, String gender) {
        // All three dates are NO_DATE; the returned value is the new contact's id from addContact.
        return new ContactViewModel(RuntimeEnvironment.getApplication()).addContact(new Contact(name, gender, "", "", NO_DATE, NO_DATE, NO_DATE, "N", "", 0, 0L, "", "N", "", "N", "N"));
    }
}
