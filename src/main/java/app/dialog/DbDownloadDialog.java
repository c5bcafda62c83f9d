/*
 * Shows a dialog to choose between an incremental and a complete option, then go next or cancel.
 * onCreate caps the dialog width, checks incremental by default and routes all four views to
 * onClick. Each click passes its view id to the listener. The two radio clicks keep the dialog
 * open, while cancel and next also close it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.evveria.familytree.R;
import com.evveria.familytree.utility.AppUtils;

import app.ui.ids.ViewIds;

public final class DbDownloadDialog extends Dialog implements View.OnClickListener {

    public interface DbDownloadListener {
        void onOptionSelected(int id);
    }

    /**
     * Kept for the window manager and the dp conversion in onCreate.
     */
    private final Activity activity;

    private final DbDownloadListener listener;

    public DbDownloadDialog(Activity activity, DbDownloadListener onDbDwloadDialogEventListener) {
        super(activity);
        this.activity = activity;
        listener = onDbDwloadDialogEventListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioIncremental:
                // The listener hears about each option change as soon as it happens, so it can
                // track the current choice itself.
                listener.onOptionSelected(R.id.radioIncremental);
                ((RadioButton) findViewById(ViewIds.radioIncremental))
                        .setChecked(true);
                ((RadioButton) findViewById(ViewIds.radioComplete))
                        .setChecked(false);
                return;
            case R.id.radioComplete:
                listener.onOptionSelected(R.id.radioComplete);
                ((RadioButton) findViewById(ViewIds.radioIncremental))
                        .setChecked(false);
                ((RadioButton) findViewById(ViewIds.radioComplete))
                        .setChecked(true);
                return;
            case R.id.btnCancel:
                listener.onOptionSelected(R.id.btnCancel);
                break;
            case R.id.btnNext:
                listener.onOptionSelected(R.id.btnNext);
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_db_dwload);

        // reduce dialog width
        DisplayMetrics metrics = new DisplayMetrics();
        // Width is the default display's width in pixels, and maxWidth is 400 dp converted to
        // pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int maxWidth = AppUtils.Companion.dpToPx(activity, 400);
        // If maxWidth comes to 800 px, a 1080 px wide screen gets an 800 px root, while a 720 px
        // one keeps the layout width. The root must be a LinearLayout for this cast to succeed.
        if (width > maxWidth) {
            ((LinearLayout) findViewById(ViewIds.root)).getLayoutParams().width = maxWidth;
        }

        ((RadioButton) findViewById(ViewIds.radioIncremental))
                .setChecked(true);
        // Incremental starts checked without any listener call, so a listener that has received no
        // radio event has not been told which option is showing.
        findViewById(ViewIds.radioIncremental).setOnClickListener(this);
        findViewById(ViewIds.radioComplete).setOnClickListener(this);
        findViewById(ViewIds.btnCancel).setOnClickListener(this);
        findViewById(ViewIds.btnNext).setOnClickListener(this);
    }
}
