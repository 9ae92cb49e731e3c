/*
 * Runs once each time the process starts. It creates the Settings singleton. On first launch it
 * enables notifications and broadcasts a request for a launcher shortcut to SplashActivity. It
 * then configures and starts the Airship push SDK, with IntentReceiver handling push intents, and
 * opens a BugSense session. onTerminate clears BaseLockActivity.isRunning and closes that session.
 */
package com.ralvotra.awesomecalendar.application;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.ralvotra.awesomecalendar.BaseActivity.BaseLockActivity;
import com.ralvotra.awesomecalendar.IntentReceiver;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.SplashActivity;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// 앱실행 후 최초 1번 Settings 객체 생성
		Settings.getInstance(getApplicationContext());

		// FIRST_LAUNCH is written as true before the shortcut is requested, so this block runs
		// only while the stored flag reads false.
		if (!AwesomePreference.getInstance(getApplicationContext()).getBooleanPreference("FIRST_LAUNCH")) {
			AwesomePreference.getInstance(getApplicationContext()).setBooleanPreference("FIRST_LAUNCH", true);
			
			Settings.setNotiEnable(true);
			
			Intent shortcutIntent = new Intent();
			shortcutIntent.setClassName("com.ralvotra.awesomecalendar", SplashActivity.class.getName());
			
			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
			
			// Launchers that handle this broadcast add a home-screen icon that opens
			// SplashActivity.
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			getApplicationContext().sendBroadcast(addIntent);
		}

		// setup AirshipConfigOptions
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
		// set app keys
		options.developmentAppKey = "YOUR_DEVELOPMENT_APP_KEY";
		options.productionAppKey = "YOUR_PRODUCTION_APP_KEY";
		// set in production
		options.inProduction = false;

		// takeOff
		UAirship.takeOff(this, options);

		// set logging level
		Logger.logLevel = Log.VERBOSE;

		// A NullPointerException from enabling push is printed and ignored, so the receiver and
		// crash-reporting setup below still run.
		try {
			PushManager.enablePush();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		PushManager.shared().setNotificationBuilder(null);
		// Push intents from Airship are delivered to IntentReceiver.
		PushManager.shared().setIntentReceiver(IntentReceiver.class);
		
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		
	}
	
	@Override
	public void onTerminate() {

		// Resets the static lock flag so it is not left set, then closes the crash-reporting
		// session opened in onCreate.
		BaseLockActivity.isRunning = false;
		BugSenseHandler.closeSession(getApplicationContext());
	}

}
