/*
 * Implements FamilyDao over Room for the contact, spouse and parameter tables, using hand-written
 * SQL. Reads call query(), which borrows a pooled RoomSQLiteQuery and binds its arguments, then
 * pass it through open() to one of the private cursor mappers; each mapper closes the cursor and
 * releases the query in a finally block. Writes use either the Room entity adapters or a shared
 * one-statement update run by execute(), and each write runs in its own transaction. Family links
 * are kept in two places: contact.mumId with childSeq for a child's mother and position, and
 * spouse rows that pair a mumId with a dadId, ordered by mumSeq.
 */
package app.contact.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.family.model.Contact;
import app.family.model.ContactAnniversary;
import app.family.model.ContactSelection;
import app.family.model.FamilyLevelItem;
import app.family.model.MainContact;
import app.family.model.Parameter;
import app.family.model.Spouse;
import app.family.model.Wife;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ContactDaoImpl implements FamilyDao {
    /**
     * Yields 'Y' if the contact has a nonzero mumId, appears as mumId or dadId in any spouse row,
     * or is the mumId of another contact; otherwise 'N'. For example, a contact with mumId 0 that
     * appears only as a dadId gives 'Y'. The main list reads this as showOption and the selection
     * lists read it as withRelation.
     */
    private static final String WITH_RELATION = "CASE WHEN mumId <> 0 OR contactId IN (SELECT mumId FROM spouse) OR contactId IN (SELECT dadId FROM spouse) OR contactId IN (SELECT mumId FROM contact) THEN 'Y' ELSE 'N' END";
    /**
     * mainContacts reads these columns by position (0 contactId through 8 showOption), so any
     * change to this list must be made there too. Unnamed rows are excluded, and callers append
     * more AND conditions before BY_NAME.
     */
    private static final String MAIN_CONTACTS = "SELECT contactId, contactName, gender, favorite, thmFile, wThm, picFile, wPic, " + WITH_RELATION + " AS showOption FROM contact WHERE contactName <> ''";
    /**
     * The string ends in WHERE so each caller appends its own condition. selections() reads the
     * seven columns by position, and selected is always the literal 'N'.
     */
    private static final String SELECTIONS = "SELECT contactId, contactName, gender, thmFile, wThm, 'N' AS selected, " + WITH_RELATION + " AS withRelation FROM contact WHERE ";
    /**
     * SQLite's NOCASE folds only ASCII A–Z, so letters outside ASCII still sort case-sensitively.
     */
    private static final String BY_NAME = " ORDER BY contactName COLLATE NOCASE";

    private final RoomDatabase database;
    private final EntityInsertionAdapter<Contact> insertionAdapterOfContact;
    private final EntityInsertionAdapter<Spouse> insertionAdapterOfSpouse;
    private final EntityInsertionAdapter<Parameter> insertionAdapterOfParameter;
    private final EntityDeletionOrUpdateAdapter<Contact> deletionAdapterOfContact;
    private final EntityDeletionOrUpdateAdapter<Spouse> deletionAdapterOfSpouse;
    private final EntityDeletionOrUpdateAdapter<Contact> updateAdapterOfContact;
    private final SharedSQLiteStatement preparedStmtOfUpdateWChild;
    private final SharedSQLiteStatement preparedStmtOfDeleteSpouseLinks;
    private final SharedSQLiteStatement preparedStmtOfDetachChildren;
    private final SharedSQLiteStatement preparedStmtOfDetachChild;
    private final SharedSQLiteStatement preparedStmtOfDeleteContact;
    private final SharedSQLiteStatement preparedStmtOfUpdateMumSeq;
    private final SharedSQLiteStatement preparedStmtOfLinkChild;
    private final SharedSQLiteStatement preparedStmtOfUpdateFavorite;
    private final SharedSQLiteStatement preparedStmtOfUpdateChildSeq;
    private final SharedSQLiteStatement preparedStmtOfUpdateScale;
    private final SharedSQLiteStatement preparedStmtOfUpdateMumId;

    public ContactDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds NULL when the contact's id is 0, which lets the key be
                // generated. Any other id is inserted as given, and ABORT turns a duplicate into
                // an exception.
                return "INSERT OR ABORT INTO `contact` (`contactId`,`contactName`,`gender`,`hp`,`address`,`birthDate`,`weddiDate`,`deathDate`,`favorite`,`notes`,`childSeq`,`mumId`,`thmFile`,`wThm`,`picFile`,`wPic`,`wChild`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Contact entity) {
                // The 17 values from columns() must match this column list position for position.
                // SimpleSQLiteQuery.bind picks bindLong, bindString, bindNull and so on from each
                // value's runtime type.
                SimpleSQLiteQuery.bind(statement, columns(entity));
            }
        };
        insertionAdapterOfSpouse = new EntityInsertionAdapter<Spouse>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `spouse` (`mumId`,`dadId`,`mumSeq`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Spouse entity) {
                statement.bindLong(1, entity.getMumId());
                statement.bindLong(2, entity.getDadId());
                statement.bindLong(3, entity.getMumSeq());
            }
        };
        insertionAdapterOfParameter = new EntityInsertionAdapter<Parameter>(database) {
            @Override
            public String createQuery() {
                // REPLACE overwrites a row that conflicts on a unique key instead of failing. Only
                // scale is written.
                return "INSERT OR REPLACE INTO `parameter` (`scale`) VALUES (?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Parameter entity) {
                statement.bindDouble(1, entity.getScale());
            }
        };
        deletionAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `contact` WHERE `contactId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Contact entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        deletionAdapterOfSpouse = new EntityDeletionOrUpdateAdapter<Spouse>(database) {
            @Override
            public String createQuery() {
                // Deletes every spouse row with this mumId, not only the row that pairs it with
                // the entity's dadId.
                return "DELETE FROM `spouse` WHERE `mumId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Spouse entity) {
                statement.bindLong(1, entity.getMumId());
            }
        };
        updateAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `contact` SET `contactId` = ?,`contactName` = ?,`gender` = ?,`hp` = ?,`address` = ?,`birthDate` = ?,`weddiDate` = ?,`deathDate` = ?,`favorite` = ?,`notes` = ?,`childSeq` = ?,`mumId` = ?,`thmFile` = ?,`wThm` = ?,`picFile` = ?,`wPic` = ?,`wChild` = ? WHERE `contactId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Contact entity) {
                SimpleSQLiteQuery.bind(statement, columns(entity));
                // Positions 1–17 are the SET values from columns(), and position 18 is the WHERE
                // key. The row is therefore matched by the entity's current id.
                statement.bindLong(18, entity.getId());
            }
        };
        // Each SharedSQLiteStatement keeps its compiled SQL and hands it out again through
        // acquire() while it is not in use.
        preparedStmtOfUpdateWChild = statement("UPDATE contact SET wChild = ? WHERE contactId = ?");
        // Removes the member from spouse rows on either side, whether it appears as mumId or as
        // dadId.
        preparedStmtOfDeleteSpouseLinks = statement("DELETE FROM spouse WHERE mumId = ? OR dadId = ?");
        // Both mumId and childSeq are cleared, so a detached contact keeps no stale position among
        // siblings.
        preparedStmtOfDetachChildren = statement("UPDATE contact SET mumId = 0, childSeq = 0 WHERE mumId = ?");
        preparedStmtOfDetachChild = statement("UPDATE contact SET mumId = 0, childSeq = 0 WHERE contactId = ?");
        preparedStmtOfDeleteContact = statement("DELETE FROM contact WHERE contactId = ?");
        preparedStmtOfUpdateMumSeq = statement("UPDATE spouse SET mumSeq = ? WHERE mumId = ?");
        preparedStmtOfLinkChild = statement("UPDATE contact SET mumId = ?, childSeq = ? WHERE contactId = ?");
        preparedStmtOfUpdateFavorite = statement("UPDATE contact SET favorite = ? WHERE contactId = ?");
        preparedStmtOfUpdateChildSeq = statement("UPDATE contact SET childSeq = ? WHERE contactId = ?");
        preparedStmtOfUpdateScale = statement("UPDATE parameter SET scale = ?");
        preparedStmtOfUpdateMumId = statement("UPDATE contact SET mumId = ? WHERE contactId = ?");
    }

    @Override
    public Contact getContact(long contactId) {
        // Returns null when no row has this id. The shared mapper reads columns by name, so SELECT
        // * column order does not matter.
        List<Contact> list = contacts(query("SELECT * FROM contact WHERE contactId = ?", contactId));
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<MainContact> searchContacts(String query) {
        // The LIKE pattern is the raw argument, so callers must add their own % or _ wildcards;
        // for example, "An%" matches names that begin with An.
        RoomSQLiteQuery statement = query(MAIN_CONTACTS + " AND contactName LIKE ?" + BY_NAME, query);
        Cursor cursor = open(statement);
        try {
            return mainContacts(cursor);
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public LiveData<List<MainContact>> observeContacts() {
        // The query is bound once and run again by the Callable whenever contact or spouse changes
        // while the LiveData is active. spouse is watched because showOption depends on it.
        final RoomSQLiteQuery statement = query(MAIN_CONTACTS + BY_NAME);
        return database.getInvalidationTracker().createLiveData(new String[]{"contact", "spouse"}, false, new Callable<List<MainContact>>() {
            @Override
            public List<MainContact> call() throws Exception {
                // Each run reuses the same bound query, so it is not released after a single run.
                Cursor cursor = DBUtil.query(database, statement, false, null);
                try {
                    return mainContacts(cursor);
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is returned only when the Callable is collected, because the
                // LiveData can run it again at any time until then.
                statement.release();
            }
        });
    }

    @Override
    public long insertContact(Contact contact) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Returns the rowid of the inserted row, which is the generated key when the contact's
            // id was 0.
            long id = insertionAdapterOfContact.insertAndReturnId(contact);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteContact(Contact contact) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Only getId() is bound. This statement touches only the contact table;
            // removeRelationships clears the links separately.
            deletionAdapterOfContact.handle(contact);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateContact(Contact contact) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Every column is overwritten with the entity's values. If no row has the entity's id,
            // nothing changes and no error is raised.
            updateAdapterOfContact.handle(contact);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Long> getChildIds(long mumId) {
        // Results come back in childSeq order, the positions that linkChild and updateChildSeq
        // maintain.
        return ids(query("SELECT contactId FROM contact WHERE mumId = ? ORDER BY childSeq", mumId));
    }

    @Override
    public List<Long> getHusbandIds(long mumId) {
        // One mumId can have several dadId rows, and they come back in no defined order.
        return ids(query("SELECT dadId FROM spouse WHERE mumId = ?", mumId));
    }

    @Override
    public List<Long> getDaughterIds(long mumId) {
        return ids(query("SELECT contactId FROM contact WHERE mumId = ? AND gender = 'F' ORDER BY childSeq", mumId));
    }

    @Override
    public long getMotherId(long contactId) {
        // Returns 0 both when mumId is 0 and when the contact does not exist, because scalar()
        // falls back to 0 when there is no row.
        return scalar(query("SELECT mumId FROM contact WHERE contactId = ?", contactId));
    }

    @Override
    public int countWives(long dadId) {
        return (int) scalar(query("SELECT COUNT(*) FROM spouse WHERE dadId = ?", dadId));
    }

    @Override
    public int countChildren(long mumId) {
        // COUNT(*) always yields one row, so scalar's 0 fallback never applies; the count is
        // simply 0 when there are no children.
        return (int) scalar(query("SELECT COUNT(*) FROM contact WHERE mumId = ?", mumId));
    }

    @Override
    public List<String> getBrotherNames(long mumId, long contactId) {
        // Siblings share a mumId, and contactId <> ? leaves out the contact itself. With mumId 0,
        // this lists every other male contact whose mumId is 0.
        return texts(query("SELECT contactName FROM contact WHERE mumId = ? AND contactId <> ? AND gender = 'M' ORDER BY childSeq", mumId, contactId));
    }

    @Override
    public List<Long> getWifeIds(long dadId) {
        // Results come back in mumSeq order, the position stored on each spouse row.
        return ids(query("SELECT mumId FROM spouse WHERE dadId = ? ORDER BY mumSeq", dadId));
    }

    @Override
    public List<String> getSisterNames(long mumId, long contactId) {
        return texts(query("SELECT contactName FROM contact WHERE mumId = ? AND contactId <> ? AND gender = 'F' ORDER BY childSeq", mumId, contactId));
    }

    @Override
    public List<String> getDaughterNames(long mumId) {
        return texts(query("SELECT contactName FROM contact WHERE mumId = ? AND gender = 'F' ORDER BY childSeq", mumId));
    }

    @Override
    public String getGender(long contactId) {
        // Returns null when the id is not found.
        List<String> list = texts(query("SELECT gender FROM contact WHERE contactId = ?", contactId));
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<Wife> getWives(long dadId) {
        // Joins spouse to contact to get each wife's name and thumbnail in mumSeq order. The alias
        // keeps the column name contactId for getColumnIndexOrThrow.
        RoomSQLiteQuery statement = query("SELECT contact.contactId AS contactId, contactName, thmFile, wThm FROM spouse INNER JOIN contact ON contact.contactId = spouse.mumId WHERE spouse.dadId = ? ORDER BY spouse.mumSeq", dadId);
        Cursor cursor = open(statement);
        try {
            int contactIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactId");
            int contactNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactName");
            int thmFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thmFile");
            int wThmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wThm");
            // getCount() is used only to presize the list.
            List<Wife> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new Wife(cursor.getLong(contactIdIndex), cursor.getString(contactNameIndex), cursor.getString(thmFileIndex), cursor.getString(wThmIndex)));
            }
            return list;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public List<Long> getSonIds(long mumId) {
        return ids(query("SELECT contactId FROM contact WHERE mumId = ? AND gender = 'M' ORDER BY childSeq", mumId));
    }

    @Override
    public void updateWChild(String wChild, long contactId) {
        // The text is stored exactly as given; AddEditContact writes "Y" here.
        execute(preparedStmtOfUpdateWChild, wChild, contactId);
    }

    @Override
    public void removeRelationships(long memberId) {
        // Both statements run inside this outer transaction, so the nested transactions opened by
        // execute() commit together or roll back together.
        database.beginTransaction();
        try {
            execute(preparedStmtOfDeleteSpouseLinks, memberId, memberId);
            // Only contacts whose mumId is this member are detached; the member's own mumId is
            // left as it is.
            execute(preparedStmtOfDetachChildren, memberId);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertRelationship(Spouse relation) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // With ABORT, a conflicting row throws. The exception propagates after endTransaction,
            // which rolls back because setTransactionSuccessful was not reached.
            insertionAdapterOfSpouse.insert(relation);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteRelationship(Spouse relation) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Deletes every spouse row with the relation's mumId, whatever its dadId.
            deletionAdapterOfSpouse.handle(relation);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void detachChild(long childId) {
        // Sibling childSeq values are not renumbered after a child is detached.
        execute(preparedStmtOfDetachChild, childId);
    }

    @Override
    public void deleteContact(long contactId) {
        // Deletes by id only. Spouse rows and children that still reference this id stay unless
        // removeRelationships runs.
        execute(preparedStmtOfDeleteContact, contactId);
    }

    @Override
    public void updateMumSeq(long mumId, int mumSeq) {
        // The arguments are passed in placeholder order, mumSeq before mumId, which is the reverse
        // of the method's parameters. Every spouse row for this mumId gets the new mumSeq.
        execute(preparedStmtOfUpdateMumSeq, mumSeq, mumId);
    }

    @Override
    public void linkChild(long mumId, int childSeq, long childId) {
        // A single statement gives the child both its mumId and its position, bound in SQL order:
        // mumId, childSeq, contactId.
        execute(preparedStmtOfLinkChild, mumId, childSeq, childId);
    }

    @Override
    public void updateFavorite(String favorite, long contactId) {
        execute(preparedStmtOfUpdateFavorite, favorite, contactId);
    }

    @Override
    public void updateChildSeq(long contactId, int childSeq) {
        // childSeq is bound first and contactId second, the reverse of the method's parameters.
        execute(preparedStmtOfUpdateChildSeq, childSeq, contactId);
    }

    @Override
    public ContactSelection getMemberById(long memberId) {
        // Returns null when the id is missing. Unlike the list queries, this lookup does not skip
        // unnamed contacts.
        List<ContactSelection> list = selections(query(SELECTIONS + "contactId = ?", memberId));
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<ContactSelection> getMembersWithoutMother(long mumId, long dadId) {
        // Lists named contacts with mumId 0, excluding the two given ids. For example,
        // getMembersWithoutMother(4, 9) leaves out contacts 4 and 9 even if they have no mumId.
        return selections(query(SELECTIONS + "contactName <> '' AND mumId = 0 AND contactId <> ? AND contactId <> ?" + BY_NAME, mumId, dadId));
    }

    @Override
    public List<ContactSelection> getChildren(long mumId) {
        // Includes unnamed contacts and orders them by childSeq rather than by name.
        return selections(query(SELECTIONS + "mumId = ? ORDER BY childSeq", mumId));
    }

    @Override
    public String getMemberName(long memberId) {
        List<String> list = texts(query("SELECT contactName FROM contact WHERE contactId = ?", memberId));
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<ContactSelection> getMaleMembers() {
        return selections(query(SELECTIONS + "contactName <> '' AND gender = 'M'" + BY_NAME));
    }

    @Override
    public List<ContactSelection> getFemaleMembers(long exceptId) {
        return selections(query(SELECTIONS + "contactName <> '' AND gender = 'F' AND contactId <> ?" + BY_NAME, exceptId));
    }

    @Override
    public List<String> getSonNames(long mumId) {
        return texts(query("SELECT contactName FROM contact WHERE mumId = ? AND gender = 'M' ORDER BY childSeq", mumId));
    }

    @Override
    public List<ContactSelection> getUnmarriedWomen() {
        // Lists named women whose id does not appear as mumId in any spouse row.
        return selections(query(SELECTIONS + "contactName <> '' AND gender = 'F' AND contactId NOT IN (SELECT mumId FROM spouse)" + BY_NAME));
    }

    @Override
    public List<ContactSelection> getDaughters(long mumId) {
        return selections(query(SELECTIONS + "mumId = ? AND gender = 'F' ORDER BY childSeq", mumId));
    }

    @Override
    public List<ContactAnniversary> getBirthdays() {
        // Skips rows whose birthDate equals the constant that AddEditContact gives every date at
        // start and shows as empty text.
        return anniversaries(query("SELECT contactId, contactName, gender, thmFile, wThm, birthDate AS anniDate FROM contact WHERE birthDate <> -9876987654321"));
    }

    @Override
    public List<ContactAnniversary> getWeddingAnniversaries() {
        return anniversaries(query("SELECT contactId, contactName, gender, thmFile, wThm, weddiDate AS anniDate FROM contact WHERE weddiDate <> -9876987654321"));
    }

    @Override
    public void setZoomLevel(float zoomLevel) {
        // Updates every parameter row. With no row present nothing changes, so insertParameter
        // must have run first.
        execute(preparedStmtOfUpdateScale, zoomLevel);
    }

    @Override
    public float getZoomLevel() {
        RoomSQLiteQuery statement = query("SELECT scale FROM parameter LIMIT 1");
        Cursor cursor = open(statement);
        try {
            // Reads only the first row and returns 0f when the table is empty.
            return cursor.moveToFirst() ? cursor.getFloat(0) : 0f;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    @Override
    public void insertParameter(Parameter parameter) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapterOfParameter.insert(parameter);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateMotherId(long mumId, long contactId) {
        execute(preparedStmtOfUpdateMumId, mumId, contactId);
    }

    @Override
    public int getMemberCount() {
        // Uses the same empty-name filter as MAIN_CONTACTS, so the count matches the number of
        // rows observeContacts emits.
        return (int) scalar(query("SELECT COUNT(*) FROM contact WHERE contactName <> ''"));
    }

    @Override
    public List<String> getPictureFiles() {
        // Lists only files flagged wPic = 'Y'; AddEditContact sets that flag when it writes a
        // picture file.
        return texts(query("SELECT picFile FROM contact WHERE wPic = 'Y'"));
    }

    @Override
    public List<Contact> getChildContacts(long mumId) {
        return contacts(query("SELECT * FROM contact WHERE mumId = ? ORDER BY childSeq", mumId));
    }

    @Override
    public List<ContactSelection> getSons(long mumId) {
        return selections(query(SELECTIONS + "mumId = ? AND gender = 'M' ORDER BY childSeq", mumId));
    }

    @Override
    public List<String> getThumbnailFiles() {
        return texts(query("SELECT thmFile FROM contact WHERE wThm = 'Y'"));
    }

    @Override
    public List<Contact> getContactList(long contactId) {
        // Uses the same query as getContact but returns the whole list, which is empty when the id
        // is missing.
        return contacts(query("SELECT * FROM contact WHERE contactId = ?", contactId));
    }

    @Override
    public List<ContactSelection> getWifeMembers(long dadId) {
        // Unlike getWives, the IN subquery gives no mumSeq order.
        return selections(query(SELECTIONS + "contactId IN (SELECT mumId FROM spouse WHERE dadId = ?)", dadId));
    }

    @Override
    public FamilyLevelItem getMemberInfo(long id) {
        RoomSQLiteQuery statement = query("SELECT contactId, gender, thmFile, contactName, birthDate, deathDate FROM contact WHERE contactId = ?", id);
        Cursor cursor = open(statement);
        try {
            // Returns null when no row matches.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are read by position in the SELECT's order: id, gender, thmFile,
            // contactName, birthDate, deathDate.
            return new FamilyLevelItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4), cursor.getLong(5));
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Wraps a fixed SQL string so that execute() can acquire the compiled statement and hand it
     * back.
     */
    private SharedSQLiteStatement statement(final String sql) {
        return new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return sql;
            }
        };
    }

    /**
     * Binds args by position in the order given, so callers pass them in placeholder order; for
     * example, updateFavorite("Y", 5) binds favorite = 'Y', then contactId = 5. The update runs in
     * its own transaction, and release comes after endTransaction so the statement is returned
     * even if the update throws.
     */
    private void execute(SharedSQLiteStatement preparedStmt, Object... args) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = preparedStmt.acquire();
        SimpleSQLiteQuery.bind(statement, args);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            preparedStmt.release(statement);
        }
    }

    private static RoomSQLiteQuery query(String sql, Object... args) {
        // Borrows a pooled query sized for args.length parameters. Each caller must release it,
        // and the mappers do so in finally.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, args.length);
        SimpleSQLiteQuery.bind(statement, args);
        return statement;
    }

    private static Object[] columns(Contact entity) {
        // The order matches the 17 columns of both the INSERT list and the UPDATE SET list.
        // getId() comes first, so on insert nullif turns an id of 0 into NULL.
        return new Object[]{entity.getId(), entity.getName(), entity.getGender(), entity.getPhone(), entity.getAddress(), entity.getBirthDate(),
                entity.getWeddingDate(), entity.getDeathDate(), entity.getFavorite(), entity.getNotes(), entity.getChildSeq(), entity.getMotherId(),
                entity.getThumbnailFile(), entity.getWThumbnail(), entity.getPictureFile(), entity.getWPicture(), entity.getWChild()};
    }

    private Cursor open(RoomSQLiteQuery statement) {
        database.assertNotSuspendingTransaction();
        // maybeCopy false returns the live cursor without a cancellation signal, and the caller
        // closes it.
        return DBUtil.query(database, statement, false, null);
    }

    private long scalar(RoomSQLiteQuery statement) {
        Cursor cursor = open(statement);
        try {
            // Returns 0 for an empty result, so a missing row and a stored 0 look the same.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    private List<Long> ids(RoomSQLiteQuery statement) {
        Cursor cursor = open(statement);
        try {
            List<Long> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getLong(0));
            }
            return list;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    private List<String> texts(RoomSQLiteQuery statement) {
        Cursor cursor = open(statement);
        try {
            List<String> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            return list;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    private List<Contact> contacts(RoomSQLiteQuery statement) {
        Cursor cursor = open(statement);
        try {
            int contactIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactId");
            int contactNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contactName");
            int genderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "gender");
            int hpIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hp");
            int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            int birthDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "birthDate");
            int weddiDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "weddiDate");
            int deathDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deathDate");
            int favoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
            int notesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notes");
            int childSeqIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childSeq");
            int mumIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mumId");
            int thmFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thmFile");
            int wThmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wThm");
            int picFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "picFile");
            int wPicIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wPic");
            int wChildIndex = CursorUtil.getColumnIndexOrThrow(cursor, "wChild");
            List<Contact> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor takes every column except the id, which is set on the next line.
                Contact item = new Contact(cursor.getString(contactNameIndex), cursor.getString(genderIndex), cursor.getString(hpIndex),
                        cursor.getString(addressIndex), cursor.getLong(birthDateIndex), cursor.getLong(weddiDateIndex), cursor.getLong(deathDateIndex),
                        cursor.getString(favoriteIndex), cursor.getString(notesIndex), cursor.getInt(childSeqIndex), cursor.getLong(mumIdIndex),
                        cursor.getString(thmFileIndex), cursor.getString(wThmIndex), cursor.getString(picFileIndex), cursor.getString(wPicIndex),
                        cursor.getString(wChildIndex));
                item.setId(cursor.getLong(contactIdIndex));
                list.add(item);
            }
            return list;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    private List<ContactSelection> selections(RoomSQLiteQuery statement) {
        Cursor cursor = open(statement);
        try {
            List<ContactSelection> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Columns are read by position in SELECTIONS order: id, name, gender, thmFile,
                // wThm, selected, withRelation.
                list.add(new ContactSelection(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
            return list;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Works on a cursor it does not own: searchContacts and the observeContacts Callable each
     * close the cursor themselves.
     */
    private static List<MainContact> mainContacts(Cursor cursor) {
        List<MainContact> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            list.add(new MainContact(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8)));
        }
        return list;
    }

    private List<ContactAnniversary> anniversaries(RoomSQLiteQuery statement) {
        Cursor cursor = open(statement);
        try {
            List<ContactAnniversary> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The date is read from index 5 under its alias anniDate, and the last constructor
                // argument is always 0.
                list.add(new ContactAnniversary(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getLong(5), 0));
            }
            return list;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
