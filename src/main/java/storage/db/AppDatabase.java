/*
 * Stores captions and Instagram accounts in a local SQLite database and serves them to the app; a
 * categories table is also created, but no method here reads or writes it. Every method opens the
 * writable database, does one insert, update, query or delete, and closes it again, so calls can
 * come in any order. A caption is inserted active with both loaded flags at 0; the flags are later
 * set by media path, and deactivation hides rows from getCaptionsPage without deleting them.
 * Accounts are inserted, listed in full and deleted by pk.
 */
package storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import torrino.instacaption.newPackaging.data.models.account.Account;
import torrino.instacaption.newPackaging.data.models.post.ModelPost;

import java.util.ArrayList;

public class AppDatabase extends SQLiteOpenHelper {
    public AppDatabase(Context context) {
        // Database file "instacaption" at schema version 14; raising this number is what makes
        // Android call onUpgrade on existing installs.
        super(context, "instacaption", null, 14);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: getCaptionsPage reads columns by index 0 to 14, so a new column
        // must go at the end or those indexes must move with it.
        db.execSQL("CREATE TABLE captions(id INTEGER PRIMARY KEY AUTOINCREMENT,user TEXT,time TEXT,date TEXT,pic TEXT,video TEXT,text TEXT,url_post TEXT,profile_url TEXT,cat_id TEXT,cat_lable TEXT,is_active TEXT,media_path TEXT,is_loaded_image INTEGER,is_loaded_video INTEGER)");
        db.execSQL("CREATE TABLE categories(id INTEGER PRIMARY KEY,lable TEXT,icon TEXT,is_active TEXT,post_count TEXT,position TEXT)");
        // getAccounts reads these five columns by position 0 to 4, in this order.
        db.execSQL("CREATE TABLE accounts(pk INTEGER PRIMARY KEY,fullname TEXT,username TEXT,profile_image TEXT,sessionid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Adds the accounts table whenever the target version is 14, whatever the old version was;
        // upgrades to any other version change nothing.
        if(newVersion == 14)
            db.execSQL("CREATE TABLE accounts(pk INTEGER PRIMARY KEY,fullname TEXT,username TEXT,profile_image TEXT,sessionid TEXT)");

    }

    /**
     * Sets the video flag on every caption row sharing this media path, not just one.
     */
    public void setVideoLoaded(String mediaPath, int isLoaded) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("is_loaded_video", isLoaded);

        // A null mediaPath becomes the text "null" through String.valueOf, so it never matches a
        // row whose media_path is NULL.
        db.update("captions", values, "media_path = ?", new String[]{String.valueOf(mediaPath)});
        db.close();
    }

    /**
     * Hides captions from getCaptionsPage by setting is_active to 0.
     */
    public void deactivateAllCaptions() {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The TEXT affinity of is_active stores this 0 as "0"; getCaptionsPage's is_active = 1 is
        // likewise compared as text.
        values.put("is_active", 0);

        // cat_id is a TEXT column and the argument is bound as the text "0", so the match is by
        // characters: "3" and "12" match, "-1" does not, and rows with a NULL cat_id are left
        // active.
        db.update("captions", values, "cat_id > ?", new String[]{String.valueOf(0)});
        db.close();
    }

    /**
     * Hides one caption by its autoincrement id; the row stays in the table.
     */
    public void deactivateCaption(int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("is_active", 0);

        db.update("captions", values, "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Same as setVideoLoaded but for the image flag.
     */
    public void setImageLoaded(String mediaPath, int isLoaded) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("is_loaded_image", isLoaded);

        db.update("captions", values, "media_path = ?", new String[]{String.valueOf(mediaPath)});
        db.close();
    }

    public void insertAccount(Account account) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("pk", account.getPk());
        values.put("fullname", account.getFullname());
        values.put("username", account.getUsername());
        values.put("profile_image", account.getProfile_image());
        values.put("sessionid", account.getSessionid());

        // SQLiteDatabase.insert returns -1 instead of throwing on a conflict, so an account whose
        // pk already exists keeps its old row, and the result is ignored.
        db.insert("accounts", null, values);
        db.close();
    }

