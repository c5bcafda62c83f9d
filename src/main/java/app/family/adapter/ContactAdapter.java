/*
 * Binds a list of MainContact rows into RecyclerView items that show a name, a thumbnail, a
 * favorite star and a family-unit icon. Each tap is forwarded to one of four listeners given to
 * the constructor. setContacts swaps in a new list and rebinds everything. onCreateViewHolder
 * inflates a row whose holder caches its views, and onBindViewHolder fills those views from the
 * contact at that position. Thumbnails load from a "thm" folder under the app's external files,
 * with gendered avatar resources as the fallback. The adapter never changes a contact itself, so
 * icons only change when rows are bound again.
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

import app.family.model.MainContact;

import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.List;

public final class ContactAdapter
        extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private final ThumbnailClickListener thumbnailListener;
    private final NameClickListener nameListener;
    private final StarClickListener starListener;
    private final FamilyUnitClickListener familyUnitListener;
    private final LayoutInflater inflater;
    /**
     * Starts as an empty list so getItemCount returns 0 until setContacts is called.
     */
    private List<MainContact> contacts = CollectionsKt.emptyList();
    /**
     * Absolute path resolved once here; at bind time it is joined with each contact's thumbnail
     * file name.
     */
    private final String thumbnailDirectory;
    private final int femalePhotoRes;
    private final int malePhotoRes;

    public ContactAdapter(
            Context context,
            ThumbnailClickListener thumbnailClickListener,
            NameClickListener nameClickListener,
            StarClickListener starClickListener,
            FamilyUnitClickListener familyUnitClickListener) {
        super();
        thumbnailListener = thumbnailClickListener;
        nameListener = nameClickListener;
        starListener = starClickListener;
        familyUnitListener = familyUnitClickListener;
        inflater = LayoutInflater.from(context);
        // Names a "thm" subfolder of the app-specific external files directory.
        File externalDir = context.getExternalFilesDir("thm");
        thumbnailDirectory = externalDir.getAbsolutePath();
        // Both avatar resource ids are resolved once, so binding a row does not call AppUtils
        // again.
        femalePhotoRes =
                AppUtils.Companion
                        .getFemaleAvatarResId(context);
        malePhotoRes =
                AppUtils.Companion
                        .getMaleAvatarResId(context);
    }

    /**
     * These static accessors let the anonymous click handlers below reach the listeners through
     * ContactAdapter.this.
     */
    public static final FamilyUnitClickListener getFamilyUnitListener(ContactAdapter contactAdapter) {
        return contactAdapter.familyUnitListener;
    }

    public static final StarClickListener getStarListener(ContactAdapter contactAdapter) {
        return contactAdapter.starListener;
    }

    public static final NameClickListener getNameListener(ContactAdapter contactAdapter) {
        return contactAdapter.nameListener;
    }

    public static final ThumbnailClickListener getThumbnailListener(ContactAdapter contactAdapter) {
        return contactAdapter.thumbnailListener;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(
            ContactAdapter.ContactViewHolder holder, int position) {
        MainContact contact = contacts.get(position);
        holder.getNameView().setText(contact.getName());
        // A thumbnail is tried only when the flag is exactly "Y". A null or any other value goes
        // straight to the avatar, because "Y".equals is null-safe.
        if ("Y".equals(contact.getWThumbnail())) {
            File thumbnailFile = new File(thumbnailDirectory, contact.getThumbnailFile());
            if (thumbnailFile.exists()) {
                try {
                    // Any exception here is ignored, and the view keeps whatever image it already
                    // showed.
                    holder.getThumbnailView().setImageURI(Uri.fromFile(thumbnailFile));
                } catch (Exception ignored) {
                }
            } else {
                // Any gender other than exactly "M", including null or "m", gets the female
                // avatar.
                holder.getThumbnailView().setImageResource(!"M".equals(contact.getGender()) ? this.femalePhotoRes : this.malePhotoRes);
            }
        } else {
            holder.getThumbnailView().setImageResource(!"M".equals(contact.getGender()) ? this.femalePhotoRes : this.malePhotoRes);
        }

        // The star and family-unit icons reflect the flags only as they were at bind time.
        holder.getStarView().setImageResource("Y".equals(contact.getFavorite()) ? R.drawable.ic_star : R.drawable.ic_star_plain);
        holder.getFamilyUnitView().setImageResource("Y".equals(contact.getShowOption()) ? R.drawable.ic_wide_family_unit_family_tree : R.drawable.ic_wide_family_unit);

        // Listeners are set again on every bind, so each handler captures the contact now shown in
        // this possibly recycled row.
        holder.getThumbnailView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The contact id is passed twice, as both the first and the last argument.
                getThumbnailListener(ContactAdapter.this).onThumbnailClick(contact.getId(), contact.getName(), contact.getPictureFile(), contact.getWPicture(), contact.getId());
            }
        });
        holder.getNameView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getNameListener(ContactAdapter.this).onNameClick(contact.getId(), contact.getName(), contact.getPictureFile(), contact.getWPicture());
            }
        });
        holder.getStarView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Toggles the favorite flag and reports the new value
                String newFavorite;
                long contactId;
                String name;
                String pictureFile;
                String wPicture;
                // A value of "Y" is reported as "N", and anything else, including null, is
                // reported as "Y". The contact object is not updated here, so a second tap before
                // the next bind reports the same value again.
                if ("Y".equals(contact.getFavorite())) {
                    StarClickListener listener = getStarListener(ContactAdapter.this);
                    newFavorite = "N";
                    contactId = contact.getId();
                    name = contact.getName();
                    pictureFile = contact.getPictureFile();
                    wPicture = contact.getWPicture();
                    listener.onStarClick(newFavorite, contactId, name, pictureFile, wPicture);
                } else {
                    StarClickListener listener = getStarListener(ContactAdapter.this);
                    newFavorite = "Y";
                    contactId = contact.getId();
                    name = contact.getName();
                    pictureFile = contact.getPictureFile();
                    wPicture = contact.getWPicture();
                    listener.onStarClick(newFavorite, contactId, name, pictureFile, wPicture);
                }
            }
        });
        holder.getFamilyUnitView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The current showOption is passed unchanged, unlike the star handler, which
                // passes the toggled value.
                getFamilyUnitListener(ContactAdapter.this).onFamilyUnitClick(contact.getId(), contact.getName(), contact.getPictureFile(), contact.getWPicture(), contact.getShowOption());
            }
        });
    }

    /**
     * Stores the caller's list reference without copying it. notifyDataSetChanged then rebinds
     * every visible row, so later changes to that same list only appear after another notify.
     */
    public final void setContacts(List<MainContact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public ContactAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params, while
        // RecyclerView attaches the view itself.
        View itemView = inflater.inflate(R.layout.contact_main_activity_item, parent, false);
        return new ContactViewHolder(itemView);
    }

    /**
     * The contact id arrives as both id and contactId, since the thumbnail handler passes the same
     * value twice.
     */
    public interface ThumbnailClickListener {
        void onThumbnailClick(
                long id,
                String name,
                String pictureFile,
                String wPicture,
                long contactId);
    }

    public interface NameClickListener {
        void onNameClick(long id, String name, String pictureFile, String wPicture);
    }

    public interface StarClickListener {
        /**
         * newFavorite is the flipped flag ("Y" or "N"), not the contact's current value.
         */
        void onStarClick(
                String newFavorite,
                long contactId,
                String name,
                String pictureFile,
                String wPicture);
    }

    public interface FamilyUnitClickListener {
        void onFamilyUnitClick(
                long id,
                String name,
                String pictureFile,
                String wPicture,
                String showOption);
    }

    /**
     * Looks up the four row views once per holder. Each lookup throws ClassCastException if the
     * layout ids hold other view types.
     */
    public final class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ImageView thumbnailView;
        private final ImageView starView;
        private final ImageView familyUnitView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contactName);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            starView = itemView.findViewById(R.id.ivStar);
            familyUnitView = itemView.findViewById(R.id.familyUnitOption);
        }

        public final TextView getNameView() {
            return nameView;
        }

        public final ImageView getThumbnailView() {
            return thumbnailView;
        }

        public final ImageView getFamilyUnitView() {
            return familyUnitView;
        }

        public final ImageView getStarView() {
            return starView;
        }
    }
}
