/*
 * Keeps one process-wide SQLite store of device records behind a lazily created singleton. Each
 * record holds a numeric did, an integer type and a string value. getInstance builds the store
 * once and opens it through DatabaseHelper. Insert, query and delete each check that the
 * connection is still open, then lock on the shared instance, so statements from different threads
 * never interleave.
 */
package cn.com.broadlink.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

final class DeviceDatabase {
    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile DeviceDatabase instance = null;
    private DatabaseHelper helper;
    SQLiteDatabase database;

    private DeviceDatabase(Context context) {
        this.helper = new DatabaseHelper(context);
        this.database = helper.getReadableDatabase();
    }

    static DeviceDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceDatabase.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so a short-lived
                    // Activity passed in is not held by the singleton.
                    instance = new DeviceDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Only type and value are written, so any did set on the record is ignored on insert.
     */
    final void insertRecord(DeviceRecord record) {
        // When the database has been closed, the insert is skipped with no error.
        if (this.database.isOpen()) {
            synchronized (instance) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(DatabaseHelper.COLUMN_TYPE, record.type);
                contentValues.put(DatabaseHelper.COLUMN_VALUE, record.value);
                this.database.insert(DatabaseHelper.TABLE_NAME, null, contentValues);
            }
        }
    }

    private List<DeviceRecord> loadAll() {
        return queryRecords(0);
    }

    /**
     * A maxCount of zero or less means no limit, because the LIMIT argument becomes null; 5
     * becomes "5" and gives at most five rows.
     */
    final List<DeviceRecord> queryRecords(int maxCount) {
        List<DeviceRecord> records = new ArrayList<DeviceRecord>();
        if (this.database.isOpen()) {
            synchronized (instance) {
                Cursor cursor = this.database.query(DatabaseHelper.TABLE_NAME, new
                        String[]{DatabaseHelper.COLUMN_DID, DatabaseHelper.COLUMN_TYPE, DatabaseHelper.COLUMN_VALUE}, null,
                        null, null, null, null, maxCount <= 0 ? null : String.valueOf(maxCount));
                try {
                    while (cursor.moveToNext()) {
                        DeviceRecord record = new DeviceRecord();
                        // Column indexes follow the projection order: did, type, value.
                        record.did = cursor.getInt(0);
                        record.type = cursor.getInt(1);
                        record.value = cursor.getString(2);
                        records.add(record);
                    }
                } finally {
                    // The finally block closes the cursor even if reading a row throws.
                    cursor.close();
                }
            }
        }
        return records;
    }

    private void deleteByDid(int did) {
        if (this.database.isOpen()) {
            synchronized (instance) {
                this.database.delete(DatabaseHelper.TABLE_NAME, "did = ?", new String[]{String.valueOf(did)});
            }
        }
    }

    /**
     * Each delete takes the lock on its own, so another thread's statement may run between two
     * deletions.
     */
    final void deleteRecords(List<DeviceRecord> records) {
        for (DeviceRecord record : records) {
            deleteByDid(record.did);
        }
    }

    private void closeDatabase() {
        this.database.close();
    }
}
