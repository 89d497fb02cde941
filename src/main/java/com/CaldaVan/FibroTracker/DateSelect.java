/*
 * Lets the user pick a day and go on to record symptoms for it, or jump straight to the chart once
 * any day is recorded. onCreate binds the views, shows a one-off notice when the installed version
 * name differs from the one kept in Prefs, and wires the buttons. Continue turns the picked day
 * into a millisecond timestamp, stores it in the application object and passes it as the "date"
 * extra. Skip is wired only when the "dates" set in Prefs is non-empty; otherwise it is removed.
 */
package com.CaldaVan.FibroTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.CaldaVan.FibroTracker.utils.Prefs;

import java.util.GregorianCalendar;
import java.util.TreeSet;

public class DateSelect extends Activity {
	
	Button continu = null;
	Button skip = null;
	DatePicker dater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dateselect);
		
		continu = (Button) findViewById(R.id.continu);
		skip = (Button) findViewById(R.id.skip);
		dater = (DatePicker) findViewById(R.id.datePicker);
		
		// Show what's new when the installed version has changed.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo("com.CaldaVan.FibroTracker", 0);
			String versionName = pi.versionName;
			String installedName = Prefs.get(this, "versionName");
			// On first run the stored name is null, so the comparison fails and the notice shows.
			if (!versionName.equals(installedName)) {
				Log.i("FibroTracker", "New version detected.  Last = " + installedName + " and New = " + versionName);
				// The new name is saved before the dialog is shown, so the notice appears once per
				// installed version.
				Prefs.put(this, "versionName", versionName);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				  builder.setMessage("Database export to support upgrade to Pro version.");
				  builder.setCancelable(false);
				  builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
				       });
				  AlertDialog alert = builder.create();
				  alert.setTitle("What's New (" + versionName + ")");
				  alert.setIcon(R.drawable.icon_small);
				  alert.show();
			}
		} catch (Exception e) {
			// Catches a missing package entry as well as a null version name, so the screen still
			// loads.
			e.printStackTrace();
		}
		
    	continu.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			int day = dater.getDayOfMonth();
    			// DatePicker months are zero-based, which is the same convention the
    			// GregorianCalendar constructor expects.
    			int mon = dater.getMonth();
    			int yer = dater.getYear();
    			try {
    				// The constructor gives local midnight of the picked day, so every entry for
    				// one day maps to the same timestamp key.
    				GregorianCalendar cal = new GregorianCalendar(yer, mon, day);
    				MyApplication app = (MyApplication) getApplication();
    				app.setSelectedDate(cal.getTime().getTime());
    				Intent i = new Intent(DateSelect.this, SymptomList.class);
    				i.putExtra("date", cal.getTime().getTime());
    				startActivity(i);
    			} catch (Exception e) {
    				Log.d("FibroTracker", e.getMessage());
    			}
    		}
    	});
    	
    	// if the database has not been populated, hide the skip button
    	TreeSet<Long> dates = (TreeSet<Long>) Prefs.getObject(this, "dates");
    	// The null check covers a fresh install where "dates" was never written; Plot.init needs
    	// at least one day for dates.first().
    	if (dates != null && !dates.isEmpty()) {
    		skip.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			try {
        				Intent i = new Intent(DateSelect.this, Plot.class);
        				DateSelect.this.startActivity(i);
        			} catch (Exception e) {
        				Log.d("FibroTracker", e.getMessage());
        			}
        		}
        	});	
    	} else {
    		// GONE rather than INVISIBLE, so the hidden button also gives up its space in the
    		// layout.
    		skip.setVisibility(android.view.View.GONE);
    	}
	}
}
