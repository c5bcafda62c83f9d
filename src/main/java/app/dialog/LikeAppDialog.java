/*
 * Asks whether the user likes the app through yes and no text views. A click reports likeYes or
 * likeNo to the listener and then dismisses. Every dismissal, including a back press, stores the
 * current time under prefDateMilliLaunchStart in the app's shared preferences file.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evveria.familytree.R;

import app.ui.ids.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class LikeAppDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private final OnDialogLikeAppEventListener onDialogLikeAppEventListener;
    /**
     * Kept only so onDismiss can reach getSharedPreferences.
     */
    private final Activity activity;

    public LikeAppDialog(final Activity ACTIVITY, final OnDialogLikeAppEventListener onDialogLikeAppEventListener) {
        super(ACTIVITY);
        Intrinsics.checkNotNullParameter(ACTIVITY,"activity");
        Intrinsics.checkNotNullParameter(onDialogLikeAppEventListener,"onDialogLikeAppEventListener");

        this.onDialogLikeAppEventListener = onDialogLikeAppEventListener;
        activity = ACTIVITY;
    }

    @Override
    public void onClick(final View view) {
        Intrinsics.checkNotNullParameter(view,"view");

        final var id = view.getId();

        // Any id other than these two skips the listener, but the dialog is still dismissed.
        if (id == R.id.likeYes) {
            onDialogLikeAppEventListener.onOptionSelected(R.id.likeYes);
        }
        else if (id == R.id.likeNo) {
            onDialogLikeAppEventListener.onOptionSelected(R.id.likeNo);
        }

        // Dismissing triggers onDismiss, which writes the timestamp after the listener has run.
        dismiss();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_like_app);

        // Because it is registered here, dismissals that are not clicks, such as cancelling, also
        // write the timestamp.
        setOnDismissListener(this);

        ((TextView) findViewById(ViewIds.likeNo)).setOnClickListener(this);
        ((TextView) findViewById(ViewIds.likeYes)).setOnClickListener(this);
    }

    // region - OnDismissListener
    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface,"dialogInterface");

        // apply() writes in the background. RateAppDialog uses the same file and key, so whichever
        // dialog closes last sets the value.
        activity.getSharedPreferences("com.evveria.familytree.shared_pref", Context.MODE_PRIVATE).edit().putLong("prefDateMilliLaunchStart", System.currentTimeMillis()).apply();
    }
    // endregion

    public interface OnDialogLikeAppEventListener {
        void onOptionSelected(int id);
    }
}
