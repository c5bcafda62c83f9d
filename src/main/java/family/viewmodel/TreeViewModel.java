/*
 * Supplies the family tree view: a member's profile as a FamilyLevelItem, its children and spouses
 * by id, the names of relatives, and the zoom scale. setScale and loadScale keep the scale in the
 * DAO rather than in a field of this class, so a new TreeViewModel reads the value last written.
 * The other methods are one-shot reads.
 */
package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import app.family.model.FamilyLevelItem;
import com.evveria.familytree.data.AppDb;

import java.util.List;

public final class TreeViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public TreeViewModel(Application application) {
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
     * The float goes to setZoomLevel unchanged; no range check happens here, so any clamping has
     * to happen before this call or in the DAO.
     */
    public final void setScale(float scale) {
        this.dao.setZoomLevel(scale);
    }

    public final Contact loadContact(long id) {
        return this.dao.getContact(id);
    }

    public final List<String> loadSisterNames(long firstId, long secondId) {
        return this.dao.getSisterNames(firstId, secondId);
    }

    public final float loadScale() {
        return this.dao.getZoomLevel();
    }

    public final long loadMotherId(long id) {
        return this.dao.getMotherId(id);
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
     * Returns the DAO's getMemberInfo result as a FamilyLevelItem, while loadContact returns the
     * full Contact.
     */
    public final FamilyLevelItem loadProfile(long id) {
        return this.dao.getMemberInfo(id);
    }

    public final List<Long> loadChildIds(long id) {
        return this.dao.getChildIds(id);
    }

    public final List<Long> loadWifeIds(long id) {
        return this.dao.getWifeIds(id);
    }

    public final List<String> loadSonNames(long id) {
        return this.dao.getSonNames(id);
    }
}
