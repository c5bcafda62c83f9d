/*
 * Lets the user edit a person's birth, wedding and death dates as separate day, month and year
 * fields, and returns them to the caller as millisecond timestamps. onCreate reads the name, the
 * three timestamps and an optional focus hint from the launching Intent. It fills the fields for
 * every timestamp that is not the marker -9876987654321L and wires up the cancel and save buttons.
 * Save runs validateAndReturnDates, which parses the groups in the order birth, wedding, death and
 * checks birth ≤ death, birth ≤ wedding and wedding ≤ death. Only then does it set RESULT_OK with
 * the three values under the keys they arrived with. Any failure shows a warning snackbar, focuses
 * a field and leaves the screen open.
 */
package com.evveria.familytree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evveria.familytree.R;
import com.evveria.familytree.utility.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class DateSetting extends AppCompatActivity {
    /**
     * Each date is held as epoch milliseconds, or as -9876987654321L when no date is set. Every
     * check in this class compares against that same literal, so changing the marker means
     * changing it at each site.
     */
    private long birthDate;
    private long deathDate;
    private long weddingDate;

    /**
     * These marker values only last until onCreate, which overwrites all three from the launching
     * extras.
     */
    public DateSetting() {
        this.birthDate = -9876987654321L;
        this.deathDate = -9876987654321L;
        this.weddingDate = -9876987654321L;
    }

    /**
     * Reads all nine fields on each call and recomputes every date before the cross-checks. A
     * value stored by an earlier failed attempt therefore never reaches the comparisons. Each
     * early return keeps the activity open without setting a result.
     */
    private final void validateAndReturnDates() {
        EditText birthDay = (EditText) getViewById(R.id.birthDay);
        String birthDayString = birthDay.getText().toString();
        EditText birthMth = (EditText) getViewById(R.id.birthMth);
        String birthMonthString = birthMth.getText().toString();
        EditText birthYer = (EditText) getViewById(R.id.birthYer);
        String birthYearString = birthYer.getText().toString();
        // A group counts as entered once any of its three fields has text. A group with all three
        // fields empty means no date, while a partly filled group is rejected.
        if (birthDayString.length() > 0 || birthMonthString.length() > 0 || birthYearString.length() > 0) {
            // Missing parts are checked in the order day, month, year. With only the year typed,
            // the warning therefore focuses the day field.
            if (birthDayString.length() == 0) {
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.birth_date_incomplete);
                companion.makeWarningSnackbar(date_setting, root, string).show();
                ((EditText) getViewById(R.id.birthDay)).requestFocus();
                return;
            }
            if (birthMonthString.length() == 0) {
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.birth_date_incomplete);
                companion.makeWarningSnackbar(date_setting, root, string).show();
                ((EditText) getViewById(R.id.birthMth)).requestFocus();
                return;
            }
            if (birthYearString.length() == 0) {
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.birth_date_incomplete);
                companion.makeWarningSnackbar(date_setting, root, string).show();
                ((EditText) getViewById(R.id.birthYer)).requestFocus();
                return;
            }
            // Fields 5, 3 and 1990 join to "5/3/1990". SimpleDateFormat accepts the one-digit day
            // and month because the slashes separate the numeric fields.
            String birthDateString = birthDayString + "/" + birthMonthString + "/" + birthYearString;
            // The formatter uses the device's default time zone, as Calendar.getInstance does in
            // onCreate, so a saved date is shown again as the same calendar day.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            // Non-lenient parsing rejects impossible dates: "31/2/2000" or month 13 throws
            // ParseException instead of rolling over into a later month. With four y letters the
            // year is taken literally, so a typed "90" means year 90, not 1990.
            sdf.setLenient(false);

            try {
                Date date = sdf.parse(birthDateString);
                this.birthDate = date.getTime();
            } catch (ParseException pe) {
                pe.printStackTrace();
                // Any unparseable birth date sends focus to the day field, whichever part is
                // actually wrong.
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.invalid_birth_date);
                companion.makeWarningSnackbar(date_setting, root, string).show();

                ((EditText) getViewById(R.id.birthDay)).requestFocus();
                return;
            }
        } else {
            // Emptying all three fields clears the birth date to the marker, even if the screen
            // opened with a date.
            this.birthDate = -9876987654321L;
        }
        EditText weddiDay = (EditText) getViewById(R.id.weddiDay);
        String weddiDayString = weddiDay.getText().toString();
        EditText weddiMth = (EditText) getViewById(R.id.weddiMth);
        String weddiMonthString = weddiMth.getText().toString();
        EditText weddiYer = (EditText) getViewById(R.id.weddiYer);
        String weddiYearString = weddiYer.getText().toString();
        // The wedding group follows the same rules as the birth group, with its own messages and
        // fields.
        if (weddiDayString.length() > 0 || weddiMonthString.length() > 0 || weddiYearString.length() > 0) {
            if (weddiDayString.length() == 0) {
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.weddi_date_incomplete);
                companion.makeWarningSnackbar(date_setting, root, string).show();
                ((EditText) getViewById(R.id.weddiDay)).requestFocus();
                return;
            }
            if (weddiMonthString.length() == 0) {
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.weddi_date_incomplete);
                companion.makeWarningSnackbar(date_setting, root, string).show();
                ((EditText) getViewById(R.id.weddiMth)).requestFocus();
                return;
            }
            if (weddiYearString.length() == 0) {
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.weddi_date_incomplete);
                companion.makeWarningSnackbar(date_setting, root, string).show();
                ((EditText) getViewById(R.id.weddiYer)).requestFocus();
                return;
            }
            String weddiDateString = weddiDayString + "/" + weddiMonthString + "/" + weddiYearString;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            sdf.setLenient(false);
            try {
                Date date = sdf.parse(weddiDateString);
                this.weddingDate = date.getTime();
            } catch (ParseException pe) {
                pe.printStackTrace();
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.invalid_weddi_date);
                companion.makeWarningSnackbar(date_setting, root, string).show();

                EditText weddiDay2 = (EditText) getViewById(R.id.weddiDay);
                weddiDay2.requestFocus();
                return;
            }
        } else {

            // The wedding date is cleared to the marker when all three of its fields are empty.
            this.weddingDate = -9876987654321L;
        }
        EditText deathDay = (EditText) getViewById(R.id.deathDay);
        String deathDayString = deathDay.getText().toString();
        EditText deathMth = (EditText) getViewById(R.id.deathMth);
        String deathMonthString = deathMth.getText().toString();
        EditText deathYer = (EditText) getViewById(R.id.deathYer);
        String deathYearString = deathYer.getText().toString();
        // The death group is validated last, so a birth or wedding error is always reported before
        // any death error.
        if (deathDayString.length() > 0 || deathMonthString.length() > 0 || deathYearString.length() > 0) {
            if (deathDayString.length() == 0) {
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.death_date_incomplete);
                companion.makeWarningSnackbar(date_setting, root, string).show();
                EditText deathDay2 = (EditText) getViewById(R.id.deathDay);
                deathDay2.requestFocus();
                return;
            }
            if (deathMonthString.length() == 0) {
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.death_date_incomplete);
                companion.makeWarningSnackbar(date_setting, root, string).show();
                EditText deathMth2 = (EditText) getViewById(R.id.deathMth);
                deathMth2.requestFocus();
                return;
            }
            if (deathYearString.length() == 0) {
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.death_date_incomplete);
                companion.makeWarningSnackbar(date_setting, root, string).show();
                EditText deathYer2 = (EditText) getViewById(R.id.deathYer);
                deathYer2.requestFocus();
                return;
            }
            String deathDateString = deathDayString + "/" + deathMonthString + "/" + deathYearString;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            sdf.setLenient(false);
            try {
                Date date = sdf.parse(deathDateString);
                this.deathDate = date.getTime();
            } catch (ParseException pe) {
                pe.printStackTrace();
                AppUtils.Companion companion = AppUtils.Companion;
                DateSetting date_setting = this;
                LinearLayout root = (LinearLayout) getViewById(R.id.root);
                String string = getString(R.string.invalid_death_date);
                companion.makeWarningSnackbar(date_setting, root, string).show();
                ((EditText) getViewById(R.id.deathDay)).requestFocus();
                return;
            }
        } else {
            this.deathDate = -9876987654321L;
        }
        // Each cross-check runs only when both dates in its pair are set, and uses strict
        // greater-than, so equal timestamps pass: a birth and death on the same day are accepted.
        if (this.birthDate != -9876987654321L && this.deathDate != -9876987654321L && this.birthDate > this.deathDate) {
            AppUtils.Companion companion = AppUtils.Companion;
            DateSetting date_setting = this;
            LinearLayout root = (LinearLayout) getViewById(R.id.root);
            String string = getString(R.string.death_date_earlier_than_birth_date);
            companion.makeWarningSnackbar(date_setting, root, string).show();
            ((EditText) getViewById(R.id.birthDay)).requestFocus();
            return;
        }
        // The checks run in a fixed order, so when birth is after both the wedding and the death,
        // the death message is the one shown.
        if (this.birthDate != -9876987654321L && this.weddingDate != -9876987654321L && this.birthDate > this.weddingDate) {
            AppUtils.Companion companion = AppUtils.Companion;
            DateSetting date_setting = this;
            LinearLayout root = (LinearLayout) getViewById(R.id.root);
            String string = getString(R.string.weddi_date_earlier_than_birth_date);
            companion.makeWarningSnackbar(date_setting, root, string).show();
            ((EditText) getViewById(R.id.weddiDay)).requestFocus();
            return;
        }
        // A wedding after the death is rejected. As with the birth-wedding check, focus goes to
        // the wedding day field.
        if (this.deathDate != -9876987654321L && this.weddingDate != -9876987654321L && this.weddingDate > this.deathDate) {
            AppUtils.Companion companion = AppUtils.Companion;
            DateSetting date_setting = this;
            LinearLayout root = (LinearLayout) getViewById(R.id.root);
            String string = getString(R.string.weddi_date_later_than_death_date);
            companion.makeWarningSnackbar(date_setting, root, string).show();
            ((EditText) getViewById(R.id.weddiDay)).requestFocus();
            return;
        }
        // The keys match those read in onCreate, so the result can be passed back in on a later
        // launch. Unset dates are returned as the marker value.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("BIRTH_DATE", this.birthDate);
        returnIntent.putExtra("WEDDI_DATE", this.weddingDate);
        returnIntent.putExtra("DEATH_DATE", this.deathDate);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Maps a layout id, boxed as an Integer, to its View. It is created on first lookup and stays
     * valid because setContentView runs only once.
     */
    private HashMap viewCache;

    public View getViewById(int i) {

        if (viewCache == null)
            viewCache = new HashMap();

        // A null from findViewById is cached too, but get then returns null again, so the lookup
        // is simply repeated on the next call.
        View pendingViewIds = (View) viewCache.get(i);
        if (pendingViewIds == null) {
            pendingViewIds = findViewById(i);
            viewCache.put(i, pendingViewIds);
        }
        return pendingViewIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_setting);
        Intent intent = getIntent();
        // The launching Intent must carry extras, since getExtras() is dereferenced directly.
        // Bundle.getLong returns 0 for an absent key, and 0 is not the marker, so the screen would
        // show it as a real date.
        Bundle extras = intent.getExtras();
        String name = extras.getString("NAME");
        birthDate = extras.getLong("BIRTH_DATE");
        deathDate = extras.getLong("DEATH_DATE");
        weddingDate = extras.getLong("WEDDI_DATE");

        // A null or unrecognised hint leaves focus wherever the layout puts it. The three known
        // values each focus the day field of their group.
        String requestFocus = extras.getString("REQUEST_FOCUS");

        TextView contactName = (TextView) getViewById(R.id.contactName);
        contactName.setText(name);

        if(requestFocus != null)
            switch (requestFocus) {
                case "birthDay":
                    ((EditText) getViewById(R.id.birthDay)).requestFocus();
                break;
                case "weddiDay":
                    ((EditText) getViewById(R.id.weddiDay)).requestFocus();
                break;
                case "deathDay":
                    ((EditText) getViewById(R.id.deathDay)).requestFocus();
                    break;
            }

        // One Calendar is reused for all three dates. setTime replaces its time each time, so
        // nothing carries over from one date to the next.
        Calendar calendar = Calendar.getInstance();

        if (birthDate != -9876987654321L) {

            Date date = new Date(birthDate);
            calendar.setTime(date);
            int birthYear = calendar.get(Calendar.YEAR);
            String birthYearString = String.valueOf(birthYear);
            int birthMonth = calendar.get(Calendar.MONTH);
            // Calendar.MONTH is zero-based, so a March date yields 2 and the field shows "3". Days
            // and months are written without leading zeros, which the save parser accepts.
            String birthMonthString = String.valueOf(birthMonth + 1);
            int birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            String birthDayString = String.valueOf(birthDay);

            ((EditText) getViewById(R.id.birthDay)).setText(birthDayString);
            ((EditText) getViewById(R.id.birthMth)).setText(birthMonthString);
            ((EditText) getViewById(R.id.birthYer)).setText(birthYearString);
        }
        if (weddingDate != -9876987654321L) {
            Date date = new Date(weddingDate);
            calendar.setTime(date);
            int birthYear = calendar.get(Calendar.YEAR);
            String birthYearString = String.valueOf(birthYear);
            int birthMonth = calendar.get(Calendar.MONTH);
            String birthMonthString = String.valueOf(birthMonth + 1);
            int birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            String birthDayString = String.valueOf(birthDay);

            ((EditText) getViewById(R.id.weddiDay)).setText(birthDayString);
            ((EditText) getViewById(R.id.weddiMth)).setText(birthMonthString);
            ((EditText) getViewById(R.id.weddiYer)).setText(birthYearString);
        }
        if (deathDate != -9876987654321L) {
            Date date = new Date(deathDate);
            calendar.setTime(date);
            int birthYear = calendar.get(Calendar.YEAR);
            String birthYearString = String.valueOf(birthYear);
            int birthMonth = calendar.get(Calendar.MONTH);
            String birthMonthString = String.valueOf(birthMonth + 1);
            int birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            String birthDayString = String.valueOf(birthDay);

            ((EditText) getViewById(R.id.deathDay)).setText(birthDayString);
            ((EditText) getViewById(R.id.deathMth)).setText(birthMonthString);
            ((EditText) getViewById(R.id.deathYer)).setText(birthYearString);
        }
        ((ImageView) getViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Cancel finishes without calling setResult, so the caller receives
                // RESULT_CANCELED and no dates.
                finish();
            }
        });
        ((ImageView) getViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Validation decides whether the screen closes: it finishes the activity only when
                // every check passes.
                validateAndReturnDates();
            }
        });
    }
}
