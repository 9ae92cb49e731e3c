/*
 * Takes a four-digit passcode from on-screen number buttons and either saves it after a matching
 * second entry or checks it against the stored code. When the fromMain or fromPause extra is set,
 * onCreate loads the stored code and starts in the confirmation stage, so only one entry is typed.
 * onNumberClick builds the number digit by digit. After four digits it either moves to
 * confirmation or calls check.
 */
package com.ralvotra.awesomecalendar.Setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.BaseActivity.BaseLockActivity;
import com.ralvotra.awesomecalendar.MonthlyCalendarActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.SplashActivity;

public class PasscodeSettingActivity extends BaseActivity 
{
	/**
	 * num counts the digits typed in the current stage, from 0 to 4.
	 */
	private int num, passcode, confirmcode;
	/**
	 * isFinish is set only by a successful check, which lets onPause tell that exit apart from
	 * simply leaving the screen.
	 */
	private boolean isSecond = false, fromMain = false, fromPause = false, isFinish = false;
	
	private Settings settings;
	private View customView;
	private ImageView[] pCode;

	public static boolean isShowing = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.setting_passcode);
        
        getActionBar().setCustomView(getCustomView());
        initComponent();
		
		fromMain = getIntent().getBooleanExtra("fromMain", false);
		fromPause = getIntent().getBooleanExtra("fromPause", false);
		
		if(fromMain || fromPause){
			passcode = settings.getPassCode();
			isSecond = true;
			
		}	
		
		isShowing = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Leaving without a successful check closes the screen and sets BaseLockActivity.needsLock
		// to true.
		if(!isFinish) {
			isShowing = false;
			finish();
			BaseLockActivity.needsLock = true;
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initComponent() {
		pCode = new ImageView[4];
		pCode[0] = (ImageView)findViewById(R.id.pCode1);
		pCode[1] = (ImageView)findViewById(R.id.pCode2);
		pCode[2] = (ImageView)findViewById(R.id.pCode3);
		pCode[3] = (ImageView)findViewById(R.id.pCode4);
		
		num = 0;
		passcode = 0;
		confirmcode = 0;
		
		settings = Settings.getInstance(getApplicationContext());
	}
	
	private View getCustomView() {
		customView = getLayoutInflater().inflate(R.layout.custom_actionbar_common, null);
		((TextView)customView.findViewById(R.id.title)).setText("Enter Passcode");
		return customView;
	}
	
	/**
	 * Each button is a RelativeLayout whose second child shows a digit or "del". Other views and
	 * empty labels are ignored.
	 */
	public void onNumberClick(View v) {
		if(v instanceof RelativeLayout){
			RelativeLayout layout = ((RelativeLayout)v);
			if(layout.getChildAt(1) instanceof TextView) {
				TextView tv = ((TextView)layout.getChildAt(1));
				int val;
				String textStr =  tv.getText().toString();
				
				if(!textStr.isEmpty()) {
					if(textStr.equals("del")) {
						// Deleting keeps only the lowest num digits by taking the code modulo
						// 10^num. For example, after typing 1, 2, 3 the code is 321 with num 3;
						// deleting gives num 2 and 321 % 100 = 21.
						if(num != 0) {
							num--;
							pCode[num].setImageDrawable(null);
							
							if(num != 0) {
								int tmp = 1;
								for(int i=0;i<num;i++)
									tmp *= 10;
									
								if(!isSecond)
									passcode %= tmp;
								else 
									confirmcode %= tmp;
							} else {
								if(!isSecond)
									passcode = 0;
								else 
									confirmcode = 0;
							}
						}
					} else {
						if(num > 3)
							return;
						
						// set image
						pCode[num].setImageResource(R.drawable.dot);
						try{
							val = Integer.parseInt(textStr);	
						} catch(NumberFormatException e) {
							finish();
							makeToast("Please try again..");
							return;
						}
						
						// each new digit goes to the next higher decimal place
						if(num != 0) {
							// Digit k lands at 10^k, so typing 1, 2, 3, 4 gives 4321. The first
							// and second entries are built the same way, so they compare equal for
							// the same key sequence.
							if(!isSecond)
								passcode += val * Math.pow(10, num);
							else 
								confirmcode += val * Math.pow(10, num);
						} else {
							if(!isSecond)
								passcode = val;		
							else 
								confirmcode = val;
						}
						num++;
						
						if(num == 4 && !isSecond) {	
							num = 0;
							isSecond = !isSecond;		
							((TextView)customView.findViewById(R.id.title)).setText("Re-enter Passcode");
							reset();
						} else if(num == 4 && isSecond) {
							check();
						}	
					}
				}
			}
		}
	}
	
	private void reset() {
		for(int i=0;i<pCode.length;i++) 
			pCode[i].setImageDrawable(null);
	}
	
	private void check() {
		if(confirmcode == passcode) {
			if(!fromMain && !fromPause) {
				settings.setPassCode(confirmcode);
				settings.setPassCodeLock(true);
			} else if(fromMain) {
				Intent intent = new Intent(this, MonthlyCalendarActivity.class);
				intent.putExtras(getIntent());
				startActivity(intent);	
			}
			
			isShowing = false;
			BaseLockActivity.needsLock = false;
			
			isFinish = true;
			finish();
		} else {
		
			// In setup mode a mismatch clears both entries and starts again from the first entry.
			// When verifying, the stored code is kept and only the attempt is cleared.
			if(!fromMain && !fromPause){
				isSecond = false;
				confirmcode = passcode = 0;
				num = 0;
			} else {
				confirmcode = 0;
				num = 0;
			}
			
			((TextView)customView.findViewById(R.id.title)).setText("Enter Passcode");
			reset();
			
			Toast.makeText(this, getResources().getString(R.string.passcode_wrong), Toast.LENGTH_SHORT).show();			
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Opened with the SETTING extra, back just closes the screen. Otherwise it sends an EXIT
		// broadcast and starts SplashActivity with the EXIT extra and FLAG_ACTIVITY_CLEAR_TOP.
		if(getIntent().getBooleanExtra("SETTING", false))
			finish();
		else {
			sendBroadcast(new Intent("EXIT"));
			
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivity(intent);
			finish();
		}
	}
}
