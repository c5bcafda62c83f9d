/*
 * Shows one help text, passed in as styled Spanned text, in the dialog_help layout. The dialog
 * wires no click handlers of its own.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spanned;
import android.widget.TextView;

import com.evveria.familytree.R;

import app.ui.ids.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class HelpDialog extends Dialog {
    private final Spanned infoText;

    public HelpDialog(final Activity ACTIVITY, final Spanned infoSpanned) {
        super(ACTIVITY);
        Intrinsics.checkNotNullParameter(ACTIVITY,"activity");
        Intrinsics.checkNotNullParameter(infoSpanned,"infoSpanned");

        // The text is held until onCreate, because the TextView does not exist before
        // setContentView.
        infoText = infoSpanned;
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_help);

        final var helpText = (TextView) findViewById(ViewIds.helpText);
        Intrinsics.checkNotNullExpressionValue(helpText,"helpText");
        // Passing the Spanned to setText keeps its styling spans.
        helpText.setText(infoText);
    }
}
