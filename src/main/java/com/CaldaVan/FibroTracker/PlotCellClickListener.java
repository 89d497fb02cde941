/*
 * Handles a tap on one plot cell by asking whether to set or clear that symptom for that day. On
 * "Yes" it updates the cell's color and its "y"/"n" tag and writes the change to Prefs. markY adds
 * the symptom to the day's set, stored under the timestamp string, and records the day in "dates".
 * markN removes the symptom and drops the day from "dates" once the day's set is empty. Plot
 * creates one listener per cell, bound to that cell's symptom and fixed timestamp.
 */
package com.CaldaVan.FibroTracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.CaldaVan.FibroTracker.entities.Symptom;
import com.CaldaVan.FibroTracker.utils.Prefs;

import java.util.TreeSet;

public class PlotCellClickListener implements View.OnClickListener {

	TextView tv = null;
	Context ctx = null;
	long selectedDate = 0;
	Symptom s;
	
	public PlotCellClickListener(TextView tv, Symptom s, long selectedDate) {
		super();
		this.tv = tv;
		// The cell was built with the Plot activity as its context, so this context can host the
		// dialogs.
		this.ctx = tv.getContext();
		this.s = s;
		this.selectedDate = selectedDate;
	}

	@Override
	public void onClick(View v) {
		AlertDialog dialog = null;
		// The tag Plot set, or the one the last confirmed change left, decides which question is
		// asked.
		if ((tv.getTag()).equals("y")) {
			dialog = new AlertDialog.Builder(ctx)
		    .setMessage("Clear symptom for this day?")
		    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int wich) {
					// Only the background is changed here; markN then updates the stored data and
					// the tag.
					tv.setBackgroundColor(G.COLOR_NORMAL);
					markN(s, selectedDate);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int wich) {
				}
			})
			.create();
		} else {
			dialog = new AlertDialog.Builder(ctx)
		    .setMessage("Set symptom for this day?")
		    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int wich) {
					tv.setBackgroundColor(G.COLOR_SELECTED);
					markY(s, selectedDate);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int wich) {
				}
			})
			.create();
		}
		dialog.show();
	}
	
	void markY(Symptom s, long selectedDate) {
		TreeSet<Symptom> daySyms = null;
		// The day's set lives under the decimal string of its timestamp, the key Plot reads back.
		Object o = Prefs.getObject(ctx, ""+selectedDate);
		if (o == null) {
			daySyms = new TreeSet<Symptom>();
			daySyms.add(s);
		} else {
			daySyms = (TreeSet<Symptom>)o;
			// TreeSet ignores a symptom that is already present, so marking the same cell twice
			// keeps a single entry.
			daySyms.add(s);
		}
		// put back into main database
		Prefs.put(ctx, ""+selectedDate, daySyms);

		// record the day in the set of dates in use
		o = Prefs.getObject(ctx, "dates");
		TreeSet<Long> dates = null;
		if (o == null) {
			dates = new TreeSet<Long>();
			// The first mark ever creates the "dates" set.
			dates.add(new Long(selectedDate));
		} else {
			dates = (TreeSet<Long>)o;
			dates.add(new Long(selectedDate));
		}
		// put back into main database
		Prefs.put(ctx, "dates", dates);
		// The tag is updated last, so the next tap on this cell offers to clear it.
		tv.setTag("y");
	}

	void markN(Symptom s, long selectedDate) {
		TreeSet<Symptom> daySyms = null;
		Object o = Prefs.getObject(ctx, ""+selectedDate);
		if (o == null) {
			// With no stored set, an empty set is written back under the day's key.
			daySyms = new TreeSet<Symptom>();
		} else {
			daySyms = (TreeSet<Symptom>)o;
			try {
				daySyms.remove(s);
			} catch (Exception e) {}
		}
		
		// put back into main database
		Prefs.put(ctx, ""+selectedDate, daySyms);

		// drop the day from the set of dates in use once it has no symptoms left
		o = Prefs.getObject(ctx, "dates");
		TreeSet<Long> dates = null;
		if (o != null) {
			dates = (TreeSet<Long>)o;
			// Only a day left with no symptoms is removed from "dates"; when "dates" is missing,
			// nothing is written to it.
			if (daySyms.size() == 0) {
				dates.remove(new Long(selectedDate));
				// put back into main database
				Prefs.put(ctx, "dates", dates);
			}
		}
		// The tag is reset, so the next tap offers to set the symptom again.
		tv.setTag("n");
	}
}
