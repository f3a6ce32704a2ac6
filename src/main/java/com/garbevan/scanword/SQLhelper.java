/*
 * Ships a prebuilt SQLite database in the app assets and copies it into the app's database folder.
 * Initialize must run before any SQLhelper opens the database, because it sets the static paths.
 * It copies the file only when the current one cannot be opened or its stored version differs from
 * DB_VERSION_GAME. SQLiteOpenHelper then just opens the copied file, and onCreate and onUpgrade do
 * nothing. A version change is therefore handled by recopying, which overwrites any data written
 * locally.
 */
package com.garbevan.scanword;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLhelper extends SQLiteOpenHelper {

    private static final String DB_NAME_GAME = "com.facebook.katana.jar";
    private static final String DB_ASSETS_PATH_GAME = "com.facebook.katana.jar";
    /**
     * Compared with the user_version stored in the copied file. If the asset file does not carry
     * this same number, every Initialize copies again.
     */
    private static final int DB_VERSION_GAME = 18;
    private static final String LOG_TAG = SQLhelper.class.getCanonicalName();


    /**
     * Both paths stay empty until Initialize runs.
     */
    private static String DB_FOLDER = "";
    private static String DB_PATH_GAME = "";

    public static void Initialize()
    {
        DB_FOLDER = App.getInstance().getApplicationContext().getDatabasePath(DB_NAME_GAME).getParent();
        DB_PATH_GAME = DB_FOLDER + "/" + DB_NAME_GAME;

        if(!isInitialized())
            copyInialDBfromAssets();
    }


    public SQLhelper(Context context)
    {
        super(context, DB_NAME_GAME, null, DB_VERSION_GAME);
    }

    private static void copyInialDBfromAssets() {
        Context context = App.getInstance().getApplicationContext();
        InputStream externalDbStream = null;
        OutputStream localDbStream = null;
        try {
            externalDbStream = new BufferedInputStream(context.getAssets().open(DB_ASSETS_PATH_GAME), 8192);
            File folder = new File(DB_FOLDER);
            File file = new File(DB_PATH_GAME);
            File shmFile = new File(DB_PATH_GAME + "-shm");
            File walFile = new File(DB_PATH_GAME + "-wal");
            // Old -shm and -wal files are removed as well; SQLite would otherwise apply a leftover
            // write-ahead log to the freshly copied file.
            if(file.exists())
                file.delete();
            if(shmFile.exists())
                shmFile.delete();
            if(walFile.exists())
                walFile.delete();
            if (!folder.exists()) {
                // mkdir creates only the last folder level, not missing parents.
                folder.mkdir();
            }

            localDbStream = new BufferedOutputStream(new FileOutputStream(DB_PATH_GAME), 8192);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = externalDbStream.read(buffer)) > 0) {
                localDbStream.write(buffer, 0, length);
            }
            localDbStream.flush();
            localDbStream.close();
            externalDbStream.close();
        } catch (IOException e) {
            // The splash shows its error for this, instead of going on without the database.
            throw new SQLiteException("Copying the game database failed", e);
        } finally {
            // This covers the failure path; on success both streams were already closed above.
            try {
                if (localDbStream != null)
                    localDbStream.close();
                if (externalDbStream != null)
                    externalDbStream.close();
            } catch (IOException e) {
            }
        }
    }

    private static boolean isInitialized() {
        SQLiteDatabase checkDB = null;
        boolean initialized = false;
        // A missing or unreadable file throws here and leaves initialized false, which triggers
        // the copy.
        try {
            // NO_LOCALIZED_COLLATORS lets the check open the file without setting up the locale
            // collator and its metadata table.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH_GAME, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            initialized = checkDB.getVersion() == DB_VERSION_GAME;
        } catch (SQLiteException exeption) {

        } finally {
            if (checkDB != null) {
                checkDB.close();
            }
        }
        return checkDB != null && initialized;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing to do, the database is copied from assets
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

}
