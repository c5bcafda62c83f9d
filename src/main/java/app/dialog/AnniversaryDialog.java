/*
 * A dialog listing either birthdays or wedding anniversaries. onCreate sets the heading from
 * isBirthday, hands the supplied list and the caller's item click listener to an
 * AnniversaryAdapter shown in a vertical RecyclerView, and wires the close button. Item taps go to
 * the caller's listener, not to this dialog's onClick.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.ViewIds;
import app.family.adapter.AnniversaryAdapter;
import app.family.model.ContactAnniversary;

import com.evveria.familytree.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class AnniversaryDialog extends Dialog implements android.view.View.OnClickListener {

    private final AnniversaryAdapter.OnItemClickListener itemClickListener;
    private final List<ContactAnniversary> anniversaries;
    private final Activity activity;
    private final boolean isBirthday;


    public AnniversaryDialog(@NotNull Activity activity,
                             boolean isBirthday,
                             @NotNull List<ContactAnniversary> contactAnnis,
                             @NotNull AnniversaryAdapter.OnItemClickListener onItemClickListener) {

        super(activity);
        this.isBirthday = isBirthday;
        this.activity = activity;
        this.anniversaries = contactAnnis;
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Every click routed here ends in dismiss(), whatever the view id.
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_anni);

        if (isBirthday) {
            TextView anniType = findViewById(ViewIds.anniType);
            anniType.setText(activity.getString(R.string.birthday));
        } else {
            TextView anniType = findViewById(ViewIds.anniType);
            anniType.setText(activity.getString(R.string.wedding_anniversary));
        }

        //setup Anniversaries Adapter
        AnniversaryAdapter anniversaryAdapter = new AnniversaryAdapter(activity, itemClickListener);

        RecyclerView mAnniRecyclerView = findViewById(ViewIds.recyclerView);
        mAnniRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Tells RecyclerView that changes to the adapter's contents do not change its own size, so
        // it can skip re-measuring on updates.
        mAnniRecyclerView.setHasFixedSize(true);

        // Items are set before the adapter is attached, so the first layout already has the full
        // list.
        anniversaryAdapter.setItems(anniversaries);
        mAnniRecyclerView.setAdapter(anniversaryAdapter);

        TextView close = findViewById(ViewIds.close);
        close.setOnClickListener(this);
    }
}
