/*
 * Checks the view models against a fresh test database: adding, reading, searching and observing
 * contacts, mother, child and spouse links with their ordering, anniversaries, the stored zoom,
 * wife candidate filtering, and cleanup after deletion. Each test opens the database before it
 * runs and closes it afterwards, so no data carries over between tests.
 */
package app.contact.dao;

import static com.evveria.familytree.TestDb.NO_DATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.family.model.Contact;
import app.family.model.ContactAnniversary;
import app.family.model.ContactSelection;
import app.family.model.MainContact;
import app.family.model.Spouse;
import app.family.model.Wife;

import com.evveria.familytree.TestDb;
import com.evveria.familytree.data.AppDb;

import family.viewmodel.ContactViewModel;
import family.viewmodel.FavoritesViewModel;
import family.viewmodel.NoteViewModel;
import family.viewmodel.RelationViewModel;
import family.viewmodel.TreeViewModel;
import family.viewmodel.WifeViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDaoImplTest {
    private Application app;
    private ContactViewModel contactVm;
    private RelationViewModel relationVm;

    @Before
    public void openDatabase() throws Exception {
        app = TestDb.open();
        contactVm = new ContactViewModel(app);
        relationVm = new RelationViewModel(app);
    }

    @After
    public void closeDatabase() {
        TestDb.close();
    }

    /**
     * Adds a contact with empty text fields, "N" flags and NO_DATE as the third date, and returns
     * the new id.
     */
    private long add(String name, String gender, long birthDate, long weddingDate) {
        return contactVm.addContact(new Contact(name, gender, "", "", birthDate, weddingDate, NO_DATE, "N", "", 0, 0L, "", "N", "", "N", "N"));
    }

    private long add(String name, String gender) {
        return add(name, gender, NO_DATE, NO_DATE);
    }

    private static List<String> names(List<MainContact> contacts) {
        List<String> names = new ArrayList<>();
        for (MainContact contact : contacts) {
            names.add(contact.getName());
        }
        return names;
    }

    @Test
    public void databaseIsCreatedWithDefaultZoomAndReopens() {
        // A freshly created database must already hold a zoom of exactly 1.0.
        assertEquals(1.0f, new TreeViewModel(app).loadScale(), 0f);
        add("Ann", "F");
        // Closing and clearing the singleton makes the next view model reopen the database from
        // storage, so both the default zoom and Ann's row must survive reopening.
        AppDb.getInstance().close();
        AppDb.setInstance(null);
        assertEquals(1.0f, new TreeViewModel(app).loadScale(), 0f);
        assertEquals(1, new FavoritesViewModel(app).countAll());
    }

    @Test
    public void contactsAreAddedReadSearchedAndObserved() {
        FavoritesViewModel favoritesVm = new FavoritesViewModel(app);
        List<List<MainContact>> emitted = new ArrayList<>();
        // Every list the LiveData emits is recorded, and only the latest is checked.
        favoritesVm.getContacts().observeForever(emitted::add);
        long id = add("Ben", "M");
        add("Anna", "F");
        Contact ben = favoritesVm.loadContact(id);
        assertEquals("Ben", ben.getName());
        assertEquals(id, ben.getId());
        // The SQL LIKE pattern matches names containing "nn", so Anna matches and Ben does not.
        assertEquals(Arrays.asList("Anna"), names(favoritesVm.searchContacts("%nn%")));
        // The latest emission lists both contacts sorted by name.
        assertEquals(Arrays.asList("Anna", "Ben"), names(emitted.get(emitted.size() - 1)));
    }

    @Test
    public void familyLinksAreStoredAndRead() {
        long mum = add("Mary", "F");
        long dad = add("John", "M");
        long second = add("Sue", "F");
        long elder = add("Tom", "M");
        long younger = add("Sam", "M");
        // The middle argument orders the children: Sam is linked first with 2 and Tom second with
        // 1, yet Tom must come first.
        relationVm.addRelation(mum, 2, younger);
        relationVm.addRelation(mum, 1, elder);
        relationVm.addSpouse(new Spouse(mum, dad, 1));
        relationVm.addSpouse(new Spouse(second, dad, 2));
        WifeViewModel wifeVm = new WifeViewModel(app);
        // Swapping the ranks makes Sue come before Mary in loadWives.
        wifeVm.updateRank(second, 1);
        wifeVm.updateRank(mum, 2);
        NoteViewModel noteVm = new NoteViewModel(app);
        assertEquals(Arrays.asList("Tom", "Sam"), noteVm.loadSonNames(mum));
        assertEquals(Arrays.asList(dad), noteVm.loadHusbandIds(mum));
        assertEquals(Arrays.asList(new Wife(second, "Sue", "", "N"), new Wife(mum, "Mary", "", "N")), wifeVm.loadWives(dad));
        assertEquals(2, relationVm.countChildren(mum));
        // The link is removed even though the Spouse passed here has rank 0, not the 2 it was
        // stored with.
        AppDb.Companion.getDatabase(app).parameterDao().deleteRelationship(new Spouse(second, dad, 0));
        assertEquals(Arrays.asList(mum), noteVm.loadWifeIds(dad));
    }

    @Test
    public void birthdaysAndWeddingAnniversariesAreListed() {
        // A birth date of one day in milliseconds and a wedding date of two days; each contact
        // must appear only in the list whose date is set.
        long born = add("Kim", "F", 86400000L, NO_DATE);
        long wed = add("Lee", "M", NO_DATE, 172800000L);
        FavoritesViewModel favoritesVm = new FavoritesViewModel(app);
        assertEquals(Arrays.asList(new ContactAnniversary(born, "Kim", "F", "", "N", 86400000L, 0)), favoritesVm.loadBirthdays());
        assertEquals(Arrays.asList(new ContactAnniversary(wed, "Lee", "M", "", "N", 172800000L, 0)), favoritesVm.loadWeddingAnniversaries());
    }

    @Test
    public void zoomLevelIsStoredAndReadBack() {
        TreeViewModel treeVm = new TreeViewModel(app);
        treeVm.setScale(2.5f);
        assertEquals(2.5f, treeVm.loadScale(), 0f);
    }

    @Test
    public void wifeCandidatesLeaveOutMarriedWomenMotherAndSisters() {
        long mother = add("Pat", "F");
        long dad = add("Dan", "M");
        long sister = add("Zoe", "F");
        long wife = add("Wen", "F");
        long other = add("Xia", "F");
        // Dan is Pat's son and Zoe her daughter, and Wen is married to Dan, so she must not be a
        // candidate.
        relationVm.addRelation(mother, 1, dad);
        relationVm.addRelation(mother, 2, sister);
        relationVm.addSpouse(new Spouse(wife, dad, 1));
        List<ContactSelection> candidates = relationVm.loadUnmarriedWomen();
        // remove must return true, so Dan's mother has to be among the unmarried women; it matches
        // by ContactSelection equality.
        assertTrue(candidates.remove(relationVm.loadRelation(relationVm.loadMotherId(dad))));
        // Removing Pat's daughters takes out Zoe, so only Xia remains.
        candidates.removeAll(relationVm.loadDaughters(mother));
        assertEquals(Arrays.asList(relationVm.loadRelation(other)), candidates);
    }

    @Test
    public void deletedContactsLeaveNoEntryAndNoLinks() {
        FavoritesViewModel favoritesVm = new FavoritesViewModel(app);
        long lone = add("Lou", "M");
        long mum = add("Meg", "F");
        long dad = add("Ray", "M");
        long child = add("Cy", "M");
        relationVm.addRelation(mum, 1, child);
        relationVm.addSpouse(new Spouse(mum, dad, 1));
        // Lou and Meg are blanked through saveContact before Meg is deleted.
        for (long id : new long[]{lone, mum}) {
            Contact blank = new Contact("", "", "", "", NO_DATE, NO_DATE, NO_DATE, "N", "", 0, 0L, "", "N", "", "N", "N");
            blank.setId(id);
            favoritesVm.saveContact(blank);
        }
        favoritesVm.deleteContact(mum);
        favoritesVm.removeRelationships(mum);
        // Of the four contacts added, only Meg is deleted, yet the expected count is 2 while Lou
        // stays blanked.
        assertEquals(2, favoritesVm.countAll());
        // Cy keeps no mother link once Meg's relationships are removed.
        assertEquals(0L, favoritesVm.loadContact(child).getMotherId());
        assertTrue(new WifeViewModel(app).loadWives(dad).isEmpty());
    }
}
