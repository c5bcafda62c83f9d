package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import app.family.model.Wife;
import com.evveria.familytree.data.AppDb;

import java.util.List;

/**
 * Thin DAO wrapper for the wife screen. Each method is one forwarded call and keeps no results
 * between calls.
 */
public final class WifeViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public WifeViewModel(Application application) {
        super(application);
        // The DAO is fetched once at construction and reused.
        this.dao = AppDb.Companion.getDatabase(application).parameterDao();
    }

    public final int countChildren(long id) {
        return this.dao.getAge(id);
    }

    public final List<String> loadRelationNames(long firstId, long secondId) {
        return this.dao.getNamesInRange(firstId, secondId);
    }

    public final void updateRank(long id, int rank) {
        // The id and rank go through unchanged. Nothing here limits the rank to a range.
        this.dao.updateStatus(id, rank);
    }

    public final Contact loadContact(long id) {
        return this.dao.getContact(id);
    }

    public final List<String> loadPairLabels(long firstId, long secondId) {
        return this.dao.getNamesOfChildren(firstId, secondId);
    }

    public final String loadNote(long id) {
        return this.dao.getMemberName(id);
    }

    public final List<Long> loadChildIds(long id) {
        return this.dao.getMotherIds(id);
    }

    public final List<String> loadAliases(long id) {
        return this.dao.getMemberTags(id);
    }

    public final List<Long> loadParentIds(long id) {
        return this.dao.getMotherIds(id);
    }

    public final List<Long> loadSiblingIds(long id) {
        return this.dao.getChildIds(id);
    }

    public final List<String> loadTags(long id) {
        return this.dao.getPhotoPaths(id);
    }

    public final List<Wife> loadWives(long id) {
        // Each returned Wife is an immutable value, so callers can compare rows with equals.
        return this.dao.getEvents(id);
    }
}
