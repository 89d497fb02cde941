/*
 * Checks the grid screen: which cells are coloured, the span of day columns, titles that follow
 * scrolling, the tap-to-toggle dialogs and the backup export. record writes the shapes the app
 * stores: the symptom list, a TreeSet per day keyed by its millis as a string, and the set of
 * dates. With that in place, most tests open the grid directly instead of walking through the
 * earlier screens.
 */
package com.CaldaVan.FibroTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CaldaVan.FibroTracker.entities.Symptom;
import com.CaldaVan.FibroTracker.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeSet;

public class PlotTest extends AppHarness {

	static final long DAY = day(2026, 0, 10);

	/** Stores the list Ache, Heat, Stress and marks the given symptoms on the day. */
	static void record(long day, String... names) {
		// The whole list is rewritten each call, so rows 0 to 2 are always Ache, Heat and Stress.
		Prefs.put(ctx(), "symptoms", new ArrayList<Symptom>(symptoms("Ache", "Heat", "Stress")));
		// The key is the day's millis in decimal, the same key the tests read back.
		Prefs.put(ctx(), "" + day, symptoms(names));
		TreeSet<Long> dates = (TreeSet<Long>) Prefs.getObject(ctx(), "dates");
		// days() with no arguments gives an empty set the first time.
		dates = dates == null ? days() : dates;
		dates.add(day);
		Prefs.put(ctx(), "dates", dates);
	}

	static Plot open() {
		return start(Plot.class, new Intent(ctx(), Plot.class));
	}

	static TextView cell(Plot plot, int row, int column) {
		// data holds one LinearLayout per symptom row, and its children are that row's day cells.
		return (TextView) ((LinearLayout) plot.data.getChildAt(row)).getChildAt(column);
	}

	static void backup(Plot plot) {
		// Opening the menu makes the activity build it, so the shadow has one to return; the item
		// is then selected directly instead of tapped.
		plot.openOptionsMenu();
		Menu menu = shadowOf(plot).getOptionsMenu();
		assertEquals("Backup Database", menu.getItem(0).getTitle().toString());
		plot.onOptionsItemSelected(menu.getItem(0));
	}

	@Test
	public void aDayRecordedFromDateSelectShowsMarkedInTheGrid() {
		DateSelect dateSelect = launch();
		dateSelect.dater.updateDate(2026, 0, 10);
		dateSelect.continu.performClick();
		SymptomList symptomList = follow(dateSelect, SymptomList.class);
		// Row 2 of the default list is ticked, and Jan 10 becomes column 5 because the grid starts
		// five days before the first day.
		SymptomListTest.row(symptomList, 2).performClick();
		symptomList.cont.performClick();
		Plot plot = follow(symptomList, Plot.class);

		assertEquals(G.DEFAULT_SYMPTOMS.length, plot.data.getChildCount());
		// Only row 2, column 5 is marked, and its neighbours by row and by column stay plain.
		assertEquals(G.COLOR_SELECTED, color(cell(plot, 2, 5)));
		assertEquals(G.COLOR_NORMAL, color(cell(plot, 1, 5)));
		assertEquals(G.COLOR_NORMAL, color(cell(plot, 2, 4)));
	}

	@Test
	public void gridRunsFromFiveDaysBeforeTheFirstDayToFourAfterTheLast() {
		record(DAY, "Heat");
		record(day(2026, 0, 12), "Ache", "Stress");
		Plot plot = open();

		// Days Jan 10 and Jan 12 give Jan 5 through Jan 16, five days before the first plus four
		// after the last: 12 columns.
		assertEquals(12, plot.columnTitlesData.getChildCount());
		assertEquals("Jan\n5", ((TextView) plot.columnTitlesData.getChildAt(0)).getText().toString());
		assertEquals("Jan\n16", ((TextView) plot.columnTitlesData.getChildAt(11)).getText().toString());
		assertEquals("Stress", ((TextView) plot.rowTitlesData.getChildAt(2)).getText().toString());
		for (int row = 0; row < 3; row++) {
			assertEquals(12, ((LinearLayout) plot.data.getChildAt(row)).getChildCount());
			for (int column = 0; column < 12; column++) {
				// Heat, row 1, is on Jan 10 at column 5, and Ache and Stress, rows 0 and 2, are on
				// Jan 12 at column 7.
				boolean marked = (row == 1 && column == 5) || (row != 1 && column == 7);
				assertEquals(marked ? G.COLOR_SELECTED : G.COLOR_NORMAL, color(cell(plot, row, column)));
			}
		}
	}

