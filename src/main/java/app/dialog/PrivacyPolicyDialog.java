/*
 * Shows a privacy notice with two buttons, gotIt and detail_capital. Either click reports its R.id
 * to the listener and then closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evveria.familytree.R;

import app.ui.ids.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {
    private final OnDialogPrivacyPolicyEventListener listener;

    public PrivacyPolicyDialog(final Activity ACTIVITY, final OnDialogPrivacyPolicyEventListener onDialogPrivacyPolicyEventListener) {
        super(ACTIVITY);
        Intrinsics.checkNotNullParameter(ACTIVITY,"activity");
        Intrinsics.checkNotNullParameter(onDialogPrivacyPolicyEventListener,"onDialogPrivacyPolicyEventListener");

        listener = onDialogPrivacyPolicyEventListener;
    }

    @Override
    public void onClick(final View view) {
        Intrinsics.checkNotNullParameter(view,"view");

        switch (view.getId()) {
            // An unmatched id skips the listener, but the dismiss() after the switch still runs.
            case R.id.gotIt -> listener.onOptionSelected(R.id.gotIt);
            case R.id.detail_capital -> listener.onOptionSelected(R.id.detail_capital);
        }

        // The dialog closes on every click, after the listener returns.
        dismiss();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_privacy_policy);
        ((Button) findViewById(ViewIds.gotIt)).setOnClickListener(this);
        ((Button) findViewById(ViewIds.detail_capital)).setOnClickListener(this);

    }

    /**
     * clickId is R.id.gotIt or R.id.detail_capital, the only two views wired in onCreate.
     */
    public interface OnDialogPrivacyPolicyEventListener {
        void onOptionSelected(int clickId);
    }
}
