/*
 * Prompts the user to rate the app with three buttons: now, later and no. Each click reports its
 * R.id to the listener and then dismisses. Every dismissal, including a cancel, writes the current
 * time to the same shared preferences file and key that LikeAppDialog uses, so both dialogs update
 * one shared value.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evveria.familytree.R;

import app.ui.ids.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class RateAppDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final OnDialogRateAppEventListener onDialogRateAppEventListener;
    /**
     * Kept only so onDismiss can reach getSharedPreferences.
     */
    private final Activity activity;

    @Override
    public void onClick(final View view) {
        Intrinsics.checkNotNullParameter(view,"view");

        // The listener is told which of the three buttons was pressed. An unmatched id only
        // dismisses.
        switch (view.getId()) {
            case R.id.rateNow:
                onDialogRateAppEventListener.onOptionSelected(R.id.rateNow);
                break;
            case R.id.rateLater:
                onDialogRateAppEventListener.onOptionSelected(R.id.rateLater);
                break;
            case R.id.rateNo:
                onDialogRateAppEventListener.onOptionSelected(R.id.rateNo);
                break;
        }

        // Dismissing triggers onDismiss, so the timestamp is written after the listener has run.
        dismiss();
    }

    public RateAppDialog(final Activity activity, final OnDialogRateAppEventListener onDialogRateAppEventListener) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity,"activity");
        Intrinsics.checkNotNullParameter(onDialogRateAppEventListener,"onDialogRateAppEventListener");

        this.onDialogRateAppEventListener = onDialogRateAppEventListener;
        this.activity = activity;
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // Registering in onCreate covers every later dismissal, whether from a button or from
        // cancelling.
        setOnDismissListener(this);
        setContentView(R.layout.dialog_rate_app);

        ((Button) findViewById(ViewIds.rateNo)).setOnClickListener(this);
        ((Button) findViewById(ViewIds.rateLater)).setOnClickListener(this);
        ((Button) findViewById(ViewIds.rateNow)).setOnClickListener(this);
    }

    // region - OnDismissListener
    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface,"dialogInterface");

        // apply() writes in the background and overwrites any earlier value, including one stored
        // by LikeAppDialog.
        activity.getSharedPreferences("com.evveria.familytree.shared_pref", Context.MODE_PRIVATE).edit().putLong("prefDateMilliLaunchStart", System.currentTimeMillis()).apply();
    }
    // endregion

    public interface OnDialogRateAppEventListener {
        void onOptionSelected(int id);
    }
}
