/*
 * Stores one upgrade record per package name in the "upgradeinfo" table of the "UpgradeDB"
 * database. open must be called first to get the database and create the table; otherwise lookup,
 * save and delete find db unset and return null or false. Each method builds SQL text with string
 * values passed through the inherited quote helper. Each also catches and prints any exception,
 * and the lookup always closes its cursor. close releases the database.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * 保存需要更新的包信息
 *
 */
public final class UpgradeDao extends BaseDatabase {

    /**
     * Order matters: getByPackageName reads columns by these positions, from 0 packageName to 4
     * lastCheckTime.
     */
    private static final String[] columns = new String[] {
            "packageName",
            "ver",
            "des",
            "url",
            "lastCheckTime"
    };

    /**
     * Only tested for null in open and used nowhere else.
     */
    private Context context;
    private SQLiteDatabase db;

    public UpgradeDao(Context context) {
        this.context = context;
    }

    @Override
    public boolean open() {
        // Stays true when context is null, so open can report success while db is still unset.
        boolean isSucc = true;
        try {
            if (context != null) {
                db = DbUtils.openDatabase("UpgradeDB", null);
                StringBuilder sb = new StringBuilder();
                // packageName as primary key lets save replace a package's row in place. The
                // "long" type on lastCheckTime matches no SQLite affinity keyword and so gets
                // numeric affinity.
                sb.append("create table if not exists")
                        .append(" ").append("upgradeinfo")
                        .append("(")
                        .append(UpgradeDao.columns[0]).append(" ").append("varchar").append(" ").append("primary key")
                        .append(",")
                        .append(UpgradeDao.columns[1]).append(" ").append("varchar")
                        .append(",")
                        .append(UpgradeDao.columns[2]).append(" ").append("varchar")
                        .append(",")
                        .append(UpgradeDao.columns[3]).append(" ").append("varchar")
                        .append(",")
                        .append(UpgradeDao.columns[4]).append(" ").append("long")
                        .append(")")
                        .append(";");
                db.execSQL(sb.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Returns null for an empty name, a closed database, no match or any exception. Otherwise it
     * builds an UpgradeInfo from the single row the primary key allows.
     */
    public UpgradeInfo getByPackageName(String packageName) {
        Cursor cursor = null;
        UpgradeInfo upgradeInfo = null;
        try {
            if (db != null && db.isOpen() && !TextUtils.isEmpty(packageName)) {
                StringBuilder sb = new StringBuilder();
                sb.append("select")
                        .append(" ")
                        .append("*")
                        .append(" ")
                        .append("from")
                        .append(" ")
                        .append("upgradeinfo")
                        .append(" ")
                        .append("where")
                        .append(" ")
                        .append(UpgradeDao.columns[0])
                        .append(" ").append("=").append(" ").append(quote(packageName))
                        .append(";")
                ;
                cursor = db.rawQuery(sb.toString(), null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String pkg = cursor.getString(0);
                    String version = cursor.getString(1);
                    String description = cursor.getString(2);
                    String url = cursor.getString(3);
                    long lastCheckTime = cursor.getLong(4);
                    upgradeInfo = new UpgradeInfo(pkg, version, description, url, lastCheckTime);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return upgradeInfo;
    }

    /**
     * Every save replaces the whole row, so the values on obj take the place of all stored fields
     * for that package. Returns false without writing when db is not open, obj is null or the
     * package name is empty.
     */
    public boolean save(UpgradeInfo obj) {
        boolean isSucc = true;
        try {
            if (db != null && db.isOpen() && obj != null && !TextUtils.isEmpty(obj.getPackageName())) {
                // t1 to t5 hold the column names and v1 to v5 the matching values, so names and
                // values reach the statement in the same order.
                String t1, t2, t3, t4, t5;
                t1 = UpgradeDao.columns[0];
                t2 = UpgradeDao.columns[1];
                t3 = UpgradeDao.columns[2];
                t4 = UpgradeDao.columns[3];
                t5 = UpgradeDao.columns[4];
                String v1, v2, v3, v4;
                long v5;
                v1 = quote(obj.getPackageName());
                v2 = quote(obj.getVersion());
                v3 = quote(obj.getDescription());
                v4 = quote(obj.getUrl());
                // lastCheckTime is appended as a bare number; only the four string fields go
                // through quote.
                v5 = obj.getLastCheckTime();
                StringBuilder sb = new StringBuilder();
                sb.append("insert or replace into").append(" ").append(" ")
                        .append("upgradeinfo").append(" ").append("(")
                        .append(t1).append(",")
                        .append(t2).append(",")
                        .append(t3).append(",")
                        .append(t4).append(",")
                        .append(t5).append(")")
                        .append("values").append("(")
                        .append(v1).append(",")
                        .append(v2).append(",")
                        .append(v3).append(",")
                        .append(v4).append(",")
                        .append(v5).append(");")
                ;
                db.execSQL(sb.toString());
            } else {
                isSucc = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Returns true after execSQL even when no row had that package name. It returns false only for
     * an empty name, an unopened database or an exception.
     */
    public boolean delete(String packageName) {
        boolean isSucc = true;
        try {
            if (db != null && db.isOpen() && !TextUtils.isEmpty(packageName)) {
                StringBuilder sb = new StringBuilder();
                sb.append("delete")
                        .append(" ")
                        .append("from")
                        .append(" ")
                        .append("upgradeinfo")
                        .append(" ")
                        .append("where")
                        .append(" ")
                        .append(UpgradeDao.columns[0])
                        .append(" ").append("=").append(" ").append(quote(packageName))
                        .append(";")
                ;
                db.execSQL(sb.toString());
            } else {
                isSucc = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isSucc = false;
        }
        return isSucc;
    }

    /**
     * Accepts null and already closed cursors; close errors are printed and ignored.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the database is closed; open must be called again before further use.
     */
    @Override
    public void close() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
