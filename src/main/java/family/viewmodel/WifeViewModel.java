/*
 * Backs wife data. loadWives returns Wife values for an id, and updateRank writes a position
 * through updateMumSeq. The other methods read a contact's name, child count, the names of
 * relatives, and husband and wife ids, each with a single DAO call and unchanged arguments.
 */
package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import app.family.model.Wife;
import com.evveria.familytree.data.AppDb;

import java.util.List;

public final class WifeViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public WifeViewModel(Application application) {
        super(application);
        this.dao = AppDb.Companion.getDatabase(application).parameterDao();
    }

    public final int countChildren(long id) {
        return this.dao.countChildren(id);
    }

    public final List<String> loadBrotherNames(long firstId, long secondId) {
        return this.dao.getBrotherNames(firstId, secondId);
    }

    /**
     * Writes through updateMumSeq, whereas MemberViewModel.updateRank uses updateChildSeq; both
     * take the id first.
     */
    public final void updateRank(long id, int rank) {
        this.dao.updateMumSeq(id, rank);
    }

    public final Contact loadContact(long id) {
        return this.dao.getContact(id);
    }

    public final List<String> loadSisterNames(long firstId, long secondId) {
        return this.dao.getSisterNames(firstId, secondId);
    }

    public final String loadContactName(long id) {
        return this.dao.getMemberName(id);
    }

    public final List<Long> loadHusbandIds(long id) {
        return this.dao.getHusbandIds(id);
    }

    public final List<String> loadDaughterNames(long id) {
        return this.dao.getDaughterNames(id);
    }

    /**
     * Runs the same query as loadHusbandIds.
     */
    public final List<Long> loadFatherIds(long id) {
        return this.dao.getHusbandIds(id);
    }

    public final List<Long> loadWifeIds(long id) {
        return this.dao.getWifeIds(id);
    }

    public final List<String> loadSonNames(long id) {
        return this.dao.getSonNames(id);
    }

    /**
     * Wife values compare by all four fields, so duplicate rows in this list are equal objects and
     * collapse into one if put in a set.
     */
    public final List<Wife> loadWives(long id) {
        return this.dao.getWives(id);
    }
}
