/*
 * Boots the app's launcher activity under Robolectric and prints the first screen's state: any
 * showing dialog, the date the picker holds, and which of its two buttons are visible.
 */
package com.CaldaVan.FibroTracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command: Robolectric, standing in for the device, starts the manifest's
 * launcher activity as Android does, and this prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The device's clock reads today, as a phone's would.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// Resolves the launcher's class by name from the intent's component; asSubclass throws if
		// that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume, so a dialog shown during those steps is already
		// recorded.
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// Returns the most recently created dialog, or null if none was made; a dismissed one is
		// skipped by the isShowing check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() + " [OK]");
		}
		DatePicker picker = screen.findViewById(R.id.datePicker);
		// getMonth is zero-based, so March reads 2 and prints as 3.
		System.out.println("Date picker: " + picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
		for (int id : new int[] {R.id.continu, R.id.skip}) {
			Button button = screen.findViewById(id);
			// Hidden or gone buttons print nothing.
			if (button.getVisibility() == View.VISIBLE) {
				System.out.println("Button: " + button.getText());
			}
		}
	}
}
