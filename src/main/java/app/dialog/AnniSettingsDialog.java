/*
 * Shows a dialog for anniversary reminder settings. Two checkboxes turn birthday and wedding-day
 * reminders on or off, and two sets of six radio buttons pick how many days ahead: 3, 5, 7, 10, 30
 * or 60. The constructor stores the starting values, and onCreate applies them once the layout is
 * inflated. Each radio click updates the matching day field. Save hands the checkbox states and
 * both day fields to the listener and closes the dialog, while cancel closes it without a
 * callback.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.evveria.familytree.R;

import app.ui.ids.ViewIds;

public final class AnniSettingsDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the result of a save. The id is that of the clicked save view, and both booleans
     * are read from the checkboxes at the moment of the click.
     */
    public interface AnniSettingsListener {
        void onSettingsSaved(int id, boolean cbxBirthDay, int birthDay, boolean cbxWeddiDay, int weddiDay);
    }

    /**
     * Starting checkbox states. They only seed the checkboxes in onCreate, and save reads the
     * checkboxes directly, so toggles the user makes are never copied back here.
     */
    private boolean birthDayReminder;
    /**
     * Day counts reported on save. They start from the constructor and change only through radio
     * clicks. A starting value outside the six choices, say 14, checks no radio but is still sent
     * as 14 unless the user picks one.
     */
    private int birthDayDays;
    private boolean weddiDayReminder;
    private int weddiDays;

    private final AnniSettingsListener listener;

    public AnniSettingsDialog(Activity activity,
                              boolean birthDayRem, int birthDays,
                              boolean weddiDayRem, int weddiDays,
                              AnniSettingsListener onDialogAnniSettingsEventListener) {
        super(activity);
        this.birthDayReminder = birthDayRem;
        this.birthDayDays = birthDays;
        this.weddiDayReminder = weddiDayRem;
        this.weddiDays = weddiDays;
        listener = onDialogAnniSettingsEventListener;
    }

    /**
     * Clears all six birthday radios, then checks the one matching days, so at most one stays
     * checked. A value other than 3, 5, 7, 10, 30 or 60 leaves all six unchecked.
     */
    private void checkBirthDayRadio(int days) {
        RadioButton rbtn = findViewById(ViewIds.birthDay03);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.birthDay05);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.birthDay07);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.birthDay10);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.birthDay30);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.birthDay60);
        rbtn.setChecked(false);
        switch (days) {
            case 3:
                rbtn = findViewById(ViewIds.birthDay03);
                break;
            case 5:
                rbtn = findViewById(ViewIds.birthDay05);
                break;
            case 7:
                rbtn = findViewById(ViewIds.birthDay07);
                break;
            case 10:
                rbtn = findViewById(ViewIds.birthDay10);
                break;
            case 30:
                rbtn = findViewById(ViewIds.birthDay30);
                break;
            case 60:
                rbtn = findViewById(ViewIds.birthDay60);
                break;
            default:
                return;
        }
        rbtn.setChecked(true);
    }

    /**
     * Same clear-then-check rule as checkBirthDayRadio, applied to the six wedding-day radios.
     */
    private void checkWeddiDayRadio(int days) {
        RadioButton rbtn = findViewById(ViewIds.weddiDay03);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.weddiDay05);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.weddiDay07);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.weddiDay10);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.weddiDay30);
        rbtn.setChecked(false);
        rbtn = findViewById(ViewIds.weddiDay60);
        rbtn.setChecked(false);
        switch (days) {
            case 3:
                rbtn = findViewById(ViewIds.weddiDay03);
                break;
            case 5:
                rbtn = findViewById(ViewIds.weddiDay05);
                break;
            case 7:
                rbtn = findViewById(ViewIds.weddiDay07);
                break;
            case 10:
                rbtn = findViewById(ViewIds.weddiDay10);
                break;
            case 30:
                rbtn = findViewById(ViewIds.weddiDay30);
                break;
            case 60:
                rbtn = findViewById(ViewIds.weddiDay60);
                break;
            default:
                return;
        }
        rbtn.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Radio clicks return early, so the dialog stays open while the user changes choices. Only
        // cancel and save fall through to dismiss below, and clicks from any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.birthDay03:
                checkBirthDayRadio(3);
                birthDayDays = 3;
                return;
            case R.id.birthDay05:
                checkBirthDayRadio(5);
                birthDayDays = 5;
                return;
            case R.id.birthDay07:
                checkBirthDayRadio(7);
                birthDayDays = 7;
                return;
            case R.id.birthDay10:
                checkBirthDayRadio(10);
                birthDayDays = 10;
                return;
            case R.id.birthDay30:
                checkBirthDayRadio(30);
                birthDayDays = 30;
                return;
            case R.id.birthDay60:
                checkBirthDayRadio(60);
                birthDayDays = 60;
                return;
            case R.id.weddiDay03:
                checkWeddiDayRadio(3);
                weddiDays = 3;
                return;
            case R.id.weddiDay05:
                checkWeddiDayRadio(5);
                weddiDays = 5;
                return;
            case R.id.weddiDay07:
                checkWeddiDayRadio(7);
                weddiDays = 7;
                return;
            case R.id.weddiDay10:
                checkWeddiDayRadio(10);
                weddiDays = 10;
                return;
            case R.id.weddiDay30:
                checkWeddiDayRadio(30);
                weddiDays = 30;
                return;
            case R.id.weddiDay60:
                checkWeddiDayRadio(60);
                weddiDays = 60;
                return;
            // Cancel reaches dismiss without calling the listener, so the edited day fields are
            // dropped.
            case R.id.cancel:
                break;
            case R.id.save:
                // The day values come from the fields kept current by the radio clicks above. The
                // reminder flags are read live from the checkboxes.
                listener.onSettingsSaved(v.getId(), ((CheckBox) findViewById(ViewIds.cbxBirthDayReminder)).isChecked(), birthDayDays, ((CheckBox) findViewById(ViewIds.cbxWeddiDayReminder)).isChecked(), weddiDays);
                break;
            default:
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call here or in the check helpers,
        // because those lookups search this content view.
        setContentView(R.layout.dialog_anni_settings);
        // Every radio, plus cancel and save, routes to the single onClick above, which tells them
        // apart by view id.
        findViewById(ViewIds.birthDay03).setOnClickListener(this);
        findViewById(ViewIds.birthDay05).setOnClickListener(this);
        findViewById(ViewIds.birthDay07).setOnClickListener(this);
        findViewById(ViewIds.birthDay10).setOnClickListener(this);
        findViewById(ViewIds.birthDay30).setOnClickListener(this);
        findViewById(ViewIds.birthDay60).setOnClickListener(this);
        findViewById(ViewIds.weddiDay03).setOnClickListener(this);
        findViewById(ViewIds.weddiDay05).setOnClickListener(this);
        findViewById(ViewIds.weddiDay07).setOnClickListener(this);
        findViewById(ViewIds.weddiDay10).setOnClickListener(this);
        findViewById(ViewIds.weddiDay30).setOnClickListener(this);
        findViewById(ViewIds.weddiDay60).setOnClickListener(this);
        findViewById(ViewIds.cancel).setOnClickListener(this);
        findViewById(ViewIds.save).setOnClickListener(this);
        ((CheckBox) findViewById(ViewIds.cbxBirthDayReminder)).setChecked(birthDayReminder);
        ((CheckBox) findViewById(ViewIds.cbxWeddiDayReminder)).setChecked(weddiDayReminder);
        // Runs only after the layout exists. Earlier, the helpers would find no radio buttons to
        // check.
        checkBirthDayRadio(birthDayDays);
        checkWeddiDayRadio(weddiDays);
    }
}
