/*
 * Keeps one process-wide Room database named familytree.db and hands it out through
 * Companion.getDatabase, which builds it on the first call and stores it in the volatile static
 * field. The builder registers populateCallback, so when Room first creates the database file it
 * starts a PrepopulateTask against the stored instance. The two abstract dao getters are filled in
 * by the Room-built subclass.
 */
package com.evveria.familytree.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.billing.cache.SkuCache;
import app.contact.dao.FamilyDao;

import kotlin.jvm.internal.Intrinsics;

public abstract class AppDb extends RoomDatabase {

    /**
     * Shared entry point for getDatabase; the marker-taking constructor only forwards to the
     * private one.
     */
    public static final Provider Companion = new Provider(null);
    public abstract FamilyDao parameterDao();
    public abstract SkuCache contactDao();
    private static volatile AppDb instance;

    /**
     * Room runs onCreate once, when the database file is first created; if the static instance is
     * still null at that moment, the task gets no dao and seeds nothing.
     */
    private static final RoomDatabase.Callback populateCallback = new RoomDatabase.Callback() {
        @Override
        public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
            Intrinsics.checkNotNullParameter(db, "db");
            new PrepopulateTask(getInstance()).execute();
        }
    };
    public static final void setInstance(AppDb instance) {
        AppDb.instance=instance;
    }
    public static final AppDb getInstance() {
        return AppDb.instance;
    }
    public static final RoomDatabase.Callback getPopulateCallback() {
        return AppDb.populateCallback;
    }
    public static final class Provider {
        private Provider(){}
        public Provider(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
        public final AppDb getDatabase(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // The first read takes no lock; the second read inside the lock stops two threads that
            // both saw null from each building a database.
            AppDb instance = AppDb.getInstance();
            if (instance == null) {
                synchronized (this) {
                    instance = AppDb.getInstance();
                    if (instance == null) {
                        // The application context keeps the long-lived singleton from holding on
                        // to an Activity or other short-lived context.
                        RoomDatabase.Builder builder = Room.databaseBuilder(
                                context.getApplicationContext(),
                                AppDb.class, "familytree.db");
                        builder.allowMainThreadQueries();
                        builder.addCallback(AppDb.getPopulateCallback());
                        RoomDatabase database = builder.build();
                        Intrinsics.checkNotNullExpressionValue(database, "Room.databaseBuilder(\n  \u2026                 .build()");
                        instance = (AppDb) database;
                        AppDb.setInstance(instance);
                    }
                }
            }
            return instance;
        }
    }

}
