/*
 * Shows a two-button dialog whose yes and no buttons each pass their own view id to the listener
 * before it closes.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evveria.familytree.R;

import app.ui.ids.ViewIds;

public final class ExitAppDialog extends Dialog implements View.OnClickListener {

    public interface ExitAppListener {
        void onExitChoice(int id);
    }

    private final ExitAppListener listener;

    public ExitAppDialog(Activity activity, ExitAppListener onExitAppDialogEventListener) {
        super(activity);
        listener = onExitAppDialogEventListener;
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so every click reaching this handler dismisses the dialog.
        // Only the two buttons registered in onCreate send clicks here.
        switch (v.getId()) {
            case R.id.exitYes:
                listener.onExitChoice(R.id.exitYes);
                break;
            case R.id.exitNo:
                listener.onExitChoice(R.id.exitNo);
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_app);
        findViewById(ViewIds.exitNo).setOnClickListener(this);
        findViewById(ViewIds.exitYes).setOnClickListener(this);
    }
}
