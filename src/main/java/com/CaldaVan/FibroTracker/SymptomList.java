/*
 * Lets the user tick symptoms for the day passed in the "date" extra and saves them. On first use
 * the symptom list in Prefs is seeded from G.DEFAULT_SYMPTOMS. An "Add new symptom..." entry is
 * appended after that seeding write. Continue merges the ticked symptoms into that day's stored
 * set, adds the day to "dates" and opens Plot; with nothing ticked it shows a toast and stays on
 * this screen.
 */
package com.CaldaVan.FibroTracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.CaldaVan.FibroTracker.adapters.SymptomsAdapter;
import com.CaldaVan.FibroTracker.entities.Symptom;
import com.CaldaVan.FibroTracker.utils.Prefs;

import java.util.ArrayList;
import java.util.TreeSet;

public class SymptomList extends Activity {
	
	public ListView list = null;
	public ArrayList<Symptom> symptoms = null;
	long selectedDate = 0;
	Button cont = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.symptoms);
        
        list = (ListView) findViewById(R.id.list);
        cont = (Button) findViewById(R.id.cont);
        
        // A transparent cache hint keeps the list from painting a solid color behind its rows
        // while scrolling.
        list.setCacheColorHint(Color.TRANSPARENT);
        
        // Falls back to 0 when no "date" extra was passed.
        selectedDate = getIntent().getLongExtra("date", 0);
    	
    	Object o = Prefs.getObject(this, "symptoms");
    	if (o == null) {
    		symptoms = new ArrayList<Symptom>();
    		for (String s : G.DEFAULT_SYMPTOMS) {
        		Symptom sym = new Symptom();
        		sym.setName(s);
        		symptoms.add(sym);
    		}
			Prefs.put(this, "symptoms", symptoms);
    	} else {
    		symptoms = (ArrayList<Symptom>)o;
    	}
    	
    	// add an entry for adding new symptoms
    	Symptom sym = new Symptom();
    	sym.setId(6666);
    	sym.setName("Add new symptom...");
    	symptoms.add(sym);

    	// The continue handler reads each Symptom's isSelected flag from this same list, including
    	// the appended entry.
    	SymptomsAdapter adapter = new SymptomsAdapter(this, 0, symptoms);
		list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
        
        cont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// get the existing symptoms for the day
				TreeSet<Symptom> daySyms = null;
				// The existing set for the day is merged into rather than replaced, so symptoms
				// marked earlier stay recorded.
				Object o = Prefs.getObject(SymptomList.this, ""+selectedDate);
				if (o == null) {
					daySyms = new TreeSet<Symptom>();
				} else {
					daySyms = (TreeSet<Symptom>)o;
				}
				
				// get all the dates that are in use
				TreeSet<Long> dates = null;
				o = Prefs.getObject(SymptomList.this, "dates");
				if (o == null) {
					dates = new TreeSet<Long>();
				} else {
					dates = (TreeSet<Long>)o;
				}
				
				// add the selected symptoms into the database
				int SelectedCount = 0;
				for (int index = 0; index < symptoms.size(); index++) {
					Symptom s = symptoms.get(index);
					if (s.isSelected() == true) {
						daySyms.add(s);
						// Adding the same day on every ticked symptom is harmless, because the
						// TreeSet keeps one copy.
						dates.add(new Long(selectedDate));
						SelectedCount++;
					}
				}
				// Nothing is written unless at least one symptom is ticked, so this path never
				// records a day with an empty set.
				if (SelectedCount > 0) {
					// put back into main database
					Prefs.put(SymptomList.this, "dates", dates);
					// put selected symptoms for the day into the database
					Prefs.put(SymptomList.this, ""+selectedDate, daySyms);
		            
					// Plot is started only after "dates" holds this day, which its init needs for
					// dates.first().
					Intent i = new Intent(SymptomList.this, Plot.class);
					startActivity(i);
				} else {
					Toast toast = Toast.makeText(SymptomList.this, "Please select at least 1 symptom.", Toast.LENGTH_LONG);
		    		toast.setGravity(Gravity.CENTER, 0, 0);
		    		toast.show();
				}
			}
		});
	}
}
