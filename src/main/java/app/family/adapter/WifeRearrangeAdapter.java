/*
 * Lists Wife entries with a name and a thumbnail and supports drag-to-reorder. onItemMove shifts
 * an entry through the backing list by adjacent swaps, then tells the WifeMoveListener and the
 * RecyclerView. getWifeId reads the contact id at a position, so the caller can read back the new
 * order. A thumbnail falls back to a single female avatar, and name taps forward the contact id.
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

import app.family.model.Wife;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WifeRearrangeAdapter
        extends RecyclerView.Adapter<WifeRearrangeAdapter.WifeViewHolder>{
    private final ContactNameClickListener contactNameListener;
    private final WifeMoveListener wifeMoveListener;
    private final LayoutInflater inflater;
    private final File photoDirectory;
    /**
     * setWives replaces this with the caller's list, which onItemMove then swaps in place. That
     * list must therefore support set, or Collections.swap throws.
     */
    private List<Wife> wives = new ArrayList<>();
    private final int defaultPhotoRes;

    public WifeRearrangeAdapter(
            Context context,
            ContactNameClickListener onContactNameClickListener,
            WifeMoveListener onWifeMoveListener) {
        super();
        contactNameListener = onContactNameClickListener;
        wifeMoveListener = onWifeMoveListener;
        inflater = LayoutInflater.from(context);
        photoDirectory = context.getExternalFilesDir("thm");
        defaultPhotoRes =
                AppUtils.Companion
                        .getFemaleAvatarResId(context);
    }

    public static final ContactNameClickListener getContactNameListener(WifeRearrangeAdapter wifeRearrangeAdapter) {
        return wifeRearrangeAdapter.contactNameListener;
    }

    @Override
    public int getItemCount() {
        return wives.size();
    }

    @Override
    public void onBindViewHolder(
            WifeViewHolder holder, int position) {
        // Unlike the other adapters, this row has no gender check and always falls back to the
        // female avatar.
        Wife wife = wives.get(position);
        holder.getNameView().setText(wife.getContactName());
        holder.getNameView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                getContactNameListener(WifeRearrangeAdapter.this).onContactNameClick(wife.getContactId());
            }
        });
        // Returns early both when the thumbnail loads and when it throws, so the default avatar is
        // only set when the flag is not "Y" or the file is missing.
        if ("Y".equals(wife.getWThm())) {
            File thumbnailFile = new File(photoDirectory, wife.getThmFile());
            if (thumbnailFile.exists()) {
                try {
                    holder.getThumbnailView().setImageURI(Uri.fromFile(thumbnailFile));
                    return;
                } catch (Exception ignored) {
                    return;
                }
            }
        }
        holder.getThumbnailView().setImageResource(defaultPhotoRes);
    }

    public final void setWives(List<Wife> wives) {
        this.wives = wives;
        notifyDataSetChanged();
    }

    @Override
    public WifeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.rearrange_wives_item, parent, false);
        return new WifeViewHolder(itemView);
    }

    public boolean onItemMove(int fromPosition, int toPosition) {
        // If either index is at or beyond the size, nothing moves and no listener fires, yet the
        // method still returns true.
        if (fromPosition < wives.size() && toPosition < wives.size()) {
            // Moves the item one step at a time towards its new position
            if (fromPosition < toPosition) {
                for (int index = fromPosition; index < toPosition; ++index) {
                    Collections.swap(wives, index, index + 1);
                }
            } else {
                // Example moving 3 to 1: lastIndex is 2, so swap(3,2) then swap(2,1) and stop.
                // When from equals to, lastIndex exceeds from and no swap runs.
                int lastIndex = toPosition + 1;
                if (fromPosition >= lastIndex) {
                    int index = fromPosition;

                    while (true) {
                        Collections.swap(wives, index, index - 1);
                        if (index == lastIndex) {
                            break;
                        }
                        --index;
                    }
                }
            }

            // Runs before notifyItemMoved, and also when from equals to.
            wifeMoveListener.onWifeMove();
            notifyItemMoved(fromPosition, toPosition);
        }

        return true;
    }

    public void onItemDismiss(int position) {
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public final long getWifeId(int position) {
        return wives.get(position).getContactId();
    }

    public interface WifeMoveListener {
        void onWifeMove();
    }

    public interface ContactNameClickListener {
        void onContactNameClick(long contactId);
    }

    public final class WifeViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ImageView thumbnailView;

        public WifeViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            nameView = itemView.findViewById(R.id.contactName);
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final ImageView getThumbnailView() {
            return thumbnailView;
        }
    }
}
