/*
 * Lists the members of a family unit in a RecyclerView and lets the screen react to taps, drags
 * and swipes on them. setContacts installs the list, and onBindViewHolder fills each
 * family_unit_item row. It also wires the row's thumbnail, name and tree button to the caller's
 * listeners, passing the contact id. onItemMove and removeItem change that same list in place,
 * then notify the matching listener and the RecyclerView. The list given to setContacts must
 * therefore allow elements to be replaced and removed.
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

import app.family.model.Contact;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FamilyUnitAdapter extends RecyclerView.Adapter<FamilyUnitAdapter.FamilyUnitViewHolder> {

    private List<Contact> contacts;
    private final int femalePlaceholder;
    private final LayoutInflater inflater;
    private final int malePlaceholder;
    private final OnContactNameClickListener onContactNameClickListener;
    private final OnChildMoveListener onChildMoveListener;
    private final OnFamilyTreeButtonClickListener onFamilyTreeBtnClickListener;
    private final OnRemoveFromFamilyListener onRemoveFromFamilyListener;
    private final OnThumbnailClickListener onThumbnailClickListener;
    private final String thumbnailDirectory;

    public FamilyUnitAdapter(Context context, OnThumbnailClickListener onThumbnailClickListener, OnContactNameClickListener onContactNameClickListener, OnFamilyTreeButtonClickListener onFamilyTreeButtonClickListener, OnRemoveFromFamilyListener onRemoveFromFamilyListener, OnChildMoveListener onChildMoveListener) {
        // The picture directory is resolved once here; a null result makes construction throw
        // NullPointerException, so bind never has to check it.
        File externalFilesDir = context.getExternalFilesDir("thm");
        if (externalFilesDir != null) {
            this.thumbnailDirectory = externalFilesDir.getAbsolutePath();
            this.onThumbnailClickListener = onThumbnailClickListener;
            this.onContactNameClickListener = onContactNameClickListener;
            this.onFamilyTreeBtnClickListener = onFamilyTreeButtonClickListener;
            this.onRemoveFromFamilyListener = onRemoveFromFamilyListener;
            this.onChildMoveListener = onChildMoveListener;
            this.inflater = LayoutInflater.from(context);
            // Starts empty, so getItemCount is 0 until setContacts is called.
            this.contacts = new ArrayList();
            this.femalePlaceholder = AppUtils.Companion.getFemaleAvatarResId(context);
            this.malePlaceholder = AppUtils.Companion.getMaleAvatarResId(context);
            return;
        }
        throw new NullPointerException();
    }

    public interface OnThumbnailClickListener {
        void onThumbnailClick(long contactId, ImageView imageView);
    }

    public interface OnContactNameClickListener {
        void onContactNameClick(long contactId);
    }

    public interface OnFamilyTreeButtonClickListener {
        void onFamilyTreeClick(long contactId);
    }

    public interface OnRemoveFromFamilyListener {
        void onRemoveFromFamily(long contactId);
    }

    public interface OnChildMoveListener {
        void onChildMove();
    }

    @Override
    public int getItemCount() {
        return this.contacts.size();
    }

    /**
     * Caches the thumbnail, name and tree button views of one row; the ids must exist in
     * family_unit_item.
     */
    public final class FamilyUnitViewHolder extends RecyclerView.ViewHolder {
        private final ImageView familyTreeButton;
        private final TextView name;
        private final ImageView thumbnail;

        public FamilyUnitViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.thumbnail);
            this.name = view.findViewById(R.id.contactName);
            this.familyTreeButton = view.findViewById(R.id.familyTreeBtn);
        }

        public final TextView getName() {
            return this.name;
        }

        public final ImageView getThumbnail() {
            return this.thumbnail;
        }

        public final ImageView getFamilyTreeButton() {
            return this.familyTreeButton;
        }
    }

    @Override
    public void onBindViewHolder(final FamilyUnitViewHolder familyUnitViewHolder, int position) {
        final Contact contact = this.contacts.get(position);
        // All three listeners are reattached on every bind, so a recycled row reports the contact
        // it now shows; the thumbnail listener also receives the ImageView itself.
        familyUnitViewHolder.getThumbnail().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onThumbnailClickListener.onThumbnailClick(contact.getId(), familyUnitViewHolder.getThumbnail());
            }
        });
        familyUnitViewHolder.getName().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onContactNameClickListener.onContactNameClick(contact.getId());
            }
        });
        familyUnitViewHolder.getFamilyTreeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onFamilyTreeBtnClickListener.onFamilyTreeClick(contact.getId());
            }
        });
        familyUnitViewHolder.getName().setText(contact.getName());
        // show the stored thumbnail if there is one, otherwise a placeholder by gender
        if ("Y".equals(contact.getWThumbnail())) {
            File file = new File(this.thumbnailDirectory, contact.getThumbnailFile());
            if (file.exists()) {
                try {
                    familyUnitViewHolder.getThumbnail().setImageURI(Uri.fromFile(file));
                } catch (Exception unused) {
                }
            } else {
                if (!"M".equals(contact.getGender())) {
                    familyUnitViewHolder.getThumbnail().setImageResource(this.femalePlaceholder);
                } else {
                    familyUnitViewHolder.getThumbnail().setImageResource(this.malePlaceholder);
                }
            }
        } else if (!"M".equals(contact.getGender())) {
            familyUnitViewHolder.getThumbnail().setImageResource(this.femalePlaceholder);
        } else {
            familyUnitViewHolder.getThumbnail().setImageResource(this.malePlaceholder);
        }
    }

    /**
     * The list is kept by reference, so later moves and removals change the caller's list as well.
     */
    public final void setContacts(List<Contact> list) {
        this.contacts = list;
        notifyDataSetChanged();
    }

    @Override
    public FamilyUnitViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = this.inflater.inflate(R.layout.family_unit_item, viewGroup, false);
        return new FamilyUnitViewHolder(itemView);
    }

    /**
     * Moves the row only when both positions are below the list size and otherwise changes
     * nothing; true is returned in every case.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < this.contacts.size() && toPosition < this.contacts.size()) {
            // move the item one step at a time towards its new position
            if (fromPosition < toPosition) {
                for (int index = fromPosition; index < toPosition; index++) {
                    Collections.swap(this.contacts, index, index + 1);
                }
            } else {
                // Moving up swaps the item with each previous neighbour until it reaches the
                // target: from 3 to 1, last is 2, so the loop swaps (3,2) then (2,1) and stops
                // once index equals 2.
                int last = toPosition + 1;
                if (fromPosition >= last) {
                    int index = fromPosition;
                    while (true) {
                        Collections.swap(this.contacts, index, index - 1);
                        if (index == last) {
                            break;
                        }
                        index--;
                    }
                }
            }
            // The move listener is called before the RecyclerView is notified, and it is called
            // even when from equals to, where no swap takes place.
            this.onChildMoveListener.onChildMove();
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    /**
     * Maps a row position to its contact id; the position must be within the current list.
     */
    public final long getContactId(int position) {
        return this.contacts.get(position).getId();
    }

    /**
     * The id is read before the entry is removed, because the entry is gone afterwards. The
     * listener is then told, and finally the RecyclerView animates the row out.
     */
    public void removeItem(int position) {
        long id = this.contacts.get(position).getId();
        this.contacts.remove(position);
        this.onRemoveFromFamilyListener.onRemoveFromFamily(id);
        notifyItemRemoved(position);
    }
}
