/*
 * Keeps the user account record in the shared ReadingDb instance. getRecord reads the stored
 * UserInfo through getAll, and getName, getUrl and getToken each call it once and pull one field.
 * Every accessor therefore opens and closes the database separately, so reading all three fields
 * costs three reads, and a save in between can make them come from different records. saveRecord
 * and removeRecord also open the database, do one operation and close it. All methods log and
 * swallow exceptions, so a failed read shows up to callers only as null.
 */
package com.fenlatra.lite.c.helper;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.storage.UserInfo;
import com.fenlatra.lite.c.store.ReadingDb;

/**
 * 用户账户记录
 */
public final class RecordCacheOps {

    /**
     * 从本地数据库获取用户名称
     */
    public static String getName() {
        String result = null;

        // A null record, including one caused by a logged read failure, leaves the result null
        // instead of throwing.
        UserInfo credential = getRecord();
        if (credential != null) {
            result = credential.getName();
        }

        return result;
    }

    /**
     * 从本地数据库获取用户的 URL
     */
    public static String getUrl() {
        String result = null;

        UserInfo credential = getRecord();
        if (credential != null) {
            result = credential.getUrl();
        }

        return result;
    }

    /**
     * 从本地数据库获取用户 Token
     */
    public static String getToken() {
        String result = null;

        UserInfo credential = getRecord();
        if (credential != null) {
            result = credential.getToken();
        }

        return result;
    }

    /**
     * 从本地数据库获取记录
     */
    public static UserInfo getRecord() {
        UserInfo result = null;

        ReadingDb userDB = null;
        try {
            userDB = ReadingDb.getInstance();
            userDB.open();
            result = userDB.getAll();
        } catch (Exception exception) {
            ErrorLogger.e(exception);
        } finally {
            if (null != userDB) {
                userDB.close();
            }
        }

        return result;
    }

    /**
     * 本地保存记录
     */
    public static void saveRecord(UserInfo key) {

        ReadingDb userDB = null;
        try {
            userDB = ReadingDb.getInstance();
            userDB.open();
            userDB.add(key);
        } catch (Exception exception) {
            ErrorLogger.e(exception);
        } finally {
            if (null != userDB) {
                userDB.close();
            }
        }
    }

    /**
     * 本地删除记录
     */
    public static void removeRecord(String name) {

        ReadingDb userDB = null;
        try {
            userDB = ReadingDb.getInstance();
            userDB.open();
            // Removal is keyed by a name string, not by the UserInfo object that saveRecord
            // stores.
            userDB.remove(name);
        } catch (Exception exception) {
            ErrorLogger.e(exception);
        } finally {
            if (null != userDB) {
                userDB.close();
            }
        }
    }
}
