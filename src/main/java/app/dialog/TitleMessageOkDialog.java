/*
 * Displays a title and a message with an OK button. A click on OK reports R.id.btnOk to the
 * listener and then closes the dialog. OnOkClickListener turns the id-based callback into
 * onOkClick with no arguments. It has a single abstract method, so callers can pass a lambda.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evveria.familytree.R;

import app.ui.ids.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class TitleMessageOkDialog extends Dialog implements View.OnClickListener {
    private final OnDialogTitleMessageOkEventListener onDialogTitleMessageOkEventListener;
    private final String title;
    private final String message;

    public TitleMessageOkDialog(final Activity ACTIVITY, final String title, final String message, final OnDialogTitleMessageOkEventListener onDialogTitleMessageOkEventListener) {
        super(ACTIVITY);
        Intrinsics.checkNotNullParameter(ACTIVITY,"activity");
        Intrinsics.checkNotNullParameter(title,"title");
        Intrinsics.checkNotNullParameter(message,"message");
        Intrinsics.checkNotNullParameter(onDialogTitleMessageOkEventListener,"onDialogTitleMessageOkEventListener");

        this.onDialogTitleMessageOkEventListener = onDialogTitleMessageOkEventListener;
        this.title = title;
        this.message = message;
    }

    @Override
    public void onClick(final View view) {
        Intrinsics.checkNotNullParameter(view,"view");

        // Only a click on OK notifies the listener. Closing by cancel never reaches onClick, so
        // the listener is not called.
        if (view.getId() == R.id.btnOk) {
            onDialogTitleMessageOkEventListener.onOptionSelected(R.id.btnOk);
        }

        // The dialog closes after the listener returns.
        dismiss();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_title_message_ok);

        final var titleTextView = (TextView) findViewById(ViewIds.title);
        Intrinsics.checkNotNullExpressionValue(titleTextView,"title");
        titleTextView.setText(title);

        final var messageTextView = (TextView) findViewById(ViewIds.message);
        Intrinsics.checkNotNullExpressionValue(messageTextView,"message");
        messageTextView.setText(message);

        ((Button) findViewById(ViewIds.btnOk)).setOnClickListener(this);
    }

    /**
     * Receives R.id.btnOk when OK is clicked.
     */
    public interface OnDialogTitleMessageOkEventListener {
        void onOptionSelected(int id);
    }

    /**
     * Implement onOkClick instead of onOptionSelected when only the OK event matters.
     */
    public interface OnOkClickListener extends OnDialogTitleMessageOkEventListener {
        void onOkClick();

        /**
         * This ignores the id and calls onOkClick for any id it receives. In this dialog that is
         * only btnOk.
         */
        @Override
        default void onOptionSelected(int id) {
            onOkClick();
        }
    }
}
