/*
 * Offers a choice between family unit and family tree through two floating action buttons.
 * onCreate routes both buttons to onClick, which reports the clicked button's R.id to the listener
 * and then closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evveria.familytree.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ui.ids.ViewIds;
import kotlin.jvm.internal.Intrinsics;

/**
 * A dialog with two floating buttons to let the user select family unit or tree mode.
 */
public final class FamilyUnitTreeOptionDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives R.id.familyUnitFab or R.id.familyTreeFab.
     */
    private final OnDialogFamilyUnitTreeOptionEventListener onDialogFamilyUnitTreeOptionEventListener;

    public FamilyUnitTreeOptionDialog(final Activity ACTIVITY, final OnDialogFamilyUnitTreeOptionEventListener onDialogFamilyUnitTreeOptionEventListener) {
        super(ACTIVITY);
        Intrinsics.checkNotNullParameter(ACTIVITY,"activity");
        Intrinsics.checkNotNullParameter(onDialogFamilyUnitTreeOptionEventListener,"onDialogFamilyUnitTreeOptionEventListener");

        this.onDialogFamilyUnitTreeOptionEventListener = onDialogFamilyUnitTreeOptionEventListener;
    }

    @Override
    public void onClick(final View view) {
        Intrinsics.checkNotNullParameter(view,"view");

        // The listener is called before dismiss() in each case. The dismiss() after the switch
        // also closes the dialog for an id that matches neither case.
        switch (view.getId()) {
            case R.id.familyUnitFab -> {
                onDialogFamilyUnitTreeOptionEventListener.onOptionSelected(R.id.familyUnitFab);
                dismiss();
            }
            case R.id.familyTreeFab -> {
                onDialogFamilyUnitTreeOptionEventListener.onOptionSelected(R.id.familyTreeFab);
                dismiss();
            }
        }

        dismiss();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.dialog_family_unit_tree_option);

        ((FloatingActionButton) findViewById(ViewIds.familyUnitFab)).setOnClickListener(this);
        ((FloatingActionButton) findViewById(ViewIds.familyTreeFab)).setOnClickListener(this);
    }

    /**
     * The id is the R.id of the floating button that was clicked.
     */
    public interface OnDialogFamilyUnitTreeOptionEventListener {
        void onOptionSelected(int id);
    }
}
