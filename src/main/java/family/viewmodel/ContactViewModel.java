/*
 * Thin layer over the family DAO for creating and editing contacts and their links. Each method
 * makes one DAO call with its arguments unchanged and adds no caching or threading, so callers
 * choose which thread each query runs on.
 */
package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import app.family.model.Spouse;
import com.evveria.familytree.data.AppDb;

import java.util.List;

public final class ContactViewModel extends AndroidViewModel {
    private final FamilyDao dao;

    public ContactViewModel(Application application) {
        super(application);
        this.dao = AppDb.Companion.getDatabase(application).parameterDao();
    }

    public final int countChildren(long id) {
        return this.dao.countChildren(id);
    }

    public final long addContact(Contact contact) {
        return this.dao.insertContact(contact);
    }

    /**
     * Arguments reach updateMotherId in the same order, mother id first and child id second.
     */
    public final void linkContacts(long mumId, long childId) {
        this.dao.updateMotherId(mumId, childId);
    }

    public final void addSpouse(Spouse spouse) {
        this.dao.insertRelationship(spouse);
    }

    /**
     * Here the string comes before the id, the reverse of the order in most methods of this class.
     */
    public final void updateWChild(String wChild, long id) {
        this.dao.updateWChild(wChild, id);
    }

    public final Contact loadContact(long id) {
        return this.dao.getContact(id);
    }

    public final void updateContact(Contact contact) {
        this.dao.updateContact(contact);
    }

    public final String loadContactName(long id) {
        return this.dao.getMemberName(id);
    }

    public final List<Long> loadHusbandIds(long id) {
        return this.dao.getHusbandIds(id);
    }

    /**
     * Backed by the DAO's countWives query.
     */
    public final int countSpouses(long id) {
        return this.dao.countWives(id);
    }

    public final List<Long> loadWifeIds(long id) {
        return this.dao.getWifeIds(id);
    }
}
