/*
 * Read-only access to the family DAO for notes: one contact with its name and child count, the
 * names of that contact's brothers, sisters, sons and daughters, and husband and wife ids. No
 * method writes, and each call queries the DAO afresh.
 */
package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import com.evveria.familytree.data.AppDb;

import java.util.List;

public final class NoteViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public NoteViewModel(Application application) {
        super(application);
        this.dao = AppDb.Companion.getDatabase(application).parameterDao();
    }

    public final int countChildren(long id) {
        return this.dao.countChildren(id);
    }

    /**
     * Both ids are passed in the given order; the sister query takes the same pair.
     */
    public final List<String> loadBrotherNames(long firstId, long secondId) {
        return this.dao.getBrotherNames(firstId, secondId);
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
     * Runs getHusbandIds, the same query as loadHusbandIds.
     */
    public final List<Long> loadFatherIds(long id) {
        return this.dao.getHusbandIds(id);
    }

    public final List<String> loadSonNames(long id) {
        return this.dao.getSonNames(id);
    }

    public final List<Long> loadWifeIds(long id) {
        return this.dao.getWifeIds(id);
    }
}
