/*
 * Opens a named SQLite file, or an in-memory database when the name is null, and brings it to
 * schema version 1 inside one transaction. A fresh file goes through the subclass's onCreate and
 * any other version through onUpgrade. The opened handle is cached and returned on later calls
 * while it stays open and writable.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseHelper {
	
	private static final String TAG = DatabaseHelper.class.getSimpleName();

    private SQLiteDatabase database = null;
    private boolean isInitializing = false;
    private final Context context;
    private final String name;
    private final SQLiteDatabase.CursorFactory factory;
    /**
     * Target schema version, set to 1 by the constructor.
     */
    private final int version;

    public DatabaseHelper(Context context, String name) {
    	this.context = context;
        this.name = name;
        this.factory = null;
        this.version = 1;
	}

   public final synchronized SQLiteDatabase getWritableDatabase() {
        if (database != null && database.isOpen() && !database.isReadOnly()) {
            return database;
        }
        
        // Stops onCreate or onUpgrade from calling back into this method while the database is
        // still being set up.
        if (isInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }
        
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            isInitializing = true;
            if (name == null) {
                db = SQLiteDatabase.create(null);
            } else {
                db = DbUtils.openDatabase(name, factory);
            }
            
            // A new file reports version 0 and takes the onCreate path; any other value that is
            // not 1 goes to onUpgrade with that old version.
            int version = db.getVersion();
            if (version != this.version) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        try {
                            onCreate(db);
                        } catch (Exception e) {
                            // creation failed, fall back to the upgrade path
                            onUpgrade(db, version);
                        }
                    } else {
                        onUpgrade(db, version);
                    }
                    
                    // The version is written and the transaction committed only if the callbacks
                    // finish without throwing; otherwise endTransaction rolls the changes back.
                    db.setVersion(this.version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            success = true;
           
        } finally {
            isInitializing = false;
            
            // On success the previous cached handle is closed and replaced; on failure the new
            // handle is closed and the exception propagates to the caller.
            if (success) {
                if (database != null) {
                	try {
                		database.close();
                	} catch (Exception e) {
                	}
                }                
                database = db;
            } else {
                if (db != null) {
                	db.close();
                }
            }
        }
        
        return db;
    }

    /** Same as {@link #getWritableDatabase()}. */
    public final SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion);
}
