/*
 * Room data access for the AugmentedSkuDetails table behind the SkuCache interface. addEntry
 * writes one row through the insertion adapter inside its own transaction. cacheSkuDetails runs
 * the SkuCache default implementation inside a transaction, so its writes commit together or roll
 * back together. getCachedEntries reads back only rows whose type is 'inapp' and whose sku equals
 * one fixed string, and maps columns by name into new AugmentedSkuDetails objects. The write and
 * read paths share only the database handle.
 */
package app.billing.cache;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public final class AugmentedSkuDetailsDaoImpl implements SkuCache {
    private final RoomDatabase database;
    /**
     * Reused for every insert. It holds the column order that bind() must follow.
     */
    private final EntityInsertionAdapter<AugmentedSkuDetails> insertionAdapter;

    public AugmentedSkuDetailsDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<AugmentedSkuDetails>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, AugmentedSkuDetails entity) {
                // canPurchase is stored as integer 1 or 0. getCachedEntries reads it back as true
                // for any nonzero value.
                statement.bindLong(1, entity.getCanPurchase() ? 1 : 0);
                // Each string column gets SQL NULL when the field is null, so a row can carry
                // nulls in any text column. Indexes 2 to 7 must stay in the column order of
                // createQuery.
                if (entity.getSku() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getSku());
                }
                if (entity.getType() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getType());
                }
                if (entity.getPrice() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getPrice());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getTitle());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getDescription());
                }
                if (entity.getOriginalJson() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getOriginalJson());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means a row that conflicts on a unique or primary key is deleted and
                // this one written in its place, so re-adding the same product overwrites instead
                // of failing.
                return "INSERT OR REPLACE INTO `AugmentedSkuDetails` (`canPurchase`,`sku`,`type`,`price`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        // the update statement is built but never kept
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE AugmentedSkuDetails SET canPurchase = ? WHERE sku = ?";
            }
        };
    }

    /**
     * Returns the same details object it was given, after the transaction has committed or thrown.
     */
    @Override
    public SkuDetails cacheSkuDetails(SkuDetails details) {
        // endTransaction() sits in finally so it runs even if the default cacheSkuDetails throws.
        // setTransactionSuccessful() is reached only when that call returns normally.
        database.beginTransaction();
        try {
            SkuCache.DefaultImpls.cacheSkuDetails(this, details);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return details;
    }

    @Override
    public List<AugmentedSkuDetails> getCachedEntries() {
        // The filter is fixed in the SQL text and has no bind arguments, hence the argument count
        // of 0. If no row matches, an empty list is returned, never null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp' AND sku = 'famtreelicence2'",
                0);
        database.assertNotSuspendingTransaction();
        // The false flag means the cursor is not copied into memory first. The null means no
        // cancellation signal is used.
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<AugmentedSkuDetails> list;
        try {
            // Column indexes are looked up once before the loop. Each call throws if the column is
            // missing, which happens before any row is read.
            int canPurchaseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canPurchase");
            int skuIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int priceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "price");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int originalJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalJson");
            // Presized to the row count, so the list never has to grow while rows are added.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                boolean canPurchase = cursor.getInt(canPurchaseIndex) != 0;
                String sku = cursor.getString(skuIndex);
                String type = cursor.getString(typeIndex);
                String price = cursor.getString(priceIndex);
                String title = cursor.getString(titleIndex);
                String description = cursor.getString(descriptionIndex);
                String originalJson = cursor.getString(originalJsonIndex);
                list.add(new AugmentedSkuDetails(canPurchase, sku, type, price, title, description, originalJson));
            }
        } finally {
            // Both the close and release() run even if reading a row throws.
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public void addEntry(AugmentedSkuDetails skuDetails) {
        // The assertion is checked before the transaction opens.
        database.assertNotSuspendingTransaction();
        // Same pattern as cacheSkuDetails: setTransactionSuccessful() runs only after insert()
        // returns normally, and endTransaction() always runs.
        database.beginTransaction();
        try {
            insertionAdapter.insert(skuDetails);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
