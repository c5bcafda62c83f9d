/*
 * Declares the data operations for the family tree: reading, searching and changing contacts,
 * walking mother, father, spouse and child links by numeric id, keeping sequence numbers for
 * mothers and children, and reading anniversary lists, photo file lists and a stored zoom level.
 * Most queries take a long id of a mother, father or contact. Several take two long ids or a long
 * and an int, so argument order matters and the compiler will not catch a swap.
 */
package app.contact.dao;

import androidx.lifecycle.LiveData;

import app.family.model.ContactAnniversary;
import app.family.model.Contact;
import app.family.model.ContactSelection;
import app.family.model.FamilyLevelItem;
import app.family.model.MainContact;
import app.family.model.Parameter;
import app.family.model.Spouse;
import app.family.model.Wife;

import java.util.List;

public interface FamilyDao {
    //**** Contact Methods ****//

    Contact getContact(long contactId);

    List<MainContact> searchContacts(String query);

    /**
     * Returns LiveData, so observers get the list again as it changes, unlike the one-shot
     * searchContacts.
     */
    LiveData<List<MainContact>> observeContacts();

    long insertContact(Contact contact);

    /**
     * Overloaded with deleteContact(long): a Contact argument selects this one, and a long id
     * selects the other.
     */
    void deleteContact(Contact contact);

    void updateContact(Contact contact);

    List<Long> getChildIds(long mumId);

    List<Long> getHusbandIds(long mumId);

    List<Long> getDaughterIds(long mumId);

    long getMotherId(long contactId);

    int countWives(long dadId);

    int countChildren(long mumId);

    /**
     * Mother comes first, then the child left out of the list. getSisterNames and updateMotherId
     * take mum before child too. Both are long, so swapped arguments still compile.
     */
    List<String> getBrotherNames(long mumId, long contactId);

    List<Long> getWifeIds(long dadId);

    List<String> getSisterNames(long mumId, long contactId);

    List<String> getDaughterNames(long mumId);

    String getGender(long contactId);

    List<Wife> getWives(long dadId);

    List<Long> getSonIds(long mumId);

    /**
     * The new value comes first and the contact id second, the reverse of updateChildSeq and
     * updateMotherId.
     */
    void updateWChild(String wChild, long contactId);

    void removeRelationships(long memberId);

    void insertRelationship(Spouse relation);

    void deleteRelationship(Spouse relation);

    void detachChild(long childId);

    void deleteContact(long contactId);

    void updateMumSeq(long mumId, int mumSeq);

    /**
     * The int sequence sits between two long ids. An int argument also converts to long, so
     * swapping mumId and childId still compiles.
     */
    void linkChild(long mumId, int childSeq, long childId);

    void updateFavorite(String favorite, long contactId);

    void updateChildSeq(long contactId, int childSeq);

    ContactSelection getMemberById(long memberId);

    /**
     * Takes both parent ids, unlike most neighbouring queries, which take only one.
     */
    List<ContactSelection> getMembersWithoutMother(long mumId, long dadId);

    List<ContactSelection> getChildren(long mumId);

    String getMemberName(long memberId);

    List<ContactSelection> getMaleMembers();

    /**
     * exceptId is passed through so a given member can be left out of the result.
     */
    List<ContactSelection> getFemaleMembers(long exceptId);

    List<String> getSonNames(long mumId);

    List<ContactSelection> getUnmarriedWomen();

    List<ContactSelection> getDaughters(long mumId);

    List<ContactAnniversary> getBirthdays();

    List<ContactAnniversary> getWeddingAnniversaries();

    /**
     * Pairs with getZoomLevel to store and read back a single float value.
     */
    void setZoomLevel(float zoomLevel);

    float getZoomLevel();

    void insertParameter(Parameter parameter);

    void updateMotherId(long mumId, long contactId);

    int getMemberCount();

    List<String> getPictureFiles();

    List<Contact> getChildContacts(long mumId);

    List<ContactSelection> getSons(long mumId);

    List<String> getThumbnailFiles();

    List<Contact> getContactList(long contactId);

    List<ContactSelection> getWifeMembers(long dadId);

    FamilyLevelItem getMemberInfo(long id);
}
