/*
 * Displays a title and a message in a left-aligned layout with an OK button that only closes the
 * dialog. It takes no listener, so the caller is never told when the dialog closes.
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

public final class TitleMessageDialog extends Dialog implements View.OnClickListener {
    private final String titleText;
    private final String messageText;

    /**
     * Null arguments make the Intrinsics checks throw. The texts are held until onCreate sets
     * them.
     */
    public TitleMessageDialog(final Activity ACTIVITY, final String title, final String message) {
        super(ACTIVITY);
        Intrinsics.checkNotNullParameter(ACTIVITY,"activity");
        Intrinsics.checkNotNullParameter(title,"title");
        Intrinsics.checkNotNullParameter(message,"message");

        titleText = title;
        messageText = message;
    }

    @Override
    public void onClick(final View view) {
        Intrinsics.checkNotNullParameter(view,"view");

        // Every click closes the dialog whatever its id. Only btnOk is wired to this handler.
        dismiss();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // This layout must contain the title, message and btnOk views used below.
        setContentView(R.layout.dialog_title_message_left_align_ok);

        final var title = (TextView) findViewById(ViewIds.title);
        Intrinsics.checkNotNullExpressionValue(title,"title");
        title.setText(titleText);
        
        final var message = (TextView) findViewById(ViewIds.message);
        Intrinsics.checkNotNullExpressionValue(message,"message");
        message.setText(messageText);

        ((Button) findViewById(ViewIds.btnOk)).setOnClickListener(this);
    }
}
