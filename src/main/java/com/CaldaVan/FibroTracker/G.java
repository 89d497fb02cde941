/*
 * Holds the constants that are shared across screens: the symptom names SymptomList seeds into
 * Prefs when none are stored, and the two background colors that mark unset and set cells on the
 * plot.
 */
package com.CaldaVan.FibroTracker;

import android.graphics.Color;

public class G {
	
	public static final String[] DEFAULT_SYMPTOMS = {
		"Bright Lights",
		"Changes in Barometric Pressure",
		"Chemicals",
		"Cold Exposure",
		"Cold Weather",
		"Damp Exposure",
		"Damp Weather",
		"Exertion",
		"Heat",
		"Lack of Sleep",
		"Muscle Injury",
		"PMS/Menstruation",
		"Sensitivity to Smells",
		"Smoking",
		"Stress",
		"Trauma",
		"Underactivity",
		"Viral infection"
	};

	public static final int COLOR_NORMAL = Color.WHITE;
	public static final int COLOR_SELECTED = Color.rgb(157, 196, 78);

}
