/*
 * A dialog that asks whether to add family members for a named contact now or later. onCreate
 * fills the layout, caps its width, fills in the two messages, shows the contact's thumbnail from
 * the app's external "thm" folder when allowed and present, and wires the two buttons back to this
 * class. onClick hands the clicked button's view id to the caller's listener, then closes the
 * dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ids.ViewIds;

import com.evveria.familytree.R;
import com.evveria.familytree.utility.AppUtils;
import com.evveria.familytree.utility.RoundedImageView;
import com.evveria.familytree.utility.TreeImageGetter;

import org.jetbrains.annotations.NotNull;

import java.io.File;

public final class AddFamilyMembersDialog extends Dialog implements android.view.View.OnClickListener {

    private final Activity activity;
    private final OnAddFamilyMembersListener listener;
    private final String contactName;
    private final String thumbnailFile;
    /**
     * Compared against "N" in onCreate. Any other value means try to show the thumbnail.
     */
    private final String thumbnailMode;


    public AddFamilyMembersDialog(@NotNull Activity activity,
                                  @NotNull String contactName,
                                  @NotNull String thumbnailMode,
                                  @NotNull String thumbnailFile,
                                  @NotNull OnAddFamilyMembersListener onDialogAddFamilyMembersEventListener) {
        super(activity);

        this.activity = activity;
        this.contactName = contactName;
        this.thumbnailMode = thumbnailMode;
        this.thumbnailFile = thumbnailFile;
        listener = onDialogAddFamilyMembersEventListener;
    }

    @Override
    public void onClick(View v) {
        // Matching is done on R.id values, and the listener gets that same id, so callers tell the
        // choices apart by comparing against R.id.btnLater and R.id.btnContinue. Clicks on any
        // other id neither notify nor dismiss.
        switch (v.getId()) {
            case R.id.btnLater:
            case R.id.btnContinue:
                listener.onOptionSelected(v.getId());
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_add_family_members);

        // Measures the screen in pixels and narrows the root only when the screen is wider than
        // 400 dp. For example, if dpToPx returns 1050 on a 1080-pixel-wide screen, the root
        // becomes 1050 wide. On a narrower screen the layout's own width is kept.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        int maxWidth = AppUtils.Companion.dpToPx(activity, 400);
        if (screenWidth > maxWidth) {
            LinearLayout root = findViewById(ViewIds.root);
            root.getLayoutParams().width = maxWidth;
        }

        TextView addFamilyMembersNow = findViewById(ViewIds.addFamilyMembersNow);
        // contactName is formatted into the string resource's placeholder.
        addFamilyMembersNow.setText(activity.getString(R.string.add_family_members_now, contactName));

        String addLaterMsg = activity.getString(R.string.add_family_members_later);
        // The "later" text is treated as HTML, and TreeImageGetter supplies any images it refers
        // to.
        Spanned msg = AppUtils.Companion.htmlToSpanned(addLaterMsg, new TreeImageGetter(activity));

        TextView addFamilyMembersLater = findViewById(ViewIds.addFamilyMembersLater);
        addFamilyMembersLater.setText(msg);

        // Mode "N" always hides the thumbnail. For any other mode, a missing file leaves the
        // view's visibility as the layout sets it.
        if (thumbnailMode.equals("N")) {
            RoundedImageView thumbnail = findViewById(ViewIds.thumbnail);
            thumbnail.setVisibility(View.GONE);
        } else {
            File thmFolder = activity.getExternalFilesDir("thm");
            File thmFile = new File(thmFolder.getAbsolutePath(), this.thumbnailFile);

            boolean fileExist = thmFile.exists();
            if (fileExist) {
                // If loading the image throws, the thumbnail is hidden instead, so the dialog
                // still opens.
                try {
                    RoundedImageView thumbnail = findViewById(ViewIds.thumbnail);
                    thumbnail.setVisibility(View.VISIBLE);
                    thumbnail.setImageURI(Uri.fromFile(thmFile));
                } catch (Exception e) {
                    RoundedImageView thumbnail = findViewById(ViewIds.thumbnail);
                    thumbnail.setVisibility(View.GONE);
                }
            }
        }

        TextView btnLater = findViewById(ViewIds.btnLater);
        btnLater.setOnClickListener(this);

        TextView btnContinue = findViewById(ViewIds.btnContinue);
        btnContinue.setOnClickListener(this);
    }

    public interface OnAddFamilyMembersListener {
        void onOptionSelected(int action);
    }
}
