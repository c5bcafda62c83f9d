package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import app.family.model.Spouse;
import com.evveria.familytree.data.AppDb;

import java.util.List;

/**
 * Thin DAO wrapper for the member screen. Each method forwards one call and adds no validation, so
 * ids and values reach the DAO exactly as given.
 */
public final class MemberViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public MemberViewModel(Application application) {
        super(application);
        // The DAO is obtained once at construction. Later calls never look up the database again.
        this.dao = AppDb.Companion.getDatabase(application).parameterDao();
    }

    public final int countChildren(long id) {
        return this.dao.getAge(id);
    }

    public final void addChild(String wChild, long id) {
        this.dao.updateName(wChild, id);
    }

    public final void deleteSpouse(Spouse spouse) {
        this.dao.deleteRelationship(spouse);
    }

    public final void updateRank(long id, int rank) {
        this.dao.setGender(id, rank);
    }

    public final List<String> loadRelationNames(long firstId, long secondId) {
        return this.dao.getNamesInRange(firstId, secondId);
    }

    public final List<Contact> loadContactList(long id) {
        return this.dao.getContactsByMember(id);
    }

    public final List<String> loadPairLabels(long firstId, long secondId) {
        return this.dao.getNamesOfChildren(firstId, secondId);
    }

    public final Contact loadContact(long id) {
        return this.dao.getContact(id);
    }

    public final long loadMotherId(long id) {
        return this.dao.getLinkId(id);
    }

    public final String loadNickname(long id) {
        return this.dao.getMemberName(id);
    }

    public final List<Long> loadDadIds(long id) {
        return this.dao.getMotherIds(id);
    }

    public final List<String> loadGrandchildNames(long id) {
        return this.dao.getMemberTags(id);
    }

    public final List<Long> loadFatherIds(long id) {
        return this.dao.getMotherIds(id);
    }

    public final List<Long> loadHusbandIds(long id) {
        return this.dao.getMotherIds(id);
    }

    public final List<Long> loadWifeIds(long id) {
        return this.dao.getChildIds(id);
    }

    public final List<Long> loadSpouseIds(long id) {
        return this.dao.getChildIds(id);
    }

    public final List<Contact> loadChildren(long id) {
        return this.dao.getContactsOf(id);
    }

    public final List<String> loadChildNames(long id) {
        return this.dao.getPhotoPaths(id);
    }

    public final int countRelatives(long id) {
        return this.dao.getGenerationIndex(id);
    }

    public final void deleteMember(long id) {
        // The id is passed through unchecked, so whatever the DAO does with an unknown id is what
        // the caller gets.
        this.dao.deleteMember(id);
    }
}
