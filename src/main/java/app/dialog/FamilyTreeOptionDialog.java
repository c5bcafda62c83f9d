/*
 * Presents the settings for a family tree view: a generation limit from one to eight, a resolution
 * from one to five, background colour, birthday visibility, sharing as picture or PDF, and an info
 * entry. The constructor stores the current settings and a listener. onCreate inflates the layout,
 * routes every control to onClick, and shows the stored settings by checking the matching radio
 * buttons and choosing icons and labels. onClick passes the clicked view's R.id to the listener.
 * The dialog never changes its own final fields, so the listener must act on each id it receives.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evveria.familytree.R;

import app.ui.ids.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class FamilyTreeOptionDialog extends Dialog implements View.OnClickListener {
    /**
     * Expected to be 1 to 8; any other value leaves every generation button unchecked.
     */
    private final int generationLimit;
    /**
     * Expected to be 1 to 5; any other value leaves every resolution button unchecked.
     */
    private final int resolution;
    /**
     * Chooses between the white and black icon and label on the background control.
     */
    private final boolean whiteBackground;
    /**
     * Receives the R.id of whichever control was clicked.
     */
    private final OnFamilyTreeOptionDialogEventListener onDialogFamilyTreeOptionEventListener;
    /**
     * Chooses between the hide and show variants of the birthday control.
     */
    private final boolean showBirthdays;

    /**
     * A null activity or listener makes the Intrinsics checks throw. The settings are only
     * displayed, never validated.
     */
    public FamilyTreeOptionDialog(final Activity ACTIVITY, final int generationLimit, final int resolution, final boolean whiteBackground, final boolean showBirthdays, final OnFamilyTreeOptionDialogEventListener onFamilyTreeOptionDialogEventListener) {
        super(ACTIVITY);
        Intrinsics.checkNotNullParameter(ACTIVITY,"activity");
        Intrinsics.checkNotNullParameter(onFamilyTreeOptionDialogEventListener,"onFamilyTreeOptionDialogEventListener");

        this.generationLimit = generationLimit;
        this.resolution = resolution;
        this.whiteBackground = whiteBackground;
        this.showBirthdays = showBirthdays;
        onDialogFamilyTreeOptionEventListener = onFamilyTreeOptionDialogEventListener;
    }

    @Override
    public void onClick(final View view) {
        Intrinsics.checkNotNullParameter(view,"view");
        // The switch compares against R.id values, while onCreate looks views up through ViewIds.
        // A click is recognised only if the two ids are the same; any unmatched id does nothing.
        switch (view.getId()) {
            case R.id.only1:
                // The listener runs before dismiss(), so it is called while the dialog is still
                // showing. Each generation choice closes the dialog.
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.only1);
                dismiss();
                break;
            case R.id.upTo2:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.upTo2);
                dismiss();
                break;
            case R.id.upTo3:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.upTo3);
                dismiss();
                break;
            case R.id.upTo4:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.upTo4);
                dismiss();
                break;
            case R.id.upTo5:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.upTo5);
                dismiss();
                break;
            case R.id.upTo6:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.upTo6);
                dismiss();
                break;
            case R.id.upTo7:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.upTo7);
                dismiss();
                break;
            case R.id.upTo8:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.upTo8);
                dismiss();
                break;
            // The resolution cases do not dismiss, so the dialog stays open after a resolution is
            // picked.
            case R.id.res1:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.res1);
                break;
            case R.id.res2:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.res2);
                break;
            case R.id.res3:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.res3);
                break;
            case R.id.res4:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.res4);
                break;
            case R.id.res5:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.res5);
                break;
            // The background, birthday and share actions report their id and then close the
            // dialog.
            case R.id.changeBg:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.changeBg);
                dismiss();
                break;
            case R.id.showHideDate:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.showHideDate);
                dismiss();
                break;
            case R.id.shareFamilyTreePic:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.shareFamilyTreePic);
                dismiss();
                break;
            case R.id.shareFamilyTreePdf:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.shareFamilyTreePdf);
                dismiss();
                break;
            // Info reports its id but leaves the dialog open.
            case R.id.info:
                onDialogFamilyTreeOptionEventListener.onOptionSelected(R.id.info);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        // This must run before any findViewById call. Every view looked up below must exist in
        // this layout, or the call on the null result throws.
        setContentView(R.layout.dialog_family_tree_option);

        ((RadioButton) findViewById(ViewIds.only1)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.upTo2)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.upTo3)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.upTo4)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.upTo5)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.upTo6)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.upTo7)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.upTo8)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.res1)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.res2)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.res3)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.res4)).setOnClickListener(this);
        ((RadioButton) findViewById(ViewIds.res5)).setOnClickListener(this);
        ((ImageView) findViewById(ViewIds.changeBg)).setOnClickListener(this);
        ((ImageView) findViewById(ViewIds.showHideDate)).setOnClickListener(this);
        ((ImageView) findViewById(ViewIds.shareFamilyTreePic)).setOnClickListener(this);
        ((ImageView) findViewById(ViewIds.shareFamilyTreePdf)).setOnClickListener(this);
        ((ImageView) findViewById(ViewIds.info)).setOnClickListener(this);

        // setChecked does not call click listeners, so setting the initial state here never
        // reaches the listener.
        selectGeneration(generationLimit);
        selectResolution(resolution);

        // When birthdays are shown, the control displays the hide icon and hide_birthday label.
        // Otherwise it displays the show icon and show_birthday label.
        if (showBirthdays) {
            ((ImageView) findViewById(ViewIds.showHideDate)).setImageResource(R.drawable.ic_date_hide);
            final var textShowHideDate = (TextView) findViewById(ViewIds.textShowHideDate);
            // Throws with the given name if the layout lacks this view, instead of failing later
            // on setText.
            Intrinsics.checkNotNullExpressionValue(textShowHideDate, "textShowHideDate");
            textShowHideDate.setText(getContext().getString(R.string.hide_birthday));
        }
        else {
            ((ImageView) findViewById(ViewIds.showHideDate)).setImageResource(R.drawable.ic_date_show);
            final var textShowHideDate = (TextView) findViewById(ViewIds.textShowHideDate);
            Intrinsics.checkNotNullExpressionValue(textShowHideDate, "textShowHideDate");
            textShowHideDate.setText(getContext().getString(R.string.show_birthday));
        }

        // When whiteBackground is true, the white icon and set_background_white label are used;
        // otherwise the black variants are.
        if (whiteBackground) {
            ((ImageView) findViewById(ViewIds.changeBg)).setImageResource(R.drawable.ic_bg_white);

            final var bgColorText = (TextView) findViewById(ViewIds.bgColor);
            Intrinsics.checkNotNullExpressionValue(bgColorText, "bgColor");
            bgColorText.setText(getContext().getString(R.string.set_background_white));
        }
        else {
            ((ImageView) findViewById(ViewIds.changeBg)).setImageResource(R.drawable.ic_bg_black);

            final var bgColorText = (TextView) findViewById(ViewIds.bgColor);
            Intrinsics.checkNotNullExpressionValue(bgColorText, "bgColor");
            bgColorText.setText(getContext().getString(R.string.set_background_black));
        }
    }

    /**
     * Maps the limit to one button, for example 3 to upTo3. A value such as 0 or 9 matches no case
     * and leaves radioButton null.
     */
    private void selectGeneration(final int generationLimit) {
        RadioButton radioButton = null;

        switch (generationLimit) {
            case 1:
                radioButton = (RadioButton) findViewById(ViewIds.only1);
                Intrinsics.checkNotNullExpressionValue(radioButton,"only1");
                break;
            case 2:
                radioButton = (RadioButton) findViewById(ViewIds.upTo2);
                Intrinsics.checkNotNullExpressionValue(radioButton,"upTo2");
                break;
            case 3:
                radioButton = (RadioButton) findViewById(ViewIds.upTo3);
                Intrinsics.checkNotNullExpressionValue(radioButton,"upTo3");
                break;
            case 4:
                radioButton = (RadioButton) findViewById(ViewIds.upTo4);
                Intrinsics.checkNotNullExpressionValue(radioButton,"upTo4");
                break;
            case 5:
                radioButton = (RadioButton) findViewById(ViewIds.upTo5);
                Intrinsics.checkNotNullExpressionValue(radioButton,"upTo5");
                break;
            case 6:
                radioButton = (RadioButton) findViewById(ViewIds.upTo6);
                Intrinsics.checkNotNullExpressionValue(radioButton,"upTo6");
                break;
            case 7:
                radioButton = (RadioButton) findViewById(ViewIds.upTo7);
                Intrinsics.checkNotNullExpressionValue(radioButton,"upTo7");
                break;
            case 8:
                radioButton = (RadioButton) findViewById(ViewIds.upTo8);
                Intrinsics.checkNotNullExpressionValue(radioButton,"upTo8");
                break;
        }

        // This null check is what makes an out-of-range value check nothing rather than throw.
        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    /**
     * Same mapping for resolution, for example 5 to res5. The default arm leaves radioButton null
     * for values outside 1 to 5.
     */
    private void selectResolution(final int resolutionCurrent) {
        RadioButton radioButton = null;

        switch (resolutionCurrent) {
            case 1 -> {
                radioButton = (RadioButton) findViewById(ViewIds.res1);
                Intrinsics.checkNotNullExpressionValue(radioButton,"res1");
            }
            case 2 -> {
                radioButton = (RadioButton) findViewById(ViewIds.res2);
                Intrinsics.checkNotNullExpressionValue(radioButton,"res2");
            }
            case 3 -> {
                radioButton = (RadioButton) findViewById(ViewIds.res3);
                Intrinsics.checkNotNullExpressionValue(radioButton,"res3");
            }
            case 4 -> {
                radioButton = (RadioButton) findViewById(ViewIds.res4);
                Intrinsics.checkNotNullExpressionValue(radioButton,"res4");
            }
            case 5 -> {
                radioButton = (RadioButton) findViewById(ViewIds.res5);
                Intrinsics.checkNotNullExpressionValue(radioButton,"res5");
            }
            default -> {
            }
        }

        if (radioButton != null) {
            radioButton.setChecked(true);
        }
    }

    /**
     * Callers switch on the R.id they receive to tell which option was chosen.
     */
    public interface OnFamilyTreeOptionDialogEventListener {
        void onOptionSelected(int id);
    }
}
