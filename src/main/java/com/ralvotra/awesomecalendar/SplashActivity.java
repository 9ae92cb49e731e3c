/*
 * Shows the launch screen, then hands off to the calendar or to the passcode screen. onCreate
 * closes at once when launched with the EXIT extra. Otherwise it loads Settings, and if
 * Configs.isLock is set it forwards the incoming extras to PasscodeSettingActivity before any
 * layout is inflated. If not locked, it measures the splash root after layout to set the static
 * height fields on MonthViewPager and fades the screen in. After the fade and a short delay it
 * starts MonthlyCalendarActivity with the same extras and finishes.
 */
package com.ralvotra.awesomecalendar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthViewPager;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Setting.PasscodeSettingActivity;
import com.ralvotra.awesomecalendar.Setting.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Boolean exitFlag = intent.getBooleanExtra("EXIT", false);
		
		// An EXIT extra closes the activity without loading settings or showing anything.
		if (exitFlag) {
			finish();
		}
		else {

			Settings.getInstance(getApplicationContext());

			try {

				PackageInfo info = getPackageManager().getPackageInfo(
						"com.ralvotra.awesomecalendar",
						PackageManager.GET_SIGNATURES);

				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());

				}

			} catch (PackageManager.NameNotFoundException e) {
			} catch (NoSuchAlgorithmException e) {
			}

			if ( Configs.isLock) {
				Intent intent1 = new Intent(this, PasscodeSettingActivity.class);
				// The original extras go on together with fromMain set to true, and the return
				// skips the splash layout and animation.
				intent1.putExtras(getIntent()); 
				intent1.putExtra("fromMain", true);
				startActivity(intent1);
				finish();
				return;
			}

			
			setContentView(R.layout.layout_splash);

			RelativeLayout root = (RelativeLayout) findViewById(R.id.layout_splash);

			// Posted to the view so it runs after layout, when root.getHeight() holds the measured
			// height.
			root.post(new Runnable() {

				@Override
				public void run() {
					MonthViewPager.maxHeight = root.getHeight();

					float extraDp = 115;
					float px = MonthViewPager.convertDpToPixel(extraDp,
							getApplicationContext());
					// minHeight is the full height less 115 dp; for example, if 115 dp converts to
					// 345 px, a 1920 px root gives 1575.
					MonthViewPager.minHeight = MonthViewPager.maxHeight
							- (int) px;

					TypedValue tv = new TypedValue();
					// When the theme defines an action bar size, twice the converted 48 dp is
					// taken off both heights. If 48 dp converts to 144 px, 288 px is removed,
					// leaving 1632 and 1287 in the example above.
					if (getTheme().resolveAttribute(
							android.R.attr.actionBarSize, tv, true)) {
						MonthViewPager.actionBarHeight = MonthViewPager.convertDpToPixel(48,
								getApplicationContext()) * 2;
						MonthViewPager.minHeight -= MonthViewPager.actionBarHeight;
						MonthViewPager.maxHeight -= MonthViewPager.actionBarHeight;
					}
				}
			});

			Animation ani = new AlphaAnimation(0, 1);
			ani.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					Handler handle = new Handler();

					// The calendar opens 300 ms after the 500 ms fade ends and carries the splash
					// intent's extras; finish removes the splash from the back stack.
					handle.postDelayed(new Runnable() {

						@Override
						public void run() {

							Intent intent = new Intent(SplashActivity.this,
									MonthlyCalendarActivity.class);
							intent.putExtras(getIntent());
							startActivity(intent);
							finish();
						}

					}, 300);
				}
			});

			ani.setDuration(500);
			findViewById(R.id.layout_splash).setAnimation(ani);
		}
	}
}
