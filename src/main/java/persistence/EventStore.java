/*
 * SQLite helper for a version-1 database file named transport_events.db, whose single table stores
 * a next-request time for each pair of backend name and priority.
 */
package persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventStore extends SQLiteOpenHelper {
    public EventStore(Context context) {
        // The null argument selects the default cursor factory.
        super(context, "transport_events.db", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows only one row per backend name and priority.
        db.execSQL("CREATE TABLE transport_contexts (backend_name TEXT NOT NULL, priority INTEGER NOT NULL,"
                + " next_request_ms INTEGER NOT NULL, PRIMARY KEY (backend_name, priority))");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        // On first use this opens or creates the file, and onCreate runs when the database is new.
        return getWritableDatabase();
    }
}
