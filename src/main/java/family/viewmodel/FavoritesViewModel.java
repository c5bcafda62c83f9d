/*
 * Serves favorites data from the family DAO. The constructor requests the observable contact list
 * once. The other methods make one-shot reads and writes, such as search, favorite flags, deletion
 * and anniversary lists, each going straight to the DAO.
 */
package family.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.contact.dao.FamilyDao;
import app.family.model.Contact;
import app.family.model.ContactAnniversary;
import app.family.model.MainContact;
import com.evveria.familytree.data.AppDb;

import java.util.List;

public final class FavoritesViewModel extends AndroidViewModel {
    private final FamilyDao dao;
    /**
     * Created once in the constructor; getContacts returns this same object, so every observer of
     * this view model shares one LiveData.
     */
    private final LiveData<List<MainContact>> contacts;

    public FavoritesViewModel(Application application) {
        super(application);

        this.dao = AppDb.Companion.getDatabase(application).parameterDao();

        this.contacts = this.dao.observeContacts();
    }

    public final List<MainContact> searchContacts(String nameFilter) {
        return dao.searchContacts(nameFilter);
    }

    /**
     * removeRelationships and deleteContact are separate DAO calls that this class never chains,
     * so a caller that wants both must make both calls.
     */
    public final void removeRelationships(long id) {
        dao.removeRelationships(id);
    }

    public final void saveContact(Contact contact) {
        dao.updateContact(contact);
    }

    /**
     * The favorite flag is passed as a String, ahead of the id.
     */
    public final void updateFavorite(String favorite, long id) {
        dao.updateFavorite(favorite, id);
    }

    public final int countChildren(long id) {
        return dao.countChildren(id);
    }

    public final void updateWChild(String wChild, long id) {
        dao.updateWChild(wChild, id);
    }

    public final LiveData<List<MainContact>> getContacts() {
        return contacts;
    }

    public final Contact loadContact(long id) {
        return dao.getContact(id);
    }

    public final int countAll() {
        return dao.getMemberCount();
    }

    public final long loadMotherId(long id) {
        return dao.getMotherId(id);
    }

    public final List<ContactAnniversary> loadBirthdays() {
        return dao.getBirthdays();
    }

    public final void deleteContact(long id) {
        dao.deleteContact(id);
    }

    public final List<ContactAnniversary> loadWeddingAnniversaries() {
        return dao.getWeddingAnniversaries();
    }
}
