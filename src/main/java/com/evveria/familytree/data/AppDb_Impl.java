/*
 * Supplies the concrete database behind AppDb: it creates four tables, checks on open that the
 * on-disk schema matches them, sets up change tracking for the same tables, and lazily makes one
 * dao object per getter. createOpenHelper wraps a delegate in RoomOpenHelper, which calls
 * createAllTables and the registered callbacks on first creation, onValidateSchema to compare
 * schemas, and onOpen on every open. The table DDL, the validation maps and the identity hash all
 * describe the same schema, so a change to one must be matched in the others.
 */
package com.evveria.familytree.data;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.billing.cache.AugmentedSkuDetailsDaoImpl;
import app.billing.cache.SkuCache;
import app.contact.dao.ContactDaoImpl;
import app.contact.dao.FamilyDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
  // Set at most once, under the lock in parameterDao; volatile so the unlocked first read sees a
  // fully built object.
  private volatile FamilyDao _parameterDao;

  private volatile SkuCache _contactDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // Schema version 1 goes to the delegate; RoomOpenHelper compares it with the version stored in
    // the file to choose between create, migrate and plain open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // contactId is the only autoincrement key; the other sixteen contact columns are NOT NULL,
        // so every insert must supply a value for each of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`contactId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactName` TEXT NOT NULL, `gender` TEXT NOT NULL, `hp` TEXT NOT NULL, `address` TEXT NOT NULL, `birthDate` INTEGER NOT NULL, `weddiDate` INTEGER NOT NULL, `deathDate` INTEGER NOT NULL, `favorite` TEXT NOT NULL, `notes` TEXT NOT NULL, `childSeq` INTEGER NOT NULL, `mumId` INTEGER NOT NULL, `thmFile` TEXT NOT NULL, `wThm` TEXT NOT NULL, `picFile` TEXT NOT NULL, `wPic` TEXT NOT NULL, `wChild` TEXT NOT NULL)");
        // mumId alone is the primary key, so the table holds at most one row per mumId value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `spouse` (`mumId` INTEGER NOT NULL, `dadId` INTEGER NOT NULL, `mumSeq` INTEGER NOT NULL, PRIMARY KEY(`mumId`))");
        // The single REAL column is also the key, so each distinct scale value can appear only
        // once; PrepopulateTask seeds it with 1.0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `parameter` (`scale` REAL NOT NULL, PRIMARY KEY(`scale`))");
        // Only canPurchase and sku are NOT NULL; the other five columns accept null, which the
        // validation below mirrors with notNull false.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        // Room's bookkeeping table keeps one row, replaced rather than duplicated, holding the
        // identity hash that RoomOpenHelper checks against the hash passed at the end of this
        // constructor call.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '10a65a475551cb05cbfb5a72376d33d7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room discards the schema instead of migrating; room_master_table is left in
        // place, and registered callbacks are told only after the four tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `contact`");
        _db.execSQL("DROP TABLE IF EXISTS `spouse`");
        _db.execSQL("DROP TABLE IF EXISTS `parameter`");
        _db.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
        if (AppDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the builder, including AppDb's populate
        // callback, so first creation is what triggers the default-scale insert.
        if (AppDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored and the invalidation tracker set up before the callbacks
        // run, so that queries made from an onOpen callback are tracked.
        AppDb_Impl.this.mDatabase = _db;
        AppDb_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDb_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDb_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDb_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before a migration runs; none of the four tables here
        // is an FTS table.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes name, type, notNull, primary-key position (1 for the first key column,
        // 0 for none), default value and an origin marker; for example contactId is INTEGER, NOT
        // NULL and key position 1, matching its DDL above.
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(17);
        _columnsContact.put("contactId", new TableInfo.Column("contactId", "INTEGER", true, 1, null, 1));
        _columnsContact.put("contactName", new TableInfo.Column("contactName", "TEXT", true, 0, null, 1));
        _columnsContact.put("gender", new TableInfo.Column("gender", "TEXT", true, 0, null, 1));
        _columnsContact.put("hp", new TableInfo.Column("hp", "TEXT", true, 0, null, 1));
        _columnsContact.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, 1));
        _columnsContact.put("birthDate", new TableInfo.Column("birthDate", "INTEGER", true, 0, null, 1));
        _columnsContact.put("weddiDate", new TableInfo.Column("weddiDate", "INTEGER", true, 0, null, 1));
        _columnsContact.put("deathDate", new TableInfo.Column("deathDate", "INTEGER", true, 0, null, 1));
        _columnsContact.put("favorite", new TableInfo.Column("favorite", "TEXT", true, 0, null, 1));
        _columnsContact.put("notes", new TableInfo.Column("notes", "TEXT", true, 0, null, 1));
        _columnsContact.put("childSeq", new TableInfo.Column("childSeq", "INTEGER", true, 0, null, 1));
        _columnsContact.put("mumId", new TableInfo.Column("mumId", "INTEGER", true, 0, null, 1));
        _columnsContact.put("thmFile", new TableInfo.Column("thmFile", "TEXT", true, 0, null, 1));
        _columnsContact.put("wThm", new TableInfo.Column("wThm", "TEXT", true, 0, null, 1));
        _columnsContact.put("picFile", new TableInfo.Column("picFile", "TEXT", true, 0, null, 1));
        _columnsContact.put("wPic", new TableInfo.Column("wPic", "TEXT", true, 0, null, 1));
        _columnsContact.put("wChild", new TableInfo.Column("wChild", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        // TableInfo.read reads the live table's columns, foreign keys and indices from the open
        // file; equals then compares them with the expected description, and a mismatch returns an
        // invalid result whose message lists both.
        final TableInfo _existingContact = TableInfo.read(_db, "contact");
        if (!_infoContact.equals(_existingContact)) {
          return new RoomOpenHelper.ValidationResult(false, "contact(com.evveria.familytree.entity.Contact).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        // Same check for spouse: three INTEGER NOT NULL columns, with mumId as key position 1.
        final HashMap<String, TableInfo.Column> _columnsSpouse = new HashMap<String, TableInfo.Column>(3);
        _columnsSpouse.put("mumId", new TableInfo.Column("mumId", "INTEGER", true, 1, null, 1));
        _columnsSpouse.put("dadId", new TableInfo.Column("dadId", "INTEGER", true, 0, null, 1));
        _columnsSpouse.put("mumSeq", new TableInfo.Column("mumSeq", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpouse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpouse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpouse = new TableInfo("spouse", _columnsSpouse, _foreignKeysSpouse, _indicesSpouse);
        final TableInfo _existingSpouse = TableInfo.read(_db, "spouse");
        if (!_infoSpouse.equals(_existingSpouse)) {
          return new RoomOpenHelper.ValidationResult(false, "spouse(com.evveria.familytree.entity.Spouse).\n"
                  + " Expected:\n" + _infoSpouse + "\n"
                  + " Found:\n" + _existingSpouse);
        }
        // The parameter table must have exactly one column, scale, as REAL, NOT NULL and key
        // position 1.
        final HashMap<String, TableInfo.Column> _columnsParameter = new HashMap<String, TableInfo.Column>(1);
        _columnsParameter.put("scale", new TableInfo.Column("scale", "REAL", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParameter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesParameter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParameter = new TableInfo("parameter", _columnsParameter, _foreignKeysParameter, _indicesParameter);
        final TableInfo _existingParameter = TableInfo.read(_db, "parameter");
        if (!_infoParameter.equals(_existingParameter)) {
          return new RoomOpenHelper.ValidationResult(false, "parameter(com.evveria.familytree.entity.Parameter).\n"
                  + " Expected:\n" + _infoParameter + "\n"
                  + " Found:\n" + _existingParameter);
        }
        final HashMap<String, TableInfo.Column> _columnsAugmentedSkuDetails = new HashMap<String, TableInfo.Column>(7);
        _columnsAugmentedSkuDetails.put("canPurchase", new TableInfo.Column("canPurchase", "INTEGER", true, 0, null, 1));
        _columnsAugmentedSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, 1));
        // type through originalJson are built with notNull false, so a file where any of them was
        // declared NOT NULL fails validation.
        _columnsAugmentedSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("originalJson", new TableInfo.Column("originalJson", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAugmentedSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAugmentedSkuDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAugmentedSkuDetails = new TableInfo("AugmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
        final TableInfo _existingAugmentedSkuDetails = TableInfo.read(_db, "AugmentedSkuDetails");
        if (!_infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "AugmentedSkuDetails(com.evveria.familytree.billingrepo.localdb.AugmentedSkuDetails).\n"
                  + " Expected:\n" + _infoAugmentedSkuDetails + "\n"
                  + " Found:\n" + _existingAugmentedSkuDetails);
        }
        // Reached only when all four tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "10a65a475551cb05cbfb5a72376d33d7", "9070e8c9d6525618baa861b21779ce43");
    // Context and file name come from the DatabaseConfiguration that AppDb's builder produced, so
    // the helper opens familytree.db with the RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist, so both maps stay empty and the tracker watches
    // exactly the four real tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact","spouse","parameter","AugmentedSkuDetails");
  }

  @Override
  public void clearAllTables() {
    // Room returns early from this check when main-thread queries are allowed, which AppDb's
    // builder turns on, so here the call may also run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // No foreign keys are declared, so the delete order carries no constraint; DELETE leaves
      // SQLite's AUTOINCREMENT counter in place, so new contactId values keep climbing above the
      // highest one ever used.
      _db.execSQL("DELETE FROM `contact`");
      _db.execSQL("DELETE FROM `spouse`");
      _db.execSQL("DELETE FROM `parameter`");
      _db.execSQL("DELETE FROM `AugmentedSkuDetails`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction in finally closes the transaction even if a DELETE throws; if
      // setTransactionSuccessful was not reached, every delete is rolled back.
      super.endTransaction();
      // A full WAL checkpoint writes logged pages into the main file before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SkuCache contactDao() {
    // Double-checked creation: the unlocked read serves the common case, and the locked recheck
    // lets only one AugmentedSkuDetailsDaoImpl be built for this database object.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new AugmentedSkuDetailsDaoImpl(this);
        }
        return _contactDao;
      }
    }
  }

  @Override
  public FamilyDao parameterDao() {
    // Same pattern as contactDao, building a single ContactDaoImpl for the FamilyDao getter.
    if (_parameterDao != null) {
      return _parameterDao;
    } else {
      synchronized(this) {
        if(_parameterDao == null) {
          _parameterDao = new ContactDaoImpl(this);
        }
        return _parameterDao;
      }
    }
  }
}
