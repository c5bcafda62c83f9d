/*
 * Shows a dialog with two choices, change later and change now. A click on either passes that
 * view's id to the listener and then closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evveria.familytree.R;

import app.ui.ids.ViewIds;

public final class ConsentFormDialog extends Dialog implements View.OnClickListener {

    public interface ConsentFormListener {
        void onConsentChoice(int id);
    }

    private final ConsentFormListener listener;

    public ConsentFormDialog(Activity activity,
                             ConsentFormListener onDialogConsentFormEventListener) {
        super(activity);
        listener = onDialogConsentFormEventListener;
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so any click reaching here dismisses the dialog. Only the
        // two views registered in onCreate send clicks to this handler.
        switch (v.getId()) {
            case R.id.changeLater:
                listener.onConsentChoice(R.id.changeLater);
                break;
            case R.id.changeNow:
                listener.onConsentChoice(R.id.changeNow);
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_consent_form);
        findViewById(ViewIds.changeLater).setOnClickListener(this);
        findViewById(ViewIds.changeNow).setOnClickListener(this);
    }
}
