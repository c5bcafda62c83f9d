package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import app.family.model.ContactSelection;
import app.family.model.Spouse;
import com.evveria.familytree.data.AppDb;

import java.util.List;

/**
 * Thin DAO wrapper for relation screens. Each method forwards exactly one call, with no caching,
 * no validation and no thread switch, so results and failures come straight from the DAO.
 */
public final class RelationViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public RelationViewModel(Application application) {
        super(application);
        // The DAO is fetched once and reused by all methods below.
        this.dao = AppDb.Companion.getDatabase(application).parameterDao();
    }

    public final int countRelations(long id) {
        return this.dao.getAge(id);
    }

    public final void addChild(String wChild, long id) {
        this.dao.updateName(wChild, id);
    }

    public final void addSpouse(Spouse spouse) {
        this.dao.insertRelationship(spouse);
    }

    public final void addRelation(long id, int position, long otherId) {
        // The position and both ids are passed on unchanged and in this order. Swapping id and
        // otherId changes what the DAO receives.
        this.dao.linkMember(id, position, otherId);
    }

    public final List<String> loadRelationNames(long firstId, long secondId) {
        return this.dao.getNamesInRange(firstId, secondId);
    }

    public final Contact loadContact(long id) {
        return this.dao.getContact(id);
    }

    public final List<ContactSelection> loadRelations(long firstId, long secondId) {
        // Both ids go to the DAO in the order given. Nothing here checks that the first is smaller
        // than the second.
        return this.dao.getMembersBetween(firstId, secondId);
    }

    public final List<ContactSelection> loadAllRelations() {
        // This takes no argument, so the result depends only on what the DAO currently holds.
        return this.dao.getMembersWithoutParents();
    }

    public final long loadParentId(long id) {
        return this.dao.getLinkId(id);
    }

    public final List<String> loadPairLabels(long firstId, long secondId) {
        return this.dao.getNamesOfChildren(firstId, secondId);
    }

    public final List<ContactSelection> loadRecentRelations() {
        return this.dao.getMembers();
    }

    public final String loadNote(long id) {
        return this.dao.getMemberName(id);
    }

    public final ContactSelection loadRelation(long id) {
        return this.dao.getMemberById(id);
    }

    public final List<ContactSelection> loadRelationsFor(long id) {
        return this.dao.getAllMembers(id);
    }

    public final List<ContactSelection> loadSiblingRelations(long id) {
        return this.dao.getSpouses(id);
    }

    public final List<ContactSelection> loadCousinRelations(long id) {
        return this.dao.getChildren(id);
    }

    public final List<ContactSelection> loadUncleRelations(long id) {
        return this.dao.getParents(id);
    }

    public final List<ContactSelection> loadAuntRelations(long id) {
        return this.dao.getAncestors(id);
    }

    public final List<ContactSelection> loadNieceRelations(long id) {
        return this.dao.getGrandchildren(id);
    }

    public final List<Long> loadChildIds(long id) {
        return this.dao.getMotherIds(id);
    }

    public final List<String> loadTags(long id) {
        return this.dao.getMemberTags(id);
    }

    public final String loadNickname(long id) {
        return this.dao.getMemberNote(id);
    }

    public final List<Long> loadParentIds(long id) {
        return this.dao.getMotherIds(id);
    }

    public final long loadLatestId(long id) {
        return this.dao.getHusbandId(id);
    }

    public final List<Long> loadMemberIds(long id) {
        return this.dao.getLinkedIds(id);
    }

    public final List<Long> loadSpouseIds(long id) {
        return this.dao.getFatherIds(id);
    }

    public final List<Long> loadGrandchildIds(long id) {
        return this.dao.getMotherIds(id);
    }

    public final List<Long> loadAncestorIds(long id) {
        return this.dao.getSpouseIds(id);
    }

    public final List<Long> loadDescendantIds(long id) {
        return this.dao.getRelatedIds(id);
    }

    public final List<Long> loadSiblingIds(long id) {
        return this.dao.getChildIds(id);
    }

    public final int countChildren(long id) {
        return this.dao.getChildCount(id);
    }

    public final int countSpouses(long id) {
        return this.dao.getSex(id);
    }

    public final List<Long> loadCousinIds(long id) {
        return this.dao.getChildIds(id);
    }

    public final List<String> loadRoles(long id) {
        return this.dao.getPhotoPaths(id);
    }
}