	@Test
	public void titlesFollowTheGridsScrolling() throws Exception {
		record(DAY, "Heat");
		Plot plot = open();
		plot.dataVert.scrollTo(0, 20);
		// The titles are moved by a thread that starts after 1.5 s.
		Thread.sleep(1800);
		// idle runs any work queued on the main looper during the wait.
		idle();
		// The test scrolled only vertically, so a nonzero horizontal offset comes from the screen
		// itself, and the column titles must copy it.
		assertTrue(plot.dataHoriz.getScrollX() > 0);
		assertEquals(plot.dataHoriz.getScrollX(), plot.columnTitles.getScrollX());
		assertEquals(plot.dataVert.getScrollY(), plot.rowTitles.getScrollY());
	}

	@Test
	public void tappingAnEmptyCellAsksBeforeSettingIt() {
		record(DAY, "Heat");
		Plot plot = open();
		// Ache, row 0, is not marked on Jan 10, so the tap asks to set it.
		cell(plot, 0, 5).performClick();
		assertEquals("Set symptom for this day?", dialogMessage().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(G.COLOR_NORMAL, color(cell(plot, 0, 5)));
		// Declining leaves both the cell colour and the stored day unchanged.
		assertEquals(symptoms("Heat"), Prefs.getObject(ctx(), "" + DAY));

		cell(plot, 0, 5).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(G.COLOR_SELECTED, color(cell(plot, 0, 5)));
		assertEquals(symptoms("Ache", "Heat"), Prefs.getObject(ctx(), "" + DAY));
	}

	@Test
	public void clearingKeepsTheDayInDatesUntilItsLastSymptomGoes() {
		record(DAY, "Ache", "Heat");
		Plot plot = open();
		cell(plot, 0, 5).performClick();
		assertEquals("Clear symptom for this day?", dialogMessage().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(G.COLOR_NORMAL, color(cell(plot, 0, 5)));
		// Heat is still on the day after Ache is cleared, so Jan 10 stays in the dates.
		assertEquals(symptoms("Heat"), Prefs.getObject(ctx(), "" + DAY));
		assertEquals(days(DAY), Prefs.getObject(ctx(), "dates"));
		cell(plot, 1, 5).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// Clearing Heat, the day's last symptom, drops Jan 10 from the dates.
		assertEquals(days(), Prefs.getObject(ctx(), "dates"));
		cell(plot, 2, 6).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		// Column 6 is Jan 11, so setting Stress there adds a day that was never recorded.
		assertEquals(days(day(2026, 0, 11)), Prefs.getObject(ctx(), "dates"));
	}

	@Test
	public void backupWritesOneLinePerMarkedCell() throws Exception {
		record(DAY, "Heat", "Stress");
		Plot plot = open();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		backup(plot);
		assertEquals("Database backed up.", ShadowToast.getTextOfLatestToast());
		File file = new File(Environment.getExternalStorageDirectory(), "CaldaVan_FibroTracker_Database.bak");
		// One line per marked cell: the quoted year-month-day date, a comma, then the quoted name,
		// in list order.
		assertEquals("\"2026-01-10\", \"Heat\"\n\"2026-01-10\", \"Stress\"\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void backupNeedsMountedStorageAndAMark() {
		record(DAY, "Heat");
		Plot plot = open();
		// Storage is not marked mounted yet, so this first backup is refused.
		backup(plot);
		assertEquals("No SD card found.  Cannot backup the database.", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing Heat, the only mark, leaves nothing to write even with storage mounted.
		cell(plot, 1, 5).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		backup(plot);
		assertEquals("No data found to backup.", ShadowToast.getTextOfLatestToast());
	}
}
