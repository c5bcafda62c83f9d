/*
 * Shows ContactSelection rows with a name, a thumbnail, a relation flag and a selection tick.
 * Tapping a thumbnail changes the selection according to selectionMode: mode 10 toggles any number
 * of rows freely, while any other mode allows one selected row at a time. That single-selection
 * rule is enforced through the singleSelectionTaken flag, which all rows share, and
 * SelectionLimitListener hears about any extra tap. Selections are written as "Y"/"N" into the
 * ContactSelection objects themselves, which getContacts hands back. Name taps forward only the
 * contact id.
 */
package app.family.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evveria.familytree.R;
import com.evveria.familytree.utility.AppUtils;

import app.family.model.ContactSelection;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.List;

public final class MemberSelectionAdapter
        extends RecyclerView.Adapter<MemberSelectionAdapter.SelectionViewHolder> {

    /**
     * Starts empty so getItemCount is 0 before setAvailableContacts is called.
     */
    private List<ContactSelection> selectableContacts = CollectionsKt.emptyList();
    private final String thumbnailDirectory;
    private final int femalePhotoRes;
    private final int malePhotoRes;
    private final LayoutInflater inflater;
    private final SelectionLimitListener limitListener;
    private final ContactNameClickListener contactNameListener;
    /**
     * The value 10 means multi-select, and any other value means single-select.
     */
    private final int selectionMode;
    /**
     * Starts false and is not derived from the list's selected flags, so it only counts taps made
     * through this adapter. setAvailableContacts does not reset it.
     */
    private boolean singleSelectionTaken;

    public MemberSelectionAdapter(
            Context context,
            int selectionMode,
            SelectionLimitListener selectionLimitListener,
            ContactNameClickListener onContactNameClickListener) {
        super();
        limitListener = selectionLimitListener;
        contactNameListener = onContactNameClickListener;
        inflater = LayoutInflater.from(context);
        File externalDir = context.getExternalFilesDir("thm");
        thumbnailDirectory = externalDir.getAbsolutePath();
        femalePhotoRes =
                AppUtils.Companion
                        .getFemaleAvatarResId(context);
        malePhotoRes =
                AppUtils.Companion
                        .getMaleAvatarResId(context);
        this.selectionMode = selectionMode;
    }

    /**
     * These static accessors let the anonymous click handlers reach adapter state through
     * MemberSelectionAdapter.this.
     */
    public static final int getSelectionMode(MemberSelectionAdapter memberSelectionAdapter) {
        return memberSelectionAdapter.selectionMode;
    }

    public static final void setSingleSelectionTaken(MemberSelectionAdapter memberSelectionAdapter, boolean taken) {
        memberSelectionAdapter.singleSelectionTaken = taken;
    }

    public static final ContactNameClickListener getContactNameListener(MemberSelectionAdapter memberSelectionAdapter) {
        return memberSelectionAdapter.contactNameListener;
    }

    public static final SelectionLimitListener getLimitListener(MemberSelectionAdapter memberSelectionAdapter) {
        return memberSelectionAdapter.limitListener;
    }

    public static final boolean isSingleSelectionTaken(MemberSelectionAdapter memberSelectionAdapter) {
        return memberSelectionAdapter.singleSelectionTaken;
    }

    @Override
    public int getItemCount() {
        return selectableContacts.size();
    }

    @Override
    public void onBindViewHolder(
            SelectionViewHolder holder, int position) {
        ContactSelection contact = selectableContacts.get(position);
        holder.getNameView().setText(contact.getName());
        if ("Y".equals(contact.getWThumbnail())) {
            File thumbnailFile = new File(thumbnailDirectory, contact.getThumbnailFile());
            if (thumbnailFile.exists()) {
                try {
                    holder.getThumbnailView().setImageURI(Uri.fromFile(thumbnailFile));
                } catch (Exception ignored) {
                }
            } else {
                // Any gender other than exactly "F", including null, gets the male avatar.
                holder.getThumbnailView().setImageResource(!"F".equals(contact.getGender()) ? this.malePhotoRes : this.femalePhotoRes);
            }
        } else {
            holder.getThumbnailView().setImageResource(!"F".equals(contact.getGender()) ? this.malePhotoRes : this.femalePhotoRes);
        }
        // INVISIBLE, unlike GONE, keeps the icon's space, so row layout stays the same whether or
        // not the flag shows.
        if ("Y".equals(contact.getWithRelation())) {
            holder.getRelationshipFlagView().setVisibility(View.VISIBLE);
        } else {
            holder.getRelationshipFlagView().setVisibility(View.INVISIBLE);
        }
        if ("Y".equals(contact.getSelected())) {
            holder.getSelectedIconView().setVisibility(View.VISIBLE);
            // In modes other than 10 the brown tick is set. In mode 10 the icon keeps the drawable
            // it already has.
            if (this.selectionMode != 10) {
                holder.getSelectedIconView().setImageResource(R.drawable.ic_selected_brown);
            }
        } else {
            holder.getSelectedIconView().setVisibility(View.INVISIBLE);
        }
        // The tick's visibility serves as the current state; bind sets it from getSelected, so the
        // two agree. Example in a mode other than 10, starting with nothing taken: tapping A
        // selects it and sets taken to true. Tapping B, which is invisible, calls onLimitReached
        // and leaves B unchanged. Tapping A again deselects it and clears taken.
        holder.getThumbnailView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Mode 10 toggles freely; other modes allow only one selected member
                if (getSelectionMode(MemberSelectionAdapter.this) == 10) {
                    if (holder.getSelectedIconView().getVisibility() == View.VISIBLE) {
                        holder.getSelectedIconView().setVisibility(View.INVISIBLE);
                        contact.setSelected("N");
                    } else {
                        holder.getSelectedIconView().setVisibility(View.VISIBLE);
                        contact.setSelected("Y");
                    }
                } else if (isSingleSelectionTaken(MemberSelectionAdapter.this)) {
                    if (holder.getSelectedIconView().getVisibility() == View.INVISIBLE) {
                        getLimitListener(MemberSelectionAdapter.this).onLimitReached();
                    } else {
                        holder.getSelectedIconView().setVisibility(View.INVISIBLE);
                        contact.setSelected("N");
                        setSingleSelectionTaken(MemberSelectionAdapter.this, false);
                    }
                } else {
                    holder.getSelectedIconView().setVisibility(View.VISIBLE);
                    contact.setSelected("Y");
                    setSingleSelectionTaken(MemberSelectionAdapter.this, true);
                }
            }
        });
        holder.getNameView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Only the id is passed; selection state is not touched by name taps.
                getContactNameListener(MemberSelectionAdapter.this).onContactNameClick(contact.getId());
            }
        });
    }

    /**
     * Keeps the caller's list reference, and taps later mutate its items in place.
     */
    public final void setAvailableContacts(List<ContactSelection> availableContactSelectList) {
        this.selectableContacts = availableContactSelectList;
        notifyDataSetChanged();
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.member_selection_item, parent, false);
        // The brown tick is applied once per inflated view for modes other than 10, and bind sets
        // it again for selected rows.
        if (this.selectionMode != 10) {
            ((ImageView) itemView.findViewById(R.id.selectedIcon)).setImageResource(R.drawable.ic_selected_brown);
        }
        return new SelectionViewHolder(itemView);
    }

    /**
     * Returns the same list whose items taps have mutated, so callers read the selection from the
     * items marked "Y".
     */
    public final List<ContactSelection> getContacts() {
        return this.selectableContacts;
    }

    public interface ContactNameClickListener {
        void onContactNameClick(long contactId);
    }

    public interface SelectionLimitListener {
        void onLimitReached();
    }

    public final class SelectionViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public final TextView getNameView() {
            return nameView;
        }

        private final ImageView thumbnailView;

        public final ImageView getThumbnailView() {
            return thumbnailView;
        }

        public final ImageView getRelationshipFlagView() {
            return relationshipFlagView;
        }

        public final ImageView getSelectedIconView() {
            return selectedIconView;
        }

        private final ImageView relationshipFlagView;
        private final ImageView selectedIconView;

        /**
         * Each findViewById result is assigned to a typed field and throws ClassCastException if
         * the layout id holds another view type.
         */
        public SelectionViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            selectedIconView = itemView.findViewById(R.id.selectedIcon);
            nameView = itemView.findViewById(R.id.contactName);
            relationshipFlagView = itemView.findViewById(R.id.relationshipFlag);
        }
    }
}
