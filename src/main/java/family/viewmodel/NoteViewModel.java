package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import com.evveria.familytree.data.AppDb;

import java.util.List;

/**
 * Thin DAO wrapper for the note screen. Every method forwards one call with no caching, so
 * repeated calls query again.
 */
public final class NoteViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public NoteViewModel(Application application) {
        super(application);
        // The DAO is fetched once per view model and shared by all methods.
        this.dao = AppDb.Companion.getDatabase(application).parameterDao();
    }

    public final int countContacts(long id) {
        return this.dao.getAge(id);
    }

    public final List<String> loadPairLabels(long firstId, long secondId) {
        return this.dao.getNamesInRange(firstId, secondId);
    }

    public final Contact loadContact(long id) {
        return this.dao.getContact(id);
    }

    public final List<String> loadLinkLabels(long firstId, long secondId) {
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

    public final List<String> loadTags(long id) {
        return this.dao.getPhotoPaths(id);
    }

    public final List<Long> loadSiblingIds(long id) {
        return this.dao.getChildIds(id);
    }
}
