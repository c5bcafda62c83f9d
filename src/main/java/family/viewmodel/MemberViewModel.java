/*
 * Gives member screens their reads and edits on the family DAO: contacts, children, names of
 * siblings and children, parent and spouse ids, ranking and detaching children, and deleting a
 * Spouse link. Each method is a single DAO call with its arguments passed through. The view model
 * keeps no state beyond the DAO reference.
 */
package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import app.family.model.Spouse;
import com.evveria.familytree.data.AppDb;

import java.util.List;

public final class MemberViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public MemberViewModel(Application application) {
        super(application);
        this.dao = AppDb.Companion.getDatabase(application).parameterDao();
    }

    public final int countChildren(long id) {
        return this.dao.countChildren(id);
    }

    public final void updateWChild(String wChild, long id) {
        this.dao.updateWChild(wChild, id);
    }

    /**
     * The DAO receives the whole Spouse, including mumSeq; a Spouse built with the two-argument
     * constructor carries mumSeq 0.
     */
    public final void deleteSpouse(Spouse spouse) {
        this.dao.deleteRelationship(spouse);
    }

    /**
     * Sends the rank to updateChildSeq, unlike WifeViewModel.updateRank, which writes through
     * updateMumSeq.
     */
    public final void updateRank(long id, int rank) {
        this.dao.updateChildSeq(id, rank);
    }

    public final List<String> loadBrotherNames(long firstId, long secondId) {
        return this.dao.getBrotherNames(firstId, secondId);
    }

    public final List<Contact> loadContactList(long id) {
        return this.dao.getContactList(id);
    }

    public final List<String> loadSisterNames(long firstId, long secondId) {
        return this.dao.getSisterNames(firstId, secondId);
    }

    public final Contact loadContact(long id) {
        return this.dao.getContact(id);
    }

    public final long loadMotherId(long id) {
        return this.dao.getMotherId(id);
    }

    public final String loadContactName(long id) {
        return this.dao.getMemberName(id);
    }

    /**
     * loadDadIds, loadFatherIds and loadHusbandIds all run getHusbandIds, so they return the same
     * list for the same id.
     */
    public final List<Long> loadDadIds(long id) {
        return this.dao.getHusbandIds(id);
    }

    public final List<String> loadDaughterNames(long id) {
        return this.dao.getDaughterNames(id);
    }

    public final List<Long> loadFatherIds(long id) {
        return this.dao.getHusbandIds(id);
    }

    public final List<Long> loadHusbandIds(long id) {
        return this.dao.getHusbandIds(id);
    }

    public final List<Long> loadWifeIds(long id) {
        return this.dao.getWifeIds(id);
    }

    /**
     * Runs the same query as loadWifeIds.
     */
    public final List<Long> loadSpouseIds(long id) {
        return this.dao.getWifeIds(id);
    }

    public final List<Contact> loadChildren(long id) {
        return this.dao.getChildContacts(id);
    }

    public final List<String> loadSonNames(long id) {
        return this.dao.getSonNames(id);
    }

    public final int countSpouses(long id) {
        return this.dao.countWives(id);
    }

    /**
     * Only the child's id is passed; what the child's link is cleared to is left to detachChild.
     */
    public final void detachChild(long id) {
        this.dao.detachChild(id);
    }
}
