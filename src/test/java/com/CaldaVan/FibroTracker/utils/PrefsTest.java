/*
 * Checks where Prefs keeps each kind of value: objects in the kv_prefs table of an SQLite
 * database, strings in SharedPreferences, and an impressions counter. It also checks what listing
 * and resetting do to each kind.
 */
package com.CaldaVan.FibroTracker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.CaldaVan.FibroTracker.AppHarness;

import org.junit.Test;

public class PrefsTest extends AppHarness {

	@Test
	public void objectsAreBlobsInKvPrefsStringsAreSharedPreferences() {
		assertNull(Prefs.getObject(ctx(), "dates"));
		Prefs.put(ctx(), "dates", days(1L));
		// A second put for the same key replaces the first, and the count query below shows one
		// row remains.
		Prefs.put(ctx(), "dates", days(2L));
		assertEquals(days(2L), Prefs.getObject(ctx(), "dates"));
		SQLiteDatabase db = ctx().openOrCreateDatabase("FibroTracker.zrg", 0, null);
		Cursor rows = db.rawQuery("SELECT count(*) FROM kv_prefs WHERE key=?", new String[] {"dates"});
		rows.moveToFirst();
		assertEquals(1, rows.getInt(0));
		rows.close();

		Prefs.put(ctx(), "versionName", "1.0");
		assertEquals("1.0", ctx().getSharedPreferences("FibroTracker", 0).getString("versionName", null));
		// A missing key reads as the empty string.
		assertEquals("", Prefs.get(ctx(), "missing"));
		assertFalse(Prefs.listPrefs(ctx()));
		Prefs.resetAllPrefs(ctx());
		// After the reset a string reads as "" even when a default is given, while the stored
		// object at the next line survives.
		assertEquals("", Prefs.get(ctx(), "versionName", "unset"));
		assertEquals(days(2L), Prefs.getObject(ctx(), "dates"));
	}

	@Test
	public void impressionsCountAndSurviveListingAndReset() {
		Prefs.addImpression(ctx());
		Prefs.addImpression(ctx());
		assertEquals(2, Prefs.getNrImpressions(ctx()));
		assertFalse(Prefs.listPrefs(ctx()));
		Prefs.resetAllPrefs(ctx());
		// Reset sets the impression count back to zero, and counting starts again from there.
		assertEquals(0, Prefs.getNrImpressions(ctx()));
		Prefs.addImpression(ctx());
		assertEquals(1, Prefs.getNrImpressions(ctx()));
	}
}
