/*
 * Persists the user profile in the "user" table of the "UserDB" database, keyed by account. open
 * creates the table and, on a database whose user_version is still 0, adds the later columns
 * before setting version 1. getUser then reads by fixed column positions that depend on those
 * columns being present. save writes a full row with insert or replace, delete removes one
 * account, and every method catches exceptions and returns null or false.
 */
package com.fenlatra.lite.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * 记录用户信息相关的类
 *
 */
public final class UserDao extends BaseDatabase {

  /**
   * Positions matter: getUser reads from index 0 UserAccount to 11 HasSetPsw, and open's upgrade
   * step refers to entries 8 to 11 by index.
   */
  private static final String[] columns = new String[]{
    "UserAccount",
    "LoginToken",
    "NickName",
    "SessionID",
    "ImagePath",
    "Sexy",
    "PushEnable",
    "LastLoginTime",
    "Point",
    "TotalPoint",
    "MobilePhone",
    "HasSetPsw"
  };

  private Context context;
  private SQLiteDatabase db;

  public UserDao(Context context) {
    this.context = context;
  }

  @Override
  public boolean open() {
    boolean isSucc = true;
    try {
      // context only decides whether opening happens; it is never passed to DbUtils.
      if (context != null) {
        db = DbUtils.openDatabase("UserDB", null);
        StringBuilder sb = new StringBuilder();
        // The create statement lists only the first eleven columns; HasSetPsw, at index 11, comes
        // only from the upgrade step below.
        sb.append("create table if not exists")
                .append(" ").append("user")
                .append("(")
                .append(UserDao.columns[0]).append(" ").append("varchar").append(" ").append("primary key")
                .append(",")
                .append(UserDao.columns[1]).append(" ").append("varchar")
                .append(",")
                .append(UserDao.columns[2]).append(" ").append("varchar")
                .append(",")
                .append(UserDao.columns[3]).append(" ").append("varchar")
                .append(",")
                .append(UserDao.columns[4]).append(" ").append("varchar")
                .append(",")
                .append(UserDao.columns[5]).append(" ").append("varchar")
                .append(",")
                .append(UserDao.columns[6]).append(" ").append("varchar")
                .append(",")
                .append(UserDao.columns[7]).append(" ").append("long")
                .append(",")
                .append(UserDao.columns[8]).append(" ").append("int")
                .append(",")
                .append(UserDao.columns[9]).append(" ").append("int")
                .append(",")
                .append(UserDao.columns[10]).append(" ").append("varchar")
                .append(")")
                .append(";");
        db.execSQL(sb.toString());
        //自动升级本地用户表结构
        if (db.getVersion() == 0) {
          if (!DbUtils.hasColumn(db, "user", UserDao.columns[8])) {
            DbUtils.addColumn(db, "user", UserDao.columns[8], "int");
          }
          if (!DbUtils.hasColumn(db, "user", UserDao.columns[9])) {
            DbUtils.addColumn(db, "user", UserDao.columns[9], "int");
          }
          if (!DbUtils.hasColumn(db, "user", UserDao.columns[10])) {
            DbUtils.addColumn(db, "user", UserDao.columns[10], "varchar");
          }
          if (!DbUtils.hasColumn(db, "user", UserDao.columns[11])) {
            DbUtils.addColumn(db, "user", UserDao.columns[11], "int");
          }
        }
        // Reached only if creating the table and every add succeeded. An exception jumps past it
        // and leaves the version at 0, so the next open runs the upgrade again.
        db.setVersion(1);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      isSucc = false;
    }
    return isSucc;
  }

  /**
   * Returns at most one user: the cursor moves to the last row of a select with no ordering. If
   * several account rows exist, which one comes back depends on the order SQLite returns them in.
   */
  public UserInfo getUser() {
    Cursor cursor = null;
    UserInfo userInfo = null;
    try {
      if (db != null && db.isOpen()) {
        StringBuilder sb = new StringBuilder();
        sb.append("select")
                .append(" ")
                .append("*")
                .append(" ")
                .append("from")
                .append(" ")
                .append("user")
                .append(";")
        ;
        cursor = db.rawQuery(sb.toString(), null);
        if (cursor != null && cursor.getCount() > 0) {
          cursor.moveToLast();
          final String account = cursor.getString(0);
          final String loginToken = cursor.getString(1);
          final String nickName = cursor.getString(2);
          final String sessionId = cursor.getString(3);
          final String imagePath = cursor.getString(4);
          final String sex = cursor.getString(5);
          final String pushEnable = cursor.getString(6);
          final long lastLoginTime = cursor.getLong(7);
          final int point = cursor.getInt(8);
          final int totalPoint = cursor.getInt(9);
          final String mobilePhone = cursor.getString(10);
          final int hasSetPsw = cursor.getInt(11);
          // The constructor takes the first eight fields; points, phone and password flag are set
          // afterwards through setters.
          userInfo = new UserInfo(account, loginToken, nickName, sessionId, imagePath, sex, pushEnable, lastLoginTime);
          userInfo.setPoint(point);
          userInfo.setTotalPoint(totalPoint);
          userInfo.setMobilePhone(mobilePhone);
          userInfo.setHasSetPsw(hasSetPsw);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      // Discards any partly built object so callers get null on every failure.
      userInfo = null;
    } finally {
      closeCursor(cursor);
    }
    return userInfo;
  }

  /**
   * Saving replaces the full row for the account, including points and flags. Returns false
   * without writing when db is not open, obj is null or the account is empty.
   */
  public boolean save(UserInfo obj) {
    boolean isSucc = true;
    try {
      if (db != null && db.isOpen() && obj != null && !TextUtils.isEmpty(obj.getUserAccount())) {
        String t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12;
        t1 = UserDao.columns[0];
        t2 = UserDao.columns[1];
        t3 = UserDao.columns[2];
        t4 = UserDao.columns[3];
        t5 = UserDao.columns[4];
        t6 = UserDao.columns[5];
        t7 = UserDao.columns[6];
        t8 = UserDao.columns[7];
        t9 = UserDao.columns[8];
        t10 = UserDao.columns[9];
        t11 = UserDao.columns[10];
        t12 = UserDao.columns[11];
        String v1, v2, v3, v4, v5, v6, v7, v11;
        long v8;
        int v9, v10, v12;
        v1 = quote(obj.getUserAccount());
        v2 = quote(obj.getLoginToken());
        v3 = quote(obj.getNickName());
        v4 = quote(obj.getSessionId());
        v5 = quote(obj.getImagePath());
        v6 = quote(obj.getSex());
        v7 = quote(obj.getPushEnable());
        v8 = obj.getLastLoginTime();
        v9 = obj.getPoint();
        v10 = obj.getTotalPoint();
        // A null phone is written as the SQL literal NULL instead of going through quote, so
        // MobilePhone reads back as null. Every other string field always goes through quote.
        v11 = obj.getMobilePhone() == null ? "NULL" : quote(obj.getMobilePhone());
        v12 = obj.getHasSetPsw();
        final StringBuilder sb = new StringBuilder();
        sb.append("insert or replace into").append(" ").append(" ")
          .append("user").append(" ").append("(")
          .append(t1).append(",")
          .append(t2).append(",")
          .append(t3).append(",")
          .append(t4).append(",")
          .append(t5).append(",")
          .append(t6).append(",")
          .append(t7).append(",")
          .append(t8).append(",")
          .append(t9).append(",")
          .append(t10).append(",")
          .append(t11).append(",")
          .append(t12).append(")")
          .append("values").append("(")
          .append(v1).append(",")
          .append(v2).append(",")
          .append(v3).append(",")
          .append(v4).append(",")
          .append(v5).append(",")
          .append(v6).append(",")
          .append(v7).append(",")
          .append(v8).append(",")
          .append(v9).append(",")
          .append(v10).append(",")
          .append(v11).append(",")
          .append(v12).append(");")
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
   * Deletes by account and returns true even when nothing matched. It returns false for an empty
   * account, an unopened database or an exception.
   */
  public boolean delete(String account) {
    boolean isSucc = true;
    try {
      if (db != null && db.isOpen() && !TextUtils.isEmpty(account)) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete")
                .append(" ")
                .append("from")
                .append(" ")
                .append("user")
                .append(" ")
                .append("where")
                .append(" ")
                .append(UserDao.columns[0])
                .append(" ").append("=").append(" ").append(quote(account))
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
   * Closes only the database; open must run again, including its version check, before further
   * use.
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
