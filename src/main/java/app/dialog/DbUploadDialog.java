/*
 * Shows a dialog with cancel and next buttons and a width capped at 400 dp. Either button passes
 * its view id to the listener and then closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.evveria.familytree.R;
import com.evveria.familytree.utility.AppUtils;

import app.ui.ids.ViewIds;

public final class DbUploadDialog extends Dialog implements View.OnClickListener {

    public interface DbUploadListener {
        void onOptionSelected(int id);
    }

    private final Activity activity;

    private final DbUploadListener listener;

    public DbUploadDialog(Activity activity, DbUploadListener onDbUploadDialogEventListener) {
        super(activity);
        this.activity = activity;
        listener = onDbUploadDialogEventListener;
    }

    @Override
    public void onClick(View v) {
        // The switch maps the clicked view to the id passed on. Any other view returns before the
        // listener or dismiss runs.
        int id;
        switch (v.getId()) {
            case R.id.btnCancel:
                id = R.id.btnCancel;
                break;
            case R.id.btnNext:
                id = R.id.btnNext;
                break;
            default:
                return;
        }
        listener.onOptionSelected(id);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_db_upload);

        // reduce dialog width
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int maxWidth = AppUtils.Companion.dpToPx(activity, 400);
        // The cap applies only when the screen is wider than 400 dp in pixels, and narrower
        // screens keep the layout width. The root must be a LinearLayout for the cast to succeed.
        if (width > maxWidth) {
            ((LinearLayout) findViewById(ViewIds.root)).getLayoutParams().width = maxWidth;
        }

        findViewById(ViewIds.btnCancel).setOnClickListener(this);
        findViewById(ViewIds.btnNext).setOnClickListener(this);
    }
}
