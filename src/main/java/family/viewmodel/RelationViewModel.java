/*
 * Backs relationship building. It lists candidate members as ContactSelection rows for picking
 * relatives, reads ids and names of relatives, and writes new links through addSpouse, addRelation
 * and updateWChild. Every method is one DAO call with its arguments passed through unchanged, and
 * the class holds nothing but the DAO reference. A caller that combines a lookup with a write
 * makes both calls itself, in the order it needs.
 */
package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import app.family.model.ContactSelection;
import app.family.model.Spouse;
import com.evveria.familytree.data.AppDb;

import java.util.List;

public final class RelationViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public RelationViewModel(Application application) {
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
     * A Spouse built with the two-argument constructor carries mumSeq 0 into the insert.
     */
    public final void addSpouse(Spouse spouse) {
        this.dao.insertRelationship(spouse);
    }

    public final void addRelation(long mumId, int childSeq, long childId) {
        // The position and both ids are passed on unchanged and in this order. Swapping mumId and
        // childId changes what the DAO receives.
        this.dao.linkChild(mumId, childSeq, childId);
    }

    public final List<String> loadBrotherNames(long firstId, long secondId) {
        return this.dao.getBrotherNames(firstId, secondId);
    }

    public final Contact loadContact(long id) {
        return this.dao.getContact(id);
    }

    public final List<ContactSelection> loadMembersWithoutMother(long mumId, long dadId) {
        // Both ids go to the DAO in the order given, the mother's first.
        return this.dao.getMembersWithoutMother(mumId, dadId);
    }

    public final List<ContactSelection> loadMaleMembers() {
        return this.dao.getMaleMembers();
    }

    public final long loadMotherId(long id) {
        return this.dao.getMotherId(id);
    }

    public final List<String> loadSisterNames(long firstId, long secondId) {
        return this.dao.getSisterNames(firstId, secondId);
    }

    /**
     * Takes no id, while loadFemaleMembers passes its id to getFemaleMembers as is.
     */
    public final List<ContactSelection> loadUnmarriedWomen() {
        return this.dao.getUnmarriedWomen();
    }

    public final String loadContactName(long id) {
        return this.dao.getMemberName(id);
    }

    /**
     * Returns a single ContactSelection for the id rather than a full Contact; loadContact gives
     * the full record.
     */
    public final ContactSelection loadRelation(long id) {
        return this.dao.getMemberById(id);
    }

    public final List<ContactSelection> loadSons(long id) {
        return this.dao.getSons(id);
    }

    public final List<ContactSelection> loadChildren(long id) {
        return this.dao.getChildren(id);
    }

    public final List<ContactSelection> loadFemaleMembers(long id) {
        return this.dao.getFemaleMembers(id);
    }

    public final List<ContactSelection> loadDaughters(long id) {
        return this.dao.getDaughters(id);
    }

    /**
     * Returns ContactSelection rows through getWifeMembers, while loadWifeIds returns only the
     * ids.
     */
    public final List<ContactSelection> loadWives(long id) {
        return this.dao.getWifeMembers(id);
    }

    public final List<Long> loadHusbandIds(long id) {
        return this.dao.getHusbandIds(id);
    }

    public final List<String> loadDaughterNames(long id) {
        return this.dao.getDaughterNames(id);
    }

    /**
     * Gender comes back as a String, exactly as the DAO returns it.
     */
    public final String loadGender(long id) {
        return this.dao.getGender(id);
    }

    /**
     * Runs the same query as loadHusbandIds.
     */
    public final List<Long> loadFatherIds(long id) {
        return this.dao.getHusbandIds(id);
    }

    /**
     * The id lists for sons, daughters and all children are separate queries, so each call goes to
     * the DAO again.
     */
    public final List<Long> loadSonIds(long id) {
        return this.dao.getSonIds(id);
    }

    public final List<Long> loadChildIds(long id) {
        return this.dao.getChildIds(id);
    }

    public final List<Long> loadDaughterIds(long id) {
        return this.dao.getDaughterIds(id);
    }

    public final List<Long> loadWifeIds(long id) {
        return this.dao.getWifeIds(id);
    }

    public final int countSpouses(long id) {
        return this.dao.countWives(id);
    }

    public final List<String> loadSonNames(long id) {
        return this.dao.getSonNames(id);
    }
}
