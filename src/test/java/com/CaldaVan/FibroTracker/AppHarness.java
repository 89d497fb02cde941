/*
 * Base for the app's Robolectric tests. Before each test it clears the database handle Prefs
 * holds, so stored data does not carry over. Its helpers start activities through their full
 * lifecycle, run queued main-looper work, answer the newest dialog, and follow intents the app
 * started. They also build day keys and symptom sets in the shapes the app stores, so tests can
 * compare them directly with what Prefs returns.
 */
package com.CaldaVan.FibroTracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.CaldaVan.FibroTracker.entities.Symptom;
import com.CaldaVan.FibroTracker.utils.Prefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TreeSet;

/**
 * Starts the app's activities under Robolectric as Android would, and acts on them as a user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	@Before
	public void freshDatabase() throws Exception {
		// Prefs keeps its database in a static field, which Robolectric keeps from test to test.
		Field db = Prefs.class.getDeclaredField("db");
		// setAccessible lets the reflective write go through whatever access the field is declared
		// with.
		db.setAccessible(true);
		// Passing null as the instance writes the static field itself.
		db.set(null, null);
	}

	protected static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** Local midnight, the day key that DateSelect hands on. */
	static long day(int year, int month, int dayOfMonth) {
		// GregorianCalendar months count from 0, so day(2026, 0, 10) is 10 January 2026 at 00:00
		// in the default time zone.
		return new GregorianCalendar(year, month, dayOfMonth).getTimeInMillis();
	}

	static TreeSet<Symptom> symptoms(String... names) {
		// A TreeSet makes equality and order follow Symptom's name comparison, as in the sets
		// stored per day, and repeated names collapse into one.
		TreeSet<Symptom> set = new TreeSet<Symptom>();
		for (String name : names) {
			Symptom s = new Symptom();
			s.setName(name);
			set.add(s);
		}
		return set;
	}

	static ArrayList<String> names(Iterable<Symptom> symptoms) {
		ArrayList<String> names = new ArrayList<String>();
		for (Symptom s : symptoms) {
			names.add(s.getName());
		}
		return names;
	}

	protected static TreeSet<Long> days(Long... days) {
		return new TreeSet<Long>(Arrays.asList(days));
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, and idle() then runs work
		// the activity posted, so assertions see the settled screen.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}

	static DateSelect launch() {
		// The intent comes from the package manager, as a home screen would ask for it, instead of
		// being built from a class name.
		Intent launcher = ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
		return start(DateSelect.class, launcher);
	}

	/** Starts the activity that the app itself asked for last. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent it returns, so each started screen is followed
		// once.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails with both class names if the app opened a different screen than expected.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	static void idle() {
		// Runs the tasks queued on the main looper up to the current clock time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static CharSequence dialogMessage() {
		// Reads the newest dialog built during the test, whether or not it is still showing.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	static void answer(int button) {
		// button is AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, and idle lets
		// work posted by the click handler finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	static int color(View view) {
		// The cast only works on views whose background is a plain ColorDrawable, as the grid
		// cells' backgrounds are.
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
