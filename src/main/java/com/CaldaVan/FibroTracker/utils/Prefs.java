/*
 * Stores app settings in two places: strings and an impression counter go in the "FibroTracker"
 * SharedPreferences, and Java-serialized objects go as blobs in a SQLite table kv_prefs with a
 * unique text key. The object path runs from put to saveKVtoDB and from getObject to getKVfromDB.
 * Both reach the database through getDB, which opens it once into a static field shared by all
 * callers and creates the table on first use. Errors on the SQLite side are caught, so a failed
 * write is dropped and a failed read gives null.
 */
package com.CaldaVan.FibroTracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;

public class Prefs {

	public static final String PREF_NAME = "FibroTracker";
	
	/**
	 * Set by DatabaseHelper.open rather than by assignment here, and kept open for the life of the
	 * process.
	 */
	private static SQLiteDatabase db = null;
	private static final String DB_NAME = "FibroTracker.zrg";

	private static SQLiteDatabase getDB(Context context) {
		if(db == null) {
			new DatabaseHelper(context).open();
			try {
				// On later launches the table already exists, so CREATE TABLE throws and the
				// exception is ignored; this is how the table is made only once.
				db.execSQL("CREATE TABLE kv_prefs(key TEXT UNIQUE, value BLOB)");
			} catch (Exception e) {
			}
		}
		return db;
	}

	private static void saveKVtoDB(Context ctx, String key, byte[] value) {
		// Insert the key if it is new, then update its value
		// For an existing key, the UNIQUE constraint makes this insert throw. The update below
		// then stores the new value.
		try (SQLiteStatement stmt = getDB(ctx).compileStatement("INSERT INTO kv_prefs(key, value) VALUES(?, ?)")) {
			stmt.bindString(1, key);
			stmt.bindBlob(2, value);
			stmt.execute();
		} catch (Exception e) {
		}
		
		try {
			SQLiteStatement stmt = getDB(ctx).compileStatement("UPDATE kv_prefs SET value=? WHERE key=?");
			stmt.bindString(2, key);
			stmt.bindBlob(1, value);
			stmt.execute();
			stmt.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when the key has no row or the query fails.
	 */
	private static byte[] getKVfromDB(Context ctx, String key) {
		byte[] res = null;
		try {
			String sql = "SELECT value FROM kv_prefs WHERE key=?";
			Cursor c = getDB(ctx).rawQuery(sql, new String[] {key});
			if(c.getCount() > 0) {
				c.moveToFirst();
				res = c.getBlob(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}	
	
    /**
     * Store in sqlite:
     */
	public static void put(Context ctx, String key, Object value) {
	    try {
			// ObjectOutputStream needs value and everything it refers to to be Serializable. If it
			// is not, writeObject throws before saveKVtoDB runs and nothing is stored.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(stream);
			out.writeObject(value);
			out.flush();
		    out.close();
		    stream.flush();
		    
	    	saveKVtoDB(ctx, key, stream.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void put(Context ctx, String key, String value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void addImpression(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A read-then-write increment starting from 0, so the first call stores 1.
		editor.putInt("impression", settings.getInt("impression", 0) + 1);
		editor.commit();
	}
	
	public static int getNrImpressions(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getInt("impression", 0); 
	}
	
	public static String get(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A missing key reads as the empty string.
		String defaultValue = "";
		return settings.getString(key, defaultValue);
	}
	
    /**
     * Get from sqlite:
     */
	public static Object getObject(Context ctx, String key) {
		Object  res = null;
	    try {
	    	// For a missing key, getKVfromDB gives null and the ByteArrayInputStream constructor
	    	// throws, so the method prints the trace and returns null.
	    	ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(getKVfromDB(ctx, key)));
	    	res = in.readObject();
	        in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static String get(Context ctx, String key, String defaultValue) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}
	
	public static boolean listPrefs(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Map<String, ?> entryset = settings.getAll();
		Set<String> keys = entryset.keySet();
		for(String key : keys) {
			// Each entry is logged with its own key as the log tag; the method returns false
			// whatever it finds.
			Log.d(key, String.valueOf(entryset.get(key)));
		}
		return false;
	}
	
	/**
	 * Keys stay present with empty strings, and the impression counter at 0. The SQLite store is left
	 * unchanged.
	 */
	public static void resetAllPrefs(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Map<String, ?> entryset = settings.getAll();
		Set<String> keys = entryset.keySet();
		for(String key : keys) {
			// Only Integer values are set to 0; a value of any other type, booleans included, is
			// overwritten with an empty String.
			if (entryset.get(key) instanceof Integer) {
				editor.putInt(key, 0);
			} else {
				editor.putString(key, "");
			}
		}
		editor.commit();
	}
	
	/**
	 * An open helper with empty onCreate and onUpgrade, because getDB creates the table itself.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		private static final int DATABASE_VERSION = 1;
		
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
		/**
		 * The empty close keeps the shared static database open even when the helper is closed.
		 */
		@Override
		public void close() {}
		
		public DatabaseHelper open() throws SQLException {
			db = this.getWritableDatabase();
			return this;
		}

	}	
}
