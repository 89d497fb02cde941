/*
 * Keeps the day chosen on DateSelect as a millisecond timestamp for the life of the process; 0
 * means none has been set.
 */
package com.CaldaVan.FibroTracker;

import android.app.Application;

public class MyApplication extends Application {
	
	private long selectedDate = 0;

	@Override
    public void onCreate() {
        super.onCreate();
    }

	public long getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(long selectedDate) {
		this.selectedDate = selectedDate;
	}
}
