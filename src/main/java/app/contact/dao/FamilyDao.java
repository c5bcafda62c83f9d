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

/**
 * Data access for contacts, members and relationships. Member ids are primitive long, so no id
 * argument can be null.
 */
public interface FamilyDao {
    //**** Contact Methods ****//

    Contact getContact(long seq);

    List<MainContact> searchContacts(String query);

    /**
     * LiveData delivers values to observers on the main thread, and only while their lifecycle is
     * active.
     */
    LiveData<List<MainContact>> observeContacts();

    long insertContact(Contact contact);

    void deleteContact(Contact contact);

    void updateContact(Contact contact);

    List<Long> getFatherIds(long member);

    List<Long> getMotherIds(long member);

    List<Long> getSpouseIds(long member);

    /**
     * This and the other primitive-returning queries cannot report absence as null. Callers must
     * rely on whatever value the implementation returns for that case.
     */
    long getHusbandId(long member);

    int getSex(long member);

    List<Long> getParentIds(long member);

    int getChildCount(long mDest);

    /**
     * Mother comes first, then the child left out of the list. getNamesOfChildren and swapMembers
     * take mum before child too. Both are long, so swapped arguments still compile.
     */
    List<String> getNamesInRange(long mother, long father);

    List<Long> getChildIds(long member);

    List<String> getNamesOfChildren(long mum, long dad);

    List<String> getMemberTags(long memberId);

    String getMemberNote(long memberId);

    List<Wife> getEvents(long memberId);

    List<Long> getRelatedIds(long memberId);

    void updateName(String name, long memberId);

    void removeRelationships(long memberId);

    void insertRelationship(Spouse relation);

    void deleteRelationship(Spouse relation);

    void deleteMember(long memberId);

    void clearMember(long memberId);

    void updateStatus(long memberId, int status);

    void linkMember(long memberId, int sex, long fromId);

    void updatePhoto(String thmName, long memberId);

    void setGender(long memberId, int what);

    ContactSelection getMemberById(long memberId);

    int getGenerationIndex(long memberId);

    int getAge(long memberId);

    List<ContactSelection> getMembersBetween(long startMemberId, long endMemberId);

    List<ContactSelection> getSpouses(long memberId);

    String getMemberName(long memberId);

    List<ContactSelection> getMembersWithoutParents();

    List<ContactSelection> getChildren(long memberId);

    List<String> getPhotoPaths(long memberId);

    List<ContactSelection> getMembers();

    List<ContactSelection> getParents(long memberId);

    List<ContactAnniversary> getAllAnniversaries();

    List<ContactAnniversary> getWeddingAnniversaries();

    void setZoomLevel(float zoomLevel);

    float getZoomLevel();

    void insertPreference(Parameter list);

    void swapMembers(long mum, long dad);

    int getMemberCount();

    List<String> getAllNames();

    List<Contact> getContactsOf(long parentId);

    List<ContactSelection> getAncestors(long childId);

    List<String> getUpcomingNames();

    List<Contact> getContactsByMember(long fromId);

    List<ContactSelection> getGrandchildren(long member);

    FamilyLevelItem getMemberInfo(long id);

    List<ContactSelection> getAllMembers(long memberId);

    List<Long> getLinkedIds(long memberId);

    long getLinkId(long memberId);
}
