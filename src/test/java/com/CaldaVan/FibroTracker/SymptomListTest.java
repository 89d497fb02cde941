/*
 * Tests the symptom checklist for one fixed day: how the list is seeded and shown, what Continue
 * stores, and adding a name through the last row's dialog. Rows are taken from the list's adapter
 * rather than from the screen, and clicking one acts as the user ticking it.
 */
package com.CaldaVan.FibroTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.CaldaVan.FibroTracker.entities.Symptom;
import com.CaldaVan.FibroTracker.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class SymptomListTest extends AppHarness {

	static final long DAY = day(2026, 0, 10);

	static SymptomList open() {
		// The day is passed as the date extra, as DateSelect sends it.
		return start(SymptomList.class, new Intent(ctx(), SymptomList.class).putExtra("date", DAY));
	}

	/** The row that the list shows at this position. */
	static View row(SymptomList screen, int position) {
		// Passing no view to reuse asks the adapter for a newly built row at that position.
		return screen.list.getAdapter().getView(position, null, screen.list);
	}

	static void addSymptom(SymptomList screen, String name) {
		// The last row is the add row, so clicking it opens the name dialog.
		row(screen, screen.list.getCount() - 1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void firstUseStoresTheDefaultsLaterUsesShowTheStoredListAndAddRow() {
		open();
		// On first open the stored list equals the defaults, in the same order.
		assertEquals(Arrays.asList(G.DEFAULT_SYMPTOMS), names((ArrayList<Symptom>) Prefs.getObject(ctx(), "symptoms")));

		Prefs.put(ctx(), "symptoms", new ArrayList<Symptom>(symptoms("Ache")));
		SymptomList screen = open();
		// The add row is appended to the shown list only, with id 6666 and a bold label.
		assertEquals(Arrays.asList("Ache", "Add new symptom..."), names(screen.symptoms));
		assertEquals(6666, screen.symptoms.get(1).getId());
		assertSame(Typeface.DEFAULT_BOLD, ((TextView) row(screen, 1).findViewWithTag("tv")).getTypeface());
	}

	@Test
	public void continueAddsTheTickedSymptomsToTheDayAndOpensPlot() {
		Prefs.put(ctx(), "" + DAY, symptoms("Heat"));
		SymptomList screen = open();
		// Row 0 is ticked by clicking the row and row 1 by its checkbox, and both paths count.
		row(screen, 0).performClick();
		((CheckBox) row(screen, 1).findViewWithTag("ch")).performClick();
		screen.cont.performClick();

		// The ticks join the day's earlier Heat instead of replacing it, and the TreeSet orders
		// the three by name.
		assertEquals(symptoms("Bright Lights", "Changes in Barometric Pressure", "Heat"), Prefs.getObject(ctx(), "" + DAY));
		assertEquals(days(DAY), Prefs.getObject(ctx(), "dates"));
		assertEquals(Plot.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void continueWithNoTickStoresNothing() {
		SymptomList screen = open();
		screen.cont.performClick();
		assertEquals("Please select at least 1 symptom.", ShadowToast.getTextOfLatestToast());
		// With nothing ticked, neither the dates nor the day are written, and no screen opens.
		assertNull(Prefs.getObject(ctx(), "dates"));
		assertNull(Prefs.getObject(ctx(), "" + DAY));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void addingPutsTheNameBeforeTheAddRowStoresNoTickAndRefusesATakenName() {
		Prefs.put(ctx(), "symptoms", new ArrayList<Symptom>(symptoms("Ache")));
		SymptomList screen = open();
		// Ache is ticked first to show that the tick, transient in Symptom, is not kept in the
		// stored list.
		row(screen, 0).performClick();
		addSymptom(screen, "Nausea");
		assertEquals("Symptom added", ShadowToast.getTextOfLatestToast());
		// The new name goes before the add row, which stays last.
		assertEquals(Arrays.asList("Ache", "Nausea", "Add new symptom..."), names(screen.symptoms));
		ArrayList<Symptom> stored = (ArrayList<Symptom>) Prefs.getObject(ctx(), "symptoms");
		assertEquals(Arrays.asList("Ache", "Nausea"), names(stored));
		assertFalse(stored.get(0).isSelected());

		addSymptom(screen, "Ache");
		assertEquals("This symptom already exists", ShadowToast.getTextOfLatestToast());
		// The taken name is refused, so the list still holds Ache, Nausea and the add row.
		assertEquals(3, screen.list.getCount());
	}
}
