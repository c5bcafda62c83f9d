/*
 * Shows a dialog for choosing one of three avatar options, numbered 1 to 3. The constructor stores
 * the current choice and onCreate checks its radio. Radio clicks update the stored choice while
 * the dialog stays open. Save reports that choice to the listener before closing, while cancel
 * closes without a callback.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.evveria.familytree.R;

import app.ui.ids.ViewIds;

public final class AvatarSettingDialog extends Dialog implements View.OnClickListener {

    public interface AvatarSettingListener {
        void onAvatarSaved(int id, int choice);
    }

    /**
     * Choice reported on save. A starting value other than 1, 2 or 3 checks no radio, but it is
     * still reported unless the user clicks one.
     */
    private int avatarSetting;

    private final AvatarSettingListener listener;

    public AvatarSettingDialog(Activity activity, int avatarChoice, AvatarSettingListener onDialogAvSettingEventListener) {
        super(activity);
        this.avatarSetting = avatarChoice;
        listener = onDialogAvSettingEventListener;
    }

    /**
     * Unchecks all three radios first and then checks the one for choice, so at most one is
     * checked. An unknown choice returns after clearing and leaves none checked.
     */
    private void checkAvatarRadio(int choice) {
        RadioButton rbtn = findViewById(ViewIds.radioAv1);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.radioAv2);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.radioAv3);
        rbtn.setChecked(false);
        switch (choice) {
            case 1:
                rbtn = findViewById(ViewIds.radioAv1);
                break;
            case 2:
                rbtn = findViewById(ViewIds.radioAv2);
                break;
            case 3:
                rbtn = findViewById(ViewIds.radioAv3);
                break;
            default:
                return;
        }
        rbtn.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Radio clicks return without dismissing. Cancel and save break out to dismiss, and other
        // views are ignored.
        switch (v.getId()) {
            case R.id.radioAv1:
                checkAvatarRadio(1);
                avatarSetting = 1;
                return;
            case R.id.radioAv2:
                checkAvatarRadio(2);
                avatarSetting = 2;
                return;
            case R.id.radioAv3:
                checkAvatarRadio(3);
                avatarSetting = 3;
                return;
            case R.id.cancel:
                break;
            case R.id.save:
                listener.onAvatarSaved(v.getId(), avatarSetting);
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_avatar_setting);
        findViewById(ViewIds.radioAv1).setOnClickListener(this);
        findViewById(ViewIds.radioAv2).setOnClickListener(this);
        findViewById(ViewIds.radioAv3).setOnClickListener(this);
        findViewById(ViewIds.cancel).setOnClickListener(this);
        findViewById(ViewIds.save).setOnClickListener(this);
        checkAvatarRadio(avatarSetting);
    }
}
