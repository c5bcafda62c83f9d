package com.evveria.familytree.data;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.t.e_2;

import app.billing.cache.AugmentedSkuDetailsDaoImpl;
import app.billing.cache.SkuCache;
import app.contact.dao.ContactDaoImpl;
import app.contact.dao.FamilyDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
  private volatile FamilyDao _parameterDao;

  private volatile SkuCache _contactDao;

  @Override
  protected d.p.a.c_2 a(androidx.room.DatabaseConfiguration configuration) {
    // The identity hash written into room_master_table below must equal the first hash passed at
    // the end of this constructor. Any schema change has to update the CREATE statements, the
    // validation maps and both places together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(d.p.a.b _db) {
        // Every contact column is NOT NULL, so each insert must supply all seventeen values,
        // including the three date columns and the file-name columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`contactId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactName` TEXT NOT NULL, `gender` TEXT NOT NULL, `hp` TEXT NOT NULL, `address` TEXT NOT NULL, `birthDate` INTEGER NOT NULL, `weddiDate` INTEGER NOT NULL, `deathDate` INTEGER NOT NULL, `favorite` TEXT NOT NULL, `notes` TEXT NOT NULL, `childSeq` INTEGER NOT NULL, `mumId` INTEGER NOT NULL, `thmFile` TEXT NOT NULL, `wThm` TEXT NOT NULL, `picFile` TEXT NOT NULL, `wPic` TEXT NOT NULL, `wChild` TEXT NOT NULL)");
        // mumId alone is the key, so spouse holds at most one row per mumId. A second row with the
        // same mumId conflicts with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `spouse` (`mumId` INTEGER NOT NULL, `dadId` INTEGER NOT NULL, `mumSeq` INTEGER NOT NULL, PRIMARY KEY(`mumId`))");
        // The key is the scale value itself. Inserting a different scale adds a row instead of
        // replacing the current one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `parameter` (`scale` REAL NOT NULL, PRIMARY KEY(`scale`))");
        // Only canPurchase and sku are NOT NULL. The remaining five columns accept null, and the
        // validation below marks them the same way.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '10a65a475551cb05cbfb5a72376d33d7')");
      }

      @Override
      public void b(d.p.a.b _db) {
        // Drops the four app tables but not room_master_table. Registered callbacks are then
        // notified in list order.
        _db.execSQL("DROP TABLE IF EXISTS `contact`");
        _db.execSQL("DROP TABLE IF EXISTS `spouse`");
        _db.execSQL("DROP TABLE IF EXISTS `parameter`");
        _db.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
        if (AppDb_Impl.this.h != null) {
          for (int _i = 0, _size = AppDb_Impl.this.h.size(); _i < _size; _i++) {
            AppDb_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(d.p.a.b _db) {
        if (AppDb_Impl.this.h != null) {
          for (int _i = 0, _size = AppDb_Impl.this.h.size(); _i < _size; _i++) {
            AppDb_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(d.p.a.b _db) {
        // The database is stored before the internal setup call and before the callbacks run, so
        // everything invoked after this line sees it.
        AppDb_Impl.this.a_4 = _db;
        AppDb_Impl.this.a(_db);
        if (AppDb_Impl.this.h != null) {
          for (int _i = 0, _size = AppDb_Impl.this.h.size(); _i < _size; _i++) {
            AppDb_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(d.p.a.b _db) {
      }

      @Override
      public void f(d.p.a.b _db) {
        androidx.room.t.c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(d.p.a.b _db) {
        // These maps must mirror the CREATE statements above column by column, with the same type,
        // nullability and key position. Otherwise an existing file fails validation even though
        // this code created it.
        final HashMap<String, e_2.a> _columnsContact = new HashMap<String, e_2.a>(17);
        _columnsContact.put("contactId", new e_2.a("contactId", "INTEGER", true, 1, null, 1));
        _columnsContact.put("contactName", new e_2.a("contactName", "TEXT", true, 0, null, 1));
        _columnsContact.put("gender", new e_2.a("gender", "TEXT", true, 0, null, 1));
        _columnsContact.put("hp", new e_2.a("hp", "TEXT", true, 0, null, 1));
        _columnsContact.put("address", new e_2.a("address", "TEXT", true, 0, null, 1));
        _columnsContact.put("birthDate", new e_2.a("birthDate", "INTEGER", true, 0, null, 1));
        _columnsContact.put("weddiDate", new e_2.a("weddiDate", "INTEGER", true, 0, null, 1));
        _columnsContact.put("deathDate", new e_2.a("deathDate", "INTEGER", true, 0, null, 1));
        _columnsContact.put("favorite", new e_2.a("favorite", "TEXT", true, 0, null, 1));
        _columnsContact.put("notes", new e_2.a("notes", "TEXT", true, 0, null, 1));
        _columnsContact.put("childSeq", new e_2.a("childSeq", "INTEGER", true, 0, null, 1));
        _columnsContact.put("mumId", new e_2.a("mumId", "INTEGER", true, 0, null, 1));
        _columnsContact.put("thmFile", new e_2.a("thmFile", "TEXT", true, 0, null, 1));
        _columnsContact.put("wThm", new e_2.a("wThm", "TEXT", true, 0, null, 1));
        _columnsContact.put("picFile", new e_2.a("picFile", "TEXT", true, 0, null, 1));
        _columnsContact.put("wPic", new e_2.a("wPic", "TEXT", true, 0, null, 1));
        _columnsContact.put("wChild", new e_2.a("wChild", "TEXT", true, 0, null, 1));
        final HashSet<e_2.b> _foreignKeysContact = new HashSet<e_2.b>(0);
        final HashSet<e_2.d_2> _indicesContact = new HashSet<e_2.d_2>(0);
        final e_2 _infoContact = new e_2("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        final e_2 _existingContact = e_2.a(_db, "contact");
        // The first mismatched table ends the check. The message names that table's entity, and
        // later tables are not compared.
        if (!_infoContact.equals(_existingContact)) {
          return new RoomOpenHelper.ValidationResult(false, "contact(com.evveria.familytree.entity.Contact).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        final HashMap<String, e_2.a> _columnsSpouse = new HashMap<String, e_2.a>(3);
        _columnsSpouse.put("mumId", new e_2.a("mumId", "INTEGER", true, 1, null, 1));
        _columnsSpouse.put("dadId", new e_2.a("dadId", "INTEGER", true, 0, null, 1));
        _columnsSpouse.put("mumSeq", new e_2.a("mumSeq", "INTEGER", true, 0, null, 1));
        final HashSet<e_2.b> _foreignKeysSpouse = new HashSet<e_2.b>(0);
        final HashSet<e_2.d_2> _indicesSpouse = new HashSet<e_2.d_2>(0);
        final e_2 _infoSpouse = new e_2("spouse", _columnsSpouse, _foreignKeysSpouse, _indicesSpouse);
        final e_2 _existingSpouse = e_2.a(_db, "spouse");
        if (!_infoSpouse.equals(_existingSpouse)) {
          return new RoomOpenHelper.ValidationResult(false, "spouse(com.evveria.familytree.entity.Spouse).\n"
                  + " Expected:\n" + _infoSpouse + "\n"
                  + " Found:\n" + _existingSpouse);
        }
        final HashMap<String, e_2.a> _columnsParameter = new HashMap<String, e_2.a>(1);
        _columnsParameter.put("scale", new e_2.a("scale", "REAL", true, 1, null, 1));
        final HashSet<e_2.b> _foreignKeysParameter = new HashSet<e_2.b>(0);
        final HashSet<e_2.d_2> _indicesParameter = new HashSet<e_2.d_2>(0);
        final e_2 _infoParameter = new e_2("parameter", _columnsParameter, _foreignKeysParameter, _indicesParameter);
        final e_2 _existingParameter = e_2.a(_db, "parameter");
        if (!_infoParameter.equals(_existingParameter)) {
          return new RoomOpenHelper.ValidationResult(false, "parameter(com.evveria.familytree.entity.Parameter).\n"
                  + " Expected:\n" + _infoParameter + "\n"
                  + " Found:\n" + _existingParameter);
        }
        final HashMap<String, e_2.a> _columnsAugmentedSkuDetails = new HashMap<String, e_2.a>(7);
        _columnsAugmentedSkuDetails.put("canPurchase", new e_2.a("canPurchase", "INTEGER", true, 0, null, 1));
        _columnsAugmentedSkuDetails.put("sku", new e_2.a("sku", "TEXT", true, 1, null, 1));
        // false here matches the missing NOT NULL on these columns in the CREATE statement.
        _columnsAugmentedSkuDetails.put("type", new e_2.a("type", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("price", new e_2.a("price", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("title", new e_2.a("title", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("description", new e_2.a("description", "TEXT", false, 0, null, 1));
        _columnsAugmentedSkuDetails.put("originalJson", new e_2.a("originalJson", "TEXT", false, 0, null, 1));
        final HashSet<e_2.b> _foreignKeysAugmentedSkuDetails = new HashSet<e_2.b>(0);
        final HashSet<e_2.d_2> _indicesAugmentedSkuDetails = new HashSet<e_2.d_2>(0);
        final e_2 _infoAugmentedSkuDetails = new e_2("AugmentedSkuDetails", _columnsAugmentedSkuDetails, _foreignKeysAugmentedSkuDetails, _indicesAugmentedSkuDetails);
        final e_2 _existingAugmentedSkuDetails = e_2.a(_db, "AugmentedSkuDetails");
        if (!_infoAugmentedSkuDetails.equals(_existingAugmentedSkuDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "AugmentedSkuDetails(com.evveria.familytree.billingrepo.localdb.AugmentedSkuDetails).\n"
                  + " Expected:\n" + _infoAugmentedSkuDetails + "\n"
                  + " Found:\n" + _existingAugmentedSkuDetails);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "10a65a475551cb05cbfb5a72376d33d7", "9070e8c9d6525618baa861b21779ce43");
    // Hooks the open callback above into the helper configuration, so table creation and
    // validation run whenever the file is opened.
    final d.p.a.c_2.b.a _sqliteConfigBuilder = d.p.a.c_2.b.a(configuration.b);
    _sqliteConfigBuilder.a(configuration.c);
    _sqliteConfigBuilder.a(_openCallback);
    final d.p.a.c_2.b _sqliteConfig = _sqliteConfigBuilder.a();
    final d.p.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every table that observers can watch must be listed here. The maps are empty because there
    // are no views or shadow tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact","spouse","parameter","AugmentedSkuDetails");
  }

  // The name says contact, but this returns the SKU cache DAO. The unlocked read returns an
  // already-built DAO, and the locked re-check stops two from being made.
  @Override
  public SkuCache contactDao() {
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