    /**
     * Returns every stored account, or an empty list when the table is empty, since moveToFirst is
     * then false and the loop never runs.
     */
    public ArrayList<Account> getAccounts() {
        ArrayList<Account> localAccount = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();

        String sql = "";
        sql += "SELECT ";
        sql += "* ";
        sql += "FROM ";
        sql += "accounts";

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                Account account = new Account();

                // The INTEGER pk is read back as a string, matching how AccountsDialog compares it
                // with the "account_pk" preference.
                account.setPk(cursor.getString(0));
                account.setFullname(cursor.getString(1));
                account.setUsername(cursor.getString(2));
                account.setProfile_image(cursor.getString(3));
                account.setSessionid(cursor.getString(4));

                localAccount.add(account);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return localAccount;
    }

    /**
     * Returns true when at least one row was removed; LIKE compares pk as text, so "12" matches
     * only 12, but % or _ in accountPk would act as wildcards.
     */
    public boolean deleteAccount(String accountPk) {
        SQLiteDatabase database = getWritableDatabase();

        boolean wasSuccessful = database.delete("accounts", "pk LIKE ?", new String[]{String.valueOf(accountPk)}) > 0;

        database.close();

        return wasSuccessful;
    }

    /**
     * catId -1 means all categories; any other value keeps only that category. Only rows with
     * is_active 1 are returned, newest id first.
     */
    public ArrayList<ModelPost> getCaptionsPage(int catId, int skip, int take) {
        ArrayList<ModelPost> localPosts = new ArrayList<>();

        String sql = "";

        if (catId == -1) {
            sql += "SELECT ";
            sql += " * ";
            sql += "FROM ";
            sql += "captions ";
            sql += "WHERE ";
            sql += " is_active = 1 ";
            sql += "ORDER BY ";
            sql += " id DESC ";
            // SQLite reads LIMIT a,b as offset a and count b: skip 30, take 15 gives the 31st to
            // 45th newest active captions.
            sql += "LIMIT ";
            sql += skip;
            sql += ",";
            sql += take;
        } else {
            sql += "SELECT ";
            sql += " * ";
            sql += "FROM ";
            sql += "captions ";
            sql += "WHERE ";
            // catId is an int concatenated into the SQL, so no quoting is needed for it.
            sql += "cat_id = ";
            sql += catId;
            sql += " AND is_active = 1 ";
            sql += "ORDER BY ";
            sql += " id DESC ";
            sql += "LIMIT ";
            sql += skip;
            sql += ",";
            sql += 15;
            sql += " ";
        }

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                ModelPost data = new ModelPost();

                // Column 11, is_active, is not copied because every row returned here is active.
                data.setId(Integer.parseInt(cursor.getString(0)));
                data.setUser(cursor.getString(1));
                data.setTime(cursor.getString(2));
                data.setDate(cursor.getString(3));
                data.setPostPicUrl(cursor.getString(4));
                data.setPostVideoUrl(cursor.getString(5));
                data.setText(cursor.getString(6));
                data.setPostUrl(cursor.getString(7));
                data.setProfilePicUrl(cursor.getString(8));
                data.setCatId(cursor.getString(9));
                data.setCatLable(cursor.getString(10));
                data.setLocalMediaPath(cursor.getString(12));
                data.setIsLoadedImage(cursor.getInt(13));
                data.setIsLoadedVideo(cursor.getInt(14));

                localPosts.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return localPosts;
    }

    /**
     * New captions always start active and with both loaded flags at 0; no uniqueness check exists
     * beyond the id, so inserting the same post twice gives two rows.
     */
    public void insertCaption(ModelPost post) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("user", post.getUser());
        values.put("time", post.getTime());
        values.put("date", post.getDate());
        values.put("text", post.getText());
        values.put("pic", post.getPostPicUrl());
        values.put("video", post.getPostVideoUrl());
        values.put("url_post", post.getPostUrl());
        values.put("profile_url", post.getProfilePicUrl());
        values.put("cat_id", post.getCatId());
        values.put("cat_lable", post.getCatLable());
        values.put("is_active", 1);
        values.put("media_path", post.getLocalMediaPath());
        values.put("is_loaded_image", 0);
        values.put("is_loaded_video", 0);

        database.insert("captions", null, values);
        database.close();
    }
}
