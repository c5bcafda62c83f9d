/*
 * A dialog offering six choices: add or select a mum, a dad or a child, each on its own table row
 * with a floating button. onCreate uses whether memberId and spouseId are zero to pick the labels
 * and hide rows that do not apply. onClick reports the tapped button's id to the caller's listener
 * and always closes the dialog. A zero id is treated as no member or no spouse.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.ids.ViewIds;

import com.evveria.familytree.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.jetbrains.annotations.NotNull;

public final class AddMemberDialog extends Dialog implements android.view.View.OnClickListener {

    private final Activity activity;
    private final OnAddMemberListener listener;
    private final long spouseId;
    private final long memberId;

    public AddMemberDialog(long memberId,
                           long spouseId,
                           int gen,
                           @NotNull Activity activity,
                           @NotNull OnAddMemberListener onAddFamilyMemberDialogEventListener) {

        super(activity);

        this.activity = activity;
        listener = onAddFamilyMemberDialogEventListener;
        this.spouseId = spouseId;
        this.memberId = memberId;
    }

    /**
     * Boxed Boolean. Only the exact value 0 counts as empty.
     */
    private Boolean isSpouseEmpty() {
        return (spouseId == 0);
    }

    private Boolean isMemberEmpty() {
        return (memberId == 0);
    }

    @Override
    public void onClick(View v) {
        // The six button ids go to the listener. Any click, matched or not, still reaches
        // dismiss() below.
        switch (v.getId()) {
            case R.id.selectChildFab:
            case R.id.selectDadFab:
            case R.id.selectMumFab:
            case R.id.addChildFab:
            case R.id.addDadFab:
            case R.id.addMumFab:
                listener.onOptionSelected(v.getId());
                break;
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_add_member);

        // Picks the mum-row labels. With a spouse, they offer a wife. With neither member nor
        // spouse, they offer a mum. The two cases cannot both apply, because the second needs
        // spouseId to be 0.
        if (!isSpouseEmpty()) {
            TextView tvMum = findViewById(ViewIds.addMumText);
            tvMum.setText(activity.getString(R.string.add_wife));
            TextView selectWife = findViewById(ViewIds.selectMumText);
            selectWife.setText(activity.getString(R.string.select_to_add_wife));
        }
        if (isMemberEmpty() && isSpouseEmpty()) {
            TextView tvMum = findViewById(ViewIds.addMumText);
            tvMum.setText(activity.getString(R.string.add_mum));
            TextView selectWife = findViewById(ViewIds.selectMumText);
            selectWife.setText(activity.getString(R.string.select_to_add_mum));
        }
        // With a member but no spouse, the dad-row labels are changed to offer a husband.
        if (!isMemberEmpty() && isSpouseEmpty()) {
            TextView tvFather = findViewById(ViewIds.addDadText);
            tvFather.setText(activity.getString(R.string.add_hubby));
            TextView selectHubby = findViewById(ViewIds.selectDadText);
            selectHubby.setText(activity.getString(R.string.select_to_add_hubby));
        }

        // Row hiding by case. With no member, only the mum rows stay. With both member and spouse,
        // the dad rows go. With a member and no spouse, the mum rows go. For example, memberId 5
        // and spouseId 0 leaves the dad rows, relabelled for a husband, and the child rows.
        if (isMemberEmpty()) {
            TableRow addDadRow = findViewById(ViewIds.addDadRow);
            addDadRow.setVisibility(View.GONE);
            TableRow addChildRow = findViewById(ViewIds.addChildRow);
            addChildRow.setVisibility(View.GONE);
            TableRow selectDadRow = findViewById(ViewIds.selectDadRow);
            selectDadRow.setVisibility(View.GONE);
            TableRow selectChildRow = findViewById(ViewIds.selectChildRow);
            selectChildRow.setVisibility(View.GONE);
        }

        if (!isMemberEmpty() && !isSpouseEmpty()) {
            TableRow addDadRow = findViewById(ViewIds.addDadRow);
            addDadRow.setVisibility(View.GONE);
            TableRow selectDadRow = findViewById(ViewIds.selectDadRow);
            selectDadRow.setVisibility(View.GONE);
        }

        if (!isMemberEmpty() && isSpouseEmpty()) {
            TableRow addMumRow = findViewById(ViewIds.addMumRow);
            addMumRow.setVisibility(View.GONE);
            TableRow selectMumRow = findViewById(ViewIds.selectMumRow);
            selectMumRow.setVisibility(View.GONE);
        }

        // All six buttons get the listener even when their row is hidden. A hidden (GONE) row
        // cannot be tapped, so only the visible options report a choice.
        FloatingActionButton addMum = findViewById(ViewIds.addMumFab);
        addMum.setOnClickListener(this);

        FloatingActionButton addDad = findViewById(ViewIds.addDadFab);
        addDad.setOnClickListener(this);

        FloatingActionButton addChild = findViewById(ViewIds.addChildFab);
        addChild.setOnClickListener(this);

        FloatingActionButton selectMum = findViewById(ViewIds.selectMumFab);
        selectMum.setOnClickListener(this);

        FloatingActionButton selectDad = findViewById(ViewIds.selectDadFab);
        selectDad.setOnClickListener(this);

        FloatingActionButton selectChild = findViewById(ViewIds.selectChildFab);
        selectChild.setOnClickListener(this);
    }

    public interface OnAddMemberListener {
        void onOptionSelected(int action);
    }
}
