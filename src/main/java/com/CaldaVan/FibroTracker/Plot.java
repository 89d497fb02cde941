/*
 * Draws a grid with one row per stored symptom and one column per day, spanning five days before
 * the earliest recorded day to four days after the latest. init reads "dates", "symptoms" and each
 * day's symptom set from Prefs and builds the column titles, row titles and cells. It gives each
 * cell a PlotCellClickListener that toggles that mark, then posts the finished layout and scrolls
 * to the newest days. A background thread copies the data area's scroll offsets to the title
 * strips every 50 ms until onDestroy clears running. The options menu writes every marked cell to
 * a text file on external storage.
 */
package com.CaldaVan.FibroTracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.CaldaVan.FibroTracker.entities.Symptom;
import com.CaldaVan.FibroTracker.utils.Prefs;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Random;
import java.util.TreeSet;

public class Plot extends Activity {
	
	/**
	 * Cell sizes are passed straight to LayoutParams, so they are pixels.
	 */
	public static final int CELL_HEIGHT = 27;
	public static final int CELL_WIDTH = 29;
	
	HorizontalScrollView columnTitles = null;
	LinearLayout columnTitlesData = null;
	ScrollView rowTitles = null;
	LinearLayout rowTitlesData = null;
	ScrollView dataVert = null;
	HorizontalScrollView dataHoriz = null;
	LinearLayout data = null;
	Random rand = new Random();
	/**
	 * Created on the UI thread in onCreate, so everything posted to it runs on the main thread
	 * where views may be touched.
	 */
	Handler h = null;
	/**
	 * Cleared in onDestroy to end the scroll-sync thread's loop.
	 */
	boolean running = true;
	TreeSet<Long> dates = null;
	LayoutInflater inflater = null;
	RelativeLayout m = null;
	ProgressDialog pd = null;
	
	ArrayList<Symptom> symptoms = null;
	/**
	 * The embedded newline gives a two-line header, with the month abbreviation above the day
	 * number.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MMM\nd");
	SimpleDateFormat sdf2 = new SimpleDateFormat("E");
	/**
	 * Day format for the backup lines.
	 */
	SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Maps a day's timestamp to that day's symptom set; a day with no stored set maps to null.
	 */
	HashMap<Long, TreeSet<Symptom>> symData = new HashMap<Long, TreeSet<Symptom>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any setContentView; the content is set later, in the runnable that init
		// posts.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		h = new Handler();
		
        // Shown before building starts; the runnable posted at the end of init dismisses it.
        pd = ProgressDialog.show(Plot.this, "", "plotting...");
		init();
		
