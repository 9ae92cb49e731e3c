/*
 * Base activity that puts the passcode screen in front when the app comes back from outside. The
 * static needsLock flag is shared by every subclass. A plain resume arms it, and finish,
 * startActivity and startActivityForResult clear it, so moving between this app's own screens does
 * not trip it. A resume that finds it still armed, with Configs.isLock on and the passcode screen
 * not showing, opens PasscodeSettingActivity. Each instance also listens for an "EXIT" broadcast
 * and finishes itself when one arrives.
 */
package com.ralvotra.awesomecalendar.BaseActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Setting.PasscodeSettingActivity;

public class BaseLockActivity extends FragmentActivity {
	public static boolean	needsLock = false;
	public static boolean	isRunning = false;

	private BroadcastReceiver	exit_receiver;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onResume runs on every return to the screen, so the null check registers the receiver
		// only once per instance; onDestroy unregisters it and clears the field.
		if (exit_receiver == null) {
			exit_receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					finish();
				}
				
			};
			registerReceiver(exit_receiver, new IntentFilter("EXIT"));
		}
		
		// A widget launch does not lock on this resume. It arms needsLock so that the next outside
		// resume does; the extra is dropped so that later resumes of this screen are not taken
		// for widget launches.
		if (this.getIntent().getIntExtra("widget", -1) != -1) {
			this.getIntent().removeExtra("widget");
			isRunning = true;
			needsLock = true;
			PasscodeSettingActivity.isShowing = false;
		} else {
			isRunning = true;
			
			// Example: screen A resumes and arms the flag, the user leaves the app and comes back,
			// and A resumes with needsLock still true, so the lock shows. Had A started screen B
			// instead, startActivity would have cleared the flag first.
			if ((BaseLockActivity.needsLock == true) && (Configs.isLock == true) && (PasscodeSettingActivity.isShowing == false)) {
				Intent i = new Intent(this, PasscodeSettingActivity.class);
				i.putExtra("fromPause", true);
				i.putExtra("finish", true);
				startActivity(i);
				BaseLockActivity.needsLock = false;
				
			} else {
				if (PasscodeSettingActivity.isShowing == false) {
					BaseLockActivity.needsLock = true;
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (exit_receiver != null) {
			unregisterReceiver(exit_receiver);
			exit_receiver = null;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void finish() {
		BaseLockActivity.needsLock = false;
		super.finish();
	}
	
	@Override
	public void startActivity(Intent in) {
		BaseLockActivity.needsLock = false;
		super.startActivity(in);
	}
	
	@Override
	public void startActivityForResult(Intent in, int request) {
		BaseLockActivity.needsLock = false;
		super.startActivityForResult(in, request);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	} 
}
