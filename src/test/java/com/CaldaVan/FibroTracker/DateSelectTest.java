/*
 * Drives the launcher screen. It checks the starting widgets, the once-per-version notice, the day
 * passed to the next screen, and when skip shows. Each test launches afresh and inspects the
 * intent the screen started instead of opening that screen.
 */
package com.CaldaVan.FibroTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.CaldaVan.FibroTracker.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TreeSet;

public class DateSelectTest extends AppHarness {

	@Test
	public void launchShowsDatePickerAndContinue() {
		DateSelect screen = launch();
		assertEquals(View.VISIBLE, screen.dater.getVisibility());
		assertEquals("Continue", screen.continu.getText().toString());
		assertEquals(View.GONE, screen.skip.getVisibility());
	}

	@Test
	public void whatsNewShowsOncePerVersionName() {
		// An older stored version name makes the launch show the notice and record 1.0.
		Prefs.put(ctx(), "versionName", "0.9");
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What's New (1.0)", shadowOf(dialog).getTitle().toString());
		assertEquals("1.0", Prefs.get(ctx(), "versionName"));
		launch();
		// The second launch must build no dialog, so the newest one is still the first.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void continueHandsThePickedDaysMidnightOn() {
		DateSelect screen = launch();
		// DatePicker months count from 0, so 2 is March.
		screen.dater.updateDate(2026, 2, 14);
		screen.continu.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SymptomList.class.getName(), next.getComponent().getClassName());
		assertEquals(day(2026, 2, 14), next.getLongExtra("date", 0));
		// The same midnight also lands on the application object, not only in the intent extra.
		assertEquals(day(2026, 2, 14), ((MyApplication) screen.getApplication()).getSelectedDate());
	}

	@Test
	public void skipShowsAndOpensPlotOnlyWhileADayIsStored() {
		// An empty stored set counts as no days and keeps skip hidden, while one stored day shows
		// it.
		Prefs.put(ctx(), "dates", new TreeSet<Long>());
		assertEquals(View.GONE, launch().skip.getVisibility());

		Prefs.put(ctx(), "dates", days(day(2026, 0, 10)));
		DateSelect screen = launch();
		screen.skip.performClick();
		assertEquals(Plot.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