		// keep the row and column titles scrolled in step with the data grid
		new Thread() {
			public void run() {
				try {
					// Waits before the first sync, then copies the offsets every 50 ms.
					Thread.sleep(1500);
				} catch (Exception e) {}
				while (running) {
					try {
						Thread.sleep(50);
					} catch (Exception e) {}
					h.post(new Runnable() {
						public void run() {
							// The data area drives both title strips: columns follow its
							// horizontal offset and rows follow its vertical offset.
							columnTitles.scrollTo(dataHoriz.getScrollX(), 0);
							rowTitles.scrollTo(0, dataVert.getScrollY());
						}
					});
				}
			}
		}.start();
	}
	
	// OPTIONS
    public boolean onCreateOptionsMenu(Menu menu) {
          super.onCreateOptionsMenu(menu);
          // The menu has only this item, so onOptionsItemSelected does not check which item was
          // picked.
          menu.add("Backup Database").setIcon(android.R.drawable.ic_menu_save);
          return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Backup runs only when external storage is mounted; otherwise a toast explains why
        // nothing happened.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	BackupDatabase();
        } else {
        	Toast toast = Toast.makeText(Plot.this, "No SD card found.  Cannot backup the database.", Toast.LENGTH_LONG);
    		toast.show();
        }
        return true;
    }
	
	public void init() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and kept in m, so it can be attached later by setContentView.
		m = (RelativeLayout) inflater.inflate(R.layout.plot, null);
		columnTitles = (HorizontalScrollView) m.findViewById(R.id.columnTitles);
		columnTitlesData = (LinearLayout) m.findViewById(R.id.columnTitlesData);
		rowTitles = (ScrollView) m.findViewById(R.id.rowTitles);
		rowTitlesData = (LinearLayout) m.findViewById(R.id.rowTitlesData);
		dataVert = (ScrollView) m.findViewById(R.id.dataVert);
		dataHoriz = (HorizontalScrollView) m.findViewById(R.id.dataHoriz);
		data = (LinearLayout) m.findViewById(R.id.data);
		// Both callers start Plot only while "dates" holds a day, which dates.first() below
		// needs.
		dates = (TreeSet)Prefs.getObject(this, "dates");
		symptoms = (ArrayList)Prefs.getObject(this, "symptoms");
		
		for (Long l : dates) {
			// Each day's set is stored under the decimal string of its timestamp, the same key
			// PlotCellClickListener and SymptomList write.
			symData.put(l, (TreeSet)Prefs.getObject(this, ""+l));
		}
		
		GregorianCalendar first = new GregorianCalendar();
		// With one recorded day D, the start is D-5 and the end is D+5; the loop stops once first
		// reaches last, so the columns run D-5 through D+4, 10 in all.
		first.setTimeInMillis(dates.first());
		first.add(GregorianCalendar.DAY_OF_MONTH, -5);
		
		GregorianCalendar last = new GregorianCalendar();
		last.setTimeInMillis(dates.last());
		last.add(GregorianCalendar.DAY_OF_MONTH, 5);
		
		while (last.after(first)) {
			TextView tv = new TextView(this);
			tv.setBackgroundColor(G.COLOR_NORMAL);
			tv.setTextColor(Color.DKGRAY);
			tv.setGravity(Gravity.CENTER);
			tv.setText(sdf.format(first.getTime()));
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CELL_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = 1;
			columnTitlesData.addView(tv, params);
			
			first.add(GregorianCalendar.DAY_OF_MONTH, 1);
		}
		
		// Row titles follow the order of the symptoms list, and the data rows below use the same
		// order, so title i sits beside row i.
		for (int i = 0; i < symptoms.size(); i++) {
			TextView tv = new TextView(this);
			tv.setBackgroundColor(G.COLOR_NORMAL);
			tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tv.setText(symptoms.get(i).getName());
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(Color.DKGRAY);
			tv.setPadding(0, 0, 3, 0);
			// The top margin of 1 matches the data rows so each title lines up with its row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CELL_HEIGHT);
			params.topMargin = 1;
			rowTitlesData.addView(tv, params);
		}
		
		for (int i = 0; i < symptoms.size(); i++) {
			// Each row recomputes the same range as the headers, so every row has exactly as many
			// cells as there are column titles.
			GregorianCalendar cellFirst = new GregorianCalendar();
			cellFirst.setTimeInMillis(dates.first());
			cellFirst.add(GregorianCalendar.DAY_OF_MONTH, -5);
			
			GregorianCalendar cellLast = new GregorianCalendar();
			cellLast.setTimeInMillis(dates.last());
			cellLast.add(GregorianCalendar.DAY_OF_MONTH, 5);
			
			LinearLayout row = new LinearLayout(this);
			
			while (cellLast.after(cellFirst)) {
				final TextView tv = new TextView(this);
				tv.setBackgroundColor(G.COLOR_NORMAL);
				tv.setGravity(Gravity.CENTER);
				// The tag records the cell's state ("n" unset, "y" set), which
				// PlotCellClickListener reads to choose between setting and clearing.
				tv.setTag("n");
				
				// The lookup needs an exact timestamp match, which holds because the cell day is a
				// stored day shifted by whole days. The TreeSet decides membership by Symptom's
				// own comparison.
				if ((symData.get(new Long(cellFirst.getTime().getTime())) != null) && (symData.get(new Long(cellFirst.getTime().getTime())).contains(symptoms.get(i)))) {
					tv.setText("");
					tv.setBackgroundColor(G.COLOR_SELECTED);
					tv.setTag("y");
				}
				
				// The listener receives the cell's day as a fixed long, because cellFirst keeps
				// advancing after this line.
				tv.setOnClickListener(new PlotCellClickListener(tv, symptoms.get(i), cellFirst.getTime().getTime()));
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT);
				params.leftMargin = 1;
				row.addView(tv, params);
				
				cellFirst.add(GregorianCalendar.DAY_OF_MONTH, 1);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CELL_HEIGHT);
			params.topMargin = 1;
			data.addView(row, params);
		}
		
		// Posting defers attaching the layout and dismissing the progress dialog until the current
		// UI-thread work, including onCreate, has finished.
		h.post(new Runnable() {
			public void run() {
				setContentView(m);
				pd.dismiss();
		        new Thread() {
					public void run() {
						try {
							Thread.sleep(500);
						} catch (Exception e) {}
				        h.post(new Runnable() {
				        	public void run() {
						        // Runs after a 500 ms pause on a second thread; scrolling by a
						        // huge amount stops at the right edge, which brings the latest
						        // days into view.
						        dataHoriz.scrollBy(99999, 0);
				        	}
				        });
					}
		        }.start();
			}
		});
	}
	
	private void BackupDatabase() {
		String FileOutput = "";
		// Re-reads Prefs, so marks toggled on the grid since init are included in the backup.
		dates = (TreeSet)Prefs.getObject(this, "dates");
		symptoms = (ArrayList)Prefs.getObject(this, "symptoms");
		
		for (Long l : dates) {
			symData.put(l, (TreeSet)Prefs.getObject(this, ""+l));
		}
		
		// With every mark cleared there is no day, so nothing is written.
		for (int i = 0; i < symptoms.size() && !dates.isEmpty(); i++) {
			GregorianCalendar cellFirst = new GregorianCalendar();
			cellFirst.setTimeInMillis(dates.first());
			cellFirst.add(GregorianCalendar.DAY_OF_MONTH, -5);
			
			GregorianCalendar cellLast = new GregorianCalendar();
			cellLast.setTimeInMillis(dates.last());
			cellLast.add(GregorianCalendar.DAY_OF_MONTH, 5);
			
			while (cellLast.after(cellFirst)) {
				if ((symData.get(new Long(cellFirst.getTime().getTime())) != null) && (symData.get(new Long(cellFirst.getTime().getTime())).contains(symptoms.get(i)))) {
					// Writes one line per marked cell, as a quoted day and a quoted symptom name,
					// grouped by symptom and then ordered by day within each symptom.
					FileOutput = FileOutput + "\"" + sdf3.format(cellFirst.getTime()) + "\", \"" + symptoms.get(i).getName() + "\"" + "\n";
				}
				cellFirst.add(GregorianCalendar.DAY_OF_MONTH, 1);
			}
		}
		if (FileOutput != "") {
			try {
				File root = Environment.getExternalStorageDirectory();
				// A fixed name in the storage root; FileWriter without the append flag replaces
				// any earlier backup.
				File backupFile = new File(root, "CaldaVan_FibroTracker_Database.bak");
				FileWriter writer = new FileWriter(backupFile);
				try {
					writer.append(FileOutput);
					writer.flush();
				} finally {
					// Closing in finally releases the file even when the write throws; the outer
					// catch then reports the failure.
					writer.close();
				}
				Toast.makeText(this, "Database backed up.", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast toast = Toast.makeText(this, "Unable to backup database.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Log.e("FibroTracker", e.toString());
			}
		} else {
			Toast.makeText(this, "No data found to backup.", Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	public void onDestroy() {
		// The sync thread sees the flag on its next pass, within about 50 ms.
		running = false;
		super.onDestroy();
	}
}
