/*
 * Shows a list of contact anniversaries in a RecyclerView, one dialog_anni_item row per entry. The
 * caller supplies the list through setItems, which swaps the reference and redraws every row.
 * onCreateViewHolder inflates a row and caches its views in the holder. onBindViewHolder then
 * fills the name, days left, date and picture from the entry at that position. Tapping a row
 * passes that entry's contact id to the listener given at construction.
 */
package app.family.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveria.familytree.R;
import com.evveria.familytree.utility.AppUtils;

import app.family.model.ContactAnniversary;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public final class AnniversaryAdapter extends RecyclerView.Adapter<AnniversaryAdapter.AnniversaryViewHolder> {

    private final Context context;
    /**
     * Avatar drawable resource ids are resolved once from the context here and used whenever an
     * entry has no stored picture to show.
     */
    private final int femalePlaceholder;
    private final LayoutInflater inflater;
    /**
     * Starts as an empty list, so getItemCount returns 0 until setItems is called; the list is
     * replaced wholesale and never modified here.
     */
    private List<ContactAnniversary> items;
    private final OnItemClickListener listener;
    private final int malePlaceholder;

    public interface OnItemClickListener {
        void onItemClick(long contactId);
    }

    public AnniversaryAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.items = CollectionsKt.emptyList();
        this.listener = onItemClickListener;
        this.context = context;
        this.femalePlaceholder = AppUtils.Companion.getFemaleAvatarResId(context);
        this.malePlaceholder = AppUtils.Companion.getMaleAvatarResId(context);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Looks up each row view once when the row is created, so binding does not search the layout
     * again; the ids must exist in dialog_anni_item.
     */
    public final class AnniversaryViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout container;
        private final TextView date;
        private final TextView dayLeft;
        private final TextView name;
        private final ImageView thumbnail;

        public AnniversaryViewHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.contactAnni);
            this.thumbnail = view.findViewById(R.id.thumbnail);
            this.name = view.findViewById(R.id.contactName);
            this.date = view.findViewById(R.id.anniDate);
            this.dayLeft = view.findViewById(R.id.dayLeft);
        }

        public final TextView getDate() {
            return this.date;
        }

        public final RelativeLayout getContainer() {
            return this.container;
        }

        public final TextView getName() {
            return this.name;
        }

        public final ImageView getThumbnail() {
            return this.thumbnail;
        }

        public final TextView getDayLeft() {
            return this.dayLeft;
        }
    }

    @Override
    public void onBindViewHolder(AnniversaryViewHolder anniversaryViewHolder, int position) {
        final ContactAnniversary anniversary = this.items.get(position);
        anniversaryViewHolder.getName().setText(anniversary.getName());
        // More than one day left uses the anni_days string and every other value, including 1 and
        // 0, uses anni_day; for example 5 gives anni_days formatted with 5, while 1 gives anni_day
        // formatted with 1.
        if (anniversary.getLeftDay() > 1) {
            anniversaryViewHolder.getDayLeft().setText(this.context.getString(R.string.anni_days, Integer.valueOf(anniversary.getLeftDay())));
        } else {
            anniversaryViewHolder.getDayLeft().setText(this.context.getString(R.string.anni_day, Integer.valueOf(anniversary.getLeftDay())));
        }
        // The anniversary date is read as epoch milliseconds and printed in the default locale's
        // date style.
        anniversaryViewHolder.getDate().setText(DateFormat.getDateInstance().format(new Date(anniversary.getAnniDate())));
        // A new listener is set on every bind, so a recycled row reports the contact it now shows
        // rather than the one it showed before.
        anniversaryViewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                listener.onItemClick(anniversary.getContactId());
            }
        });
        // show the stored thumbnail if there is one, otherwise a placeholder by gender
        if ("Y".equals(anniversary.getWThumbnail())) {
            // Pictures are looked up in the app's external files subdirectory thm; if that
            // directory comes back null, binding throws NullPointerException.
            File externalFilesDir = this.context.getExternalFilesDir("thm");
            if (externalFilesDir != null) {
                File file = new File(externalFilesDir.getAbsolutePath(), anniversary.getThumbnailFile());
                // When the flag is Y but the file is missing, the gender placeholder is shown
                // instead.
                if (file.exists()) {
                    try {
                        anniversaryViewHolder.getThumbnail().setImageURI(Uri.fromFile(file));
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                } else {
                    if (!"M".equals(anniversary.getGender())) {
                        anniversaryViewHolder.getThumbnail().setImageResource(this.femalePlaceholder);
                        return;
                    }
                    anniversaryViewHolder.getThumbnail().setImageResource(this.malePlaceholder);
                    return;
                }
            } else {
                throw new NullPointerException();
            }
        } else if (!"M".equals(anniversary.getGender())) {
            anniversaryViewHolder.getThumbnail().setImageResource(this.femalePlaceholder);
        } else {
            anniversaryViewHolder.getThumbnail().setImageResource(this.malePlaceholder);
        }
    }

    /**
     * The list is kept by reference and the whole view is redrawn, since no single changed item is
     * known.
     */
    public final void setItems(List<ContactAnniversary> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public AnniversaryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = this.inflater.inflate(R.layout.dialog_anni_item, viewGroup, false);
        return new AnniversaryViewHolder(itemView);
    }
}
