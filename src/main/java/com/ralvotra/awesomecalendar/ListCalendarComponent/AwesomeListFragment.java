/*
 * Base list fragment whose setToday, setFilter and setEdit hooks do nothing here, so subclasses
 * supply them. Both activity-launch overrides clear BaseLockActivity.needsLock before delegating
 * to the framework.
 */
package com.ralvotra.awesomecalendar.ListCalendarComponent;

import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.ralvotra.awesomecalendar.BaseActivity.BaseLockActivity;

public class AwesomeListFragment extends ListFragment {
	public void setToday() {
		
	}
	
	public void setFilter(String text) {
		
	}
	
	public void setEdit(boolean edit) {
	}
    
	@Override
	public void onResume() {
        super.onResume();
	
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void startActivity(Intent intent) {
		 // The flag is cleared before the launch, so it is already false when the started activity
		 // runs.
		 BaseLockActivity.needsLock = false;
		 super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		 BaseLockActivity.needsLock = false;
		 super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
}
