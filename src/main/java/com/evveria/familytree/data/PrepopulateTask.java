/*
 * Background task that inserts a Parameter row with scale 1.0 through the database's FamilyDao;
 * AppDb's populate callback starts it when the database file is first created.
 */
package com.evveria.familytree.data;

import android.os.AsyncTask;

import app.contact.dao.FamilyDao;
import app.family.model.Parameter;

import kotlin.jvm.internal.Intrinsics;

public final class PrepopulateTask extends AsyncTask<Void, Void, Void> {

    private final FamilyDao parameterDao;
    public PrepopulateTask(AppDb instance) {
        // A null database leaves the dao null, and doInBackground then inserts nothing instead of
        // failing.
        if (instance != null)
            this.parameterDao = instance.parameterDao();
        else
            this.parameterDao = null;
    }
    @Override
    protected Void doInBackground( Void... params) {
        Intrinsics.checkNotNullParameter(params, "params");
        // Seeds the parameter table with the default scale.
        Parameter _preference = new Parameter(1.0f);
        FamilyDao familyDao = this.parameterDao;
        if (familyDao != null)
            familyDao.insertParameter(_preference);
        return null;

    }

}
