/*
 * Renders each Symptom as a row with its name and a checkbox, and keeps the checkbox and the
 * Symptom's selected flag in step. Rows are built in code and found again by their tags, so
 * recycled views get fresh listeners and state on every getView call. The row with id 6666 is the
 * "Add new symptom..." entry: it hides its checkbox and opens promptForText, which inserts the
 * typed name before that entry, saves the list through Prefs and gives the owning SymptomList a
 * new adapter.
 */
package com.CaldaVan.FibroTracker.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CaldaVan.FibroTracker.SymptomList;
import com.CaldaVan.FibroTracker.entities.Symptom;
import com.CaldaVan.FibroTracker.utils.Prefs;

import java.util.ArrayList;

public class SymptomsAdapter extends ArrayAdapter<Symptom> {

	/**
	 * Owning screen; promptForText writes its symptoms field and its list view directly.
	 */
	SymptomList ctx;
	/**
	 * The same list handed to the superclass, which promptForText edits in place.
	 */
	private ArrayList<Symptom> items;

	public SymptomsAdapter(SymptomList context, int textViewResourceId, ArrayList<Symptom> items) {
		super(context, textViewResourceId, items);
		this.ctx = context;
		this.items = items;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Views are only built when no recycled view is passed in; later calls find the parts
			// again through the tags "ll", "tv", "tv2" and "ch".
			ViewGroup ll = new LinearLayout(ctx);
			ll.setTag("ll");
			ll.setPadding(10, 5, 0, 5);
			TextView tv = new TextView(ctx);
			tv.setTextColor(Color.rgb(33 , 33, 33));
			tv.setTextSize(18);
			tv.setTag("tv");
			ll.addView(tv);
			TextView tv2 = new TextView(ctx);
			tv2.setText("                                                                                      ");
			tv2.setSingleLine();
			tv2.setTextSize(18);
			tv2.setTag("tv2");
			ll.addView(tv2);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = -55;
			final CheckBox chk = new CheckBox(ctx);
			chk.setPadding(0, 0, 25, 0);
			chk.setTag("ch");
			chk.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			ll.addView(chk, params);
			v = ll;
		}
		// A row built above has no layout params yet, so it gets full-width, wrap-height ones.
		if(v.getLayoutParams() == null) {
		    v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT)); 
		}
		final Symptom o = items.get(position);
		if (o != null) {
			TextView tv = (TextView)v.findViewWithTag("tv");
			tv.setText(o.getName());
			tv.setTypeface(Typeface.DEFAULT);
			final CheckBox chk = (CheckBox)v.findViewWithTag("ch");
			// The listener is replaced before setChecked runs below, so a recycled row's old
			// listener cannot write this row's state into another row's Symptom.
			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					o.setSelected(isChecked);
				}
			});
			View vg = v.findViewWithTag("ll");
			// findViewWithTag matches the row itself, so a tap anywhere on the row toggles the
			// checkbox, which then updates the Symptom.
			vg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					chk.setChecked(!chk.isChecked());
				}
			});
			chk.setVisibility(View.VISIBLE);
			if(o.isSelected()) {
				chk.setChecked(true);
			} else {
				chk.setChecked(false);
			}
			// The "Add new symptom..." row opens the input dialog instead of toggling
			if(o.getId() == 6666) {
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				chk.setVisibility(View.INVISIBLE);
				vg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						promptForText();
					}
				});
			}
		}
		return v;
	}

	public void promptForText() {
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle("Add new symptom");
		final EditText input = new EditText(ctx);
		input.setHint("type symptom name");
		input.setPadding(10, 0, 10, 10);
		input.setSingleLine(true);
		AbsoluteLayout ll = new AbsoluteLayout(ctx);
		ll.addView(input, new AbsoluteLayout.LayoutParams(240, 45, 18, 5));
		alert.setView(ll);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The duplicate check relies on Symptom's equals, and an empty name is accepted
				// like any other.
				String value = input.getText().toString();
				Symptom sym = new Symptom();
				sym.setName(value);
				if(items.contains(sym)) {
					Toast.makeText(ctx, "This symptom already exists", Toast.LENGTH_LONG).show();
				} else {
					// Drops the last item, which is expected to be the add-row, so the new symptom
					// lands before it. The list is saved before the add-row is put back, so the
					// stored list holds only real symptoms: [A, B, add] is saved as [A, B, new]
					// and shown as [A, B, new, add].
					items.remove(items.size() - 1);
					items.add(sym);
					Prefs.put(ctx, "symptoms", items);
					sym = new Symptom();
					sym.setId(6666);
					sym.setName("Add new symptom...");
					items.add(sym);
					ctx.symptoms = items;
					// A fresh adapter over the same list makes the list view redraw every row.
					SymptomsAdapter adapter = new SymptomsAdapter(ctx, 0, items);
					ctx.list.setAdapter(adapter);
					ctx.list.invalidate();
					Toast.makeText(ctx, "Symptom added", Toast.LENGTH_LONG).show();
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}
}
