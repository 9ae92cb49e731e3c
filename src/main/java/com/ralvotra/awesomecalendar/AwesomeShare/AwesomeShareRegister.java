/*
 * Registers the user's phone number with the share service. The user picks a dialing code from a
 * list loaded from a bundled plist asset, enters a name and the phone number twice, then taps the
 * done item. A background thread checks the input, builds a plist dictionary and posts it through
 * HttpUtils, whose answer comes back to onAwesomeResult on that same thread. All dialog and toast
 * work goes through mHandler by message code. On success the settings keep the active flag,
 * country code and full number, and the screen either closes or hands the pending share command to
 * AwesomeShare.
 */
package com.ralvotra.awesomecalendar.AwesomeShare;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.dd.plist.NSDictionary;
import com.dd.plist.XMLPropertyListParser;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AwesomeShareRegister extends BaseActivity implements AwesomeResultListener {
	private View customView;
	private TextView titleView;
	
	// Widget GUI
	private EditText text_name, text_phone, text_confirm;
	private LinearLayout btn_nations;
	/**
	 * Country table parsed from the plist asset, mapping a country name to its dialing code.
	 * createDialog, findKey and dialogListener all walk allKeys() in the same order, so a list
	 * index means the same key in all three.
	 */
	private NSDictionary dic;
	/**
	 * Default selection until the user picks a country: country_code is put in front of the phone
	 * number, and findKey matches country_key to preselect the list row.
	 */
	private int country_code = 1;
    private String country_key = "United States";
    /**
     * Created by message 0 and dismissed by messages 1 and 2, so it exists only once a
     * registration attempt has started.
     */
    private ProgressDialog dialog;
    private Settings settings;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.awesomeshare_register);
        getActionBar().setCustomView(getCustomView());
        getIntent().getIntExtra("command", 0);
        initComponent();
    }
    
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuSetting.settingCancelDone(getResources(), menu);
		// ID_DONE is the item that onOptionsItemSelected treats as register; ID_CANCEL cancels.
		menu.findItem(MenuSetting.ID_DONE).setTitle(R.string.register);		
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case MenuSetting.ID_CANCEL:
			finish();
			break;
		case MenuSetting.ID_DONE:
            // Registration runs off the UI thread because HttpUtils.sendData blocks until the
            // server answers or the 60-second timeouts expire. Message 0 is posted first, so the
            // progress dialog is queued before any result message.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(0);
                    register();
                }
            });
            thread.start();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public View getCustomView() {
		customView = getLayoutInflater().inflate(R.layout.custom_actionbar_common, null);
		titleView = (TextView)customView.findViewById(R.id.title);
		titleView.setText(R.string.register_awesomeshare);
		return customView;
	}
	
	/**
	 * Loads the country table. If the asset is missing or does not parse as a plist dictionary,
	 * the activity finishes before any view is wired, so the country button never gets its
	 * listener.
	 */
	private void initComponent() {
		settings = Settings.getInstance(getApplicationContext());
		InputStream fis;
		try {
			fis = getAssets().open("countrycode.plist");
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return ;
		}
		dic = null;
		try {
			dic = (NSDictionary)XMLPropertyListParser.parse(fis);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return ;
		}
		btn_nations = (LinearLayout)findViewById(R.id.layout_register_nations);
		text_name = (EditText)findViewById(R.id.edit_register_name);
		text_phone = (EditText)findViewById(R.id.edit_register_phone);
		text_confirm = (EditText)findViewById(R.id.edit_register_confirm);
		
		btn_nations.setOnClickListener(btnOnClickListener);
	}
		
	private void createDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(getResources().getString(R.string.awesomeshare_nations_code));	
		List<String> itemList = new ArrayList<String>();
		// Each row reads "+code name"; for example, key Canada with code 1 gives "+1 Canada".
		for(String key : dic.allKeys())
			itemList.add("+" + dic.get(key).toString() + " " + key);
		String[] items = new String[itemList.size()];
		itemList.toArray(items);
		// Preselects the row of the current country_key, or row 0 when findKey finds no match.
		adb.setSingleChoiceItems(items, findKey(country_key), dialogListener);
		adb.show();
	}
	
	/**
	 * Returns the position of the first key that contains key as a substring, or 0 when none does.
	 */
	public int findKey(String key) {
		int count = 0;
		for(String _key : dic.allKeys()) {
			if(_key.contains(key))
				return count;
			count++;
		}
		return 0;	
	}
	
	private void register() {
		String phoneNum = text_phone.getText().toString();
		String _phoneNum = text_confirm.getText().toString();
		// Both phone fields must match and be non-empty. A failure posts message 2 with the
		// reason, which shows a toast and dismisses the progress dialog raised by message 0.
		if(phoneNum.equals(_phoneNum) == false || phoneNum.length() == 0) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = new String(getResources().getString(R.string.awesomeshare_confirm_ph));
			mHandler.sendMessage(msg);
			return ;
		}
		
		String name = text_name.getText().toString();
		if(name.length() == 0) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = new String(getResources().getString(R.string.awesomeshare_enter_name));
			mHandler.sendMessage(msg);
			return ;						
		}
		
		// One leading zero is dropped before the country code is put in front. For example,
		// "0101234" with code 1 is sent as "1101234". The length check above guarantees charAt(0)
		// exists.
		if(phoneNum.charAt(0) == '0')
			phoneNum = phoneNum.subSequence(1, phoneNum.length()).toString();
			
		TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		// Request payload, separate from the country-table field of the same name.
		NSDictionary dic = new NSDictionary();
		dic.put("phonenumber", new StringBuilder(String.valueOf(country_code)).append(phoneNum).toString());
		// The device id and the push id each fall back to a fixed literal when unavailable, so the
		// dictionary never holds null for them.
		dic.put("deviceid", (mgr.getDeviceId() != null) ? mgr.getDeviceId() : "KINDLE");
		dic.put("name", name);
		dic.put("country_code", String.valueOf(country_code));
		dic.put("apid", (PushManager.shared().getAPID() != null) ? PushManager.shared().getAPID() : "KINDLE");
		dic.put("product_key", "YOUR_PRODUCT_KEY");
		Log.d("touch", dic.toXMLPropertyList());
		
		HttpUtils utils = new HttpUtils();
		utils.setAwesomeResultListener(this);
		// The command the screen was started with: 0 (plain registration) just finishes in
		// onAwesomeResult, a share command goes on to AwesomeShare.
		utils.sendData(getIntent().getIntExtra("command", AwesomeShare.COMMAND_LOGIN), dic, AwesomeShareURL.AWESOME_URL_REGISTER);
	}
	
	@Override
	public void onAwesomeResult(int command, int resultcode, int responseCode, String responseStr) {
		Log.d("touch", "command : " + command + " resultCode " + resultcode + " responseCode " + responseCode + " responseStr " + responseStr);
        // The progress dialog is dismissed first on every outcome. Messages 2 and 3 then add the
        // feedback.
        mHandler.sendEmptyMessage(1);
		// Success needs both a completed exchange and a zero error code from the server's header.
		if(resultcode == HttpUtils.RESULT_SUCCESS && responseCode == 0) {
			settings.setAwesomeShareActive(true);
			settings.setCountryCode(country_code);
			// Every leading zero is stripped but a lone "0" is kept. For example, "0101234"
			// becomes "101234", stored as "1101234" with code 1.
			String phone = text_phone.getText().toString().replaceFirst("^0+(?!$)", "");
			String pNumber = new StringBuilder(String.valueOf(country_code)).append(phone).toString();
			settings.setPhoneNumber(pNumber);
			// command that is currently executing status is zero, after registering account, we just finish. 
			if(command == AwesomeShare.COMMAND_LOGIN) {
				finish();
			} else {
				// The command, note id, task id and event bundle from the launching intent are
				// passed on so AwesomeShare can carry out the pending share.
				Intent intent = new Intent(this, AwesomeShare.class);
				intent.putExtra("command", command);
				intent.putExtra("noteid", getIntent().getIntExtra("noteid", -1));
				intent.putExtra("taskid", getIntent().getStringExtra("id"));
				intent.putExtra("event_bundle", getIntent().getBundleExtra("event_bundle"));
				startActivityForResult(intent, 54321);
				finish();			
			}
		} else if(responseCode == 403) { // This phone number is already registered in another device.
			mHandler.sendEmptyMessage(3);
		} else {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = new String("Error : " + responseStr);
			mHandler.sendMessage(msg);
		}
	}

    /**
     * Created while the activity is constructed on the main thread, so each message below is
     * handled there even when posted from the registration thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dialog = ProgressDialog.show(AwesomeShareRegister.this, 
                        getResources().getString(R.string.awesomeshare_connect), "", true);
            } else if (msg.what == 1) {
                dialog.dismiss();
            } else if (msg.what == 2) {
            	makeToast(msg.obj.toString());
            	dialog.dismiss();
            } else if (msg.what == 3) {
            	AlertDialog.Builder builder = new AlertDialog.Builder(AwesomeShareRegister.this);
                builder.setTitle("Notification");
                builder.setMessage("This phone number is resigtered in another device. Resistration is not for"
                        + "synchronization between iphone and ipad.\n" + "It's"
                        + "for sharing events, todos and notes between friends."
                        + "And you can register ONLY one device.\n\n" + " If you want to re-register, remove your account in settings and re-register with the new device.");
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    };
    
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v == btn_nations)
				createDialog();
		}
	};

	/**
	 * Stores the picked country. The key comes from the same allKeys() order as the list rows, and
	 * the code has its spaces removed before being parsed as an integer, so "1 268" gives 1268.
	 * The nations button label then shows "+code name".
	 */
	public DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
  			TextView tv = (TextView)btn_nations.findViewById(R.id.text_nations_code);
  			String key = dic.allKeys()[which];
  			country_key = key;
  			country_code = Integer.valueOf(dic.get(key).toString().replace(" ", ""));
  			tv.setText("+" + dic.get(key).toString() + " "+ key);
  			dialog.dismiss();
		}
    };
}
