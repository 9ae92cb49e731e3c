package com.ralvotra.awesomecalendar.BaseActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.ralvotra.awesomecalendar.AwesomeShare.AwesomeResultListener;
import com.ralvotra.awesomecalendar.AwesomeShare.AwesomeShare;
import com.ralvotra.awesomecalendar.AwesomeShare.AwesomeShareRegister;
import com.ralvotra.awesomecalendar.AwesomeShare.AwesomeShareURL;
import com.ralvotra.awesomecalendar.AwesomeShare.HttpUtils;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.AsyncQueryService;
import com.ralvotra.awesomecalendar.EventComponent.ListDialogItems;
import com.ralvotra.awesomecalendar.Note.NoteManagement;
import com.ralvotra.awesomecalendar.PurchaseActivity;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Setting.BadgeSettingActivity;
import com.ralvotra.awesomecalendar.Setting.ColorSettingActivity;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Setting.DefaultAlertSettingActivity;
import com.ralvotra.awesomecalendar.Setting.DefaultCalendarSettingActivity;
import com.ralvotra.awesomecalendar.Setting.HolidaySettingActivity;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Setting.PasscodeSettingActivity;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.Setting.VisibleCalendarSettingActivity;
import com.ralvotra.awesomecalendar.Setting.WeekStartSettingActivity;
import com.ralvotra.awesomecalendar.ToDo.TaskManagement;
import com.ralvotra.awesomecalendar.ToDo.TaskSummaryActivity;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.XMLPropertyListParser;
import com.elrenor.taskhelper.TaskHelper;
import com.elrenor.taskhelper.TaskItemClickListener;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaseActivity extends BaseLockActivity implements
		AwesomeResultListener {

	/**
	 * Request code used when opening the share registration screen for a result; onActivityResult
	 * has no branch for it, so only the task helper sees that result.
	 */
	private final static int REQUEST_AWESOMESHARE = 300;
	protected Menu menu = null;
	/**
	 * Request code for the theme color picker; onActivityResult reads the returned "color" extra
	 * under this code and repaints the action bar.
	 */
	public static final int REQUEST_THEME_COLOR = 301;
	/**
	 * Static, so one AsyncQueryService is shared by every instance of this class and its
	 * subclasses, created lazily by getAsyncQueryService.
	 */
	protected static AsyncQueryService mService;
	protected String accountName;
	private ProgressDialog mDialog;
	protected AwesomePreference pref;
	protected Settings settings;
	/**
	 * Created in init, registered for "UPDATE_VIEW" in onResume and unregistered in onDestroy.
	 */
	protected BroadcastReceiver updateReceiver;
	/**
	 * Assigned by subclasses; while it is null, checkShareItem and handler code 3 leave it alone.
	 */
	protected Button btn_notification;
	protected TaskHelper mTaskHelper;
	protected TaskManagement mTaskManagement = null;
	protected NoteManagement noteManagement = null;

	/**
	 * Keys of shared items received since this instance was created, one list per kind, without
	 * duplicates; after every update check the full lists are sent back to the server.
	 */
	private List<String> eventList = new ArrayList<String>();
	private List<String> noteList = new ArrayList<String>();
	private List<String> todoList = new ArrayList<String>();

	/**
	 * Keeps updateReceiver from being registered twice, since onResume runs on every return to the
	 * screen and is also called directly from the menu toggles.
	 */
	private boolean isRegistered = false;

	/**
	 * Built with the no-argument constructor, so it handles messages on the thread that created
	 * the activity. Codes: 0 shows a progress dialog, 1 reports a deleted share account, 2 reports
	 * an error, 3 re-checks whether the notification button should show.
	 */
	Handler baseHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mDialog = ProgressDialog
						.show(BaseActivity.this, "Please Wait..",
								"Connect to server...");
				mDialog.show();
			} else if (msg.what == 1) {
				// For code 1, obj holds the account-deleted text set in onAwesomeResult.
				makeToast(msg.obj.toString());
				if (mDialog != null) {
					mDialog.dismiss();
				}

				// Unchecks the share menu item so it matches the deleted account; this reads the
				// menu field, which subclasses assign.
				BaseActivity.this.menu.findItem(MenuSetting.ID_SETTING_AWESOMESHARE)
						.setChecked(false);

			} else if (msg.what == 2) {
				makeToast(msg.obj.toString() + "\n Please Try Later...");
				if (mDialog != null) {
					mDialog.dismiss();
				}
			} else if (msg.what == 3) {

				// The button is only ever made visible here, when any of the three stored
				// dictionaries has at least one entry. If all three are empty or fail to parse, it
				// keeps the INVISIBLE state set by checkShareItem.
				if (btn_notification != null) {

					String eventStr = settings.getReceivedEventList();

					if (eventStr != null && !eventStr.isEmpty()) {

						try {

							// A parse failure falls into the empty catch and leaves the button as
							// it is; the other two lists are still checked.
							NSDictionary dicEvent = (NSDictionary) XMLPropertyListParser
									.parse(new ByteArrayInputStream(eventStr
											.getBytes("UTF-8")));

							if (dicEvent.count() > 0) {
								btn_notification.setVisibility(View.VISIBLE);
							}

						} catch (Exception e) {
						}
					}

					String noteStr = settings.getReceivedNoteList();

					if (noteStr != null && !noteStr.isEmpty()) {

						try {

							NSDictionary dicNote = (NSDictionary) XMLPropertyListParser
									.parse(new ByteArrayInputStream(noteStr
											.getBytes("UTF-8")));

							if (dicNote.count() > 0) {
								btn_notification.setVisibility(View.VISIBLE);
							}

						} catch (Exception e) {
						}
					}

					String todoStr = settings.getReceivedTodoList();

					if (todoStr != null && !todoStr.isEmpty()) {

						try {

							NSDictionary dicTodo = (NSDictionary) XMLPropertyListParser
									.parse(new ByteArrayInputStream(todoStr
											.getBytes("UTF-8")));

							if (dicTodo.count() > 0) {
								btn_notification.setVisibility(View.VISIBLE);
							}

						} catch (Exception e) {
						}
					}

				}

			}
		}
	};

	/**
	 * Opens the purchase screen with the BUY extra set to true.
	 */
	protected void purchase() {
		Intent intent = new Intent(this, PurchaseActivity.class);

		intent.putExtra("BUY", true);

		startActivity(intent);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When restored with EditEvent true, the window gets no title bar and the whole action bar
		// block, including loading settings, is skipped.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("EditEvent")
				&& savedInstanceState.getBoolean("EditEvent", false)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {

			settings = Settings.getInstance(getApplicationContext());

			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowCustomEnabled(true);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(settings.getThemeColor()));

			// Force the overflow menu even on devices with a hardware menu key
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				// getDeclaredField throws NoSuchFieldException rather than returning null when the
				// field is absent, so the catch below is what covers that case.
				Field menuKeyField = ViewConfiguration.class
						.getDeclaredField("sHasPermanentMenuKey");
				if (menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs in both branches, after the optional window feature request.
		init();
	}

	/**
	 * Synchronized so two callers cannot both see null and each build a service. The first
	 * activity to call it becomes the context of the shared instance.
	 */
	public synchronized AsyncQueryService getAsyncQueryService() {
		if (mService == null) {
			mService = new AsyncQueryService(this);
		}
		return mService;
	}

	/**
	 * Sets up shared helpers in a fixed order: locale, TaskHelper with its click listener,
	 * TaskManagement, NoteManagement, preferences, dialog resources, then the update receiver.
	 */
	public void init() {

		Common.setLocale(getResources().getConfiguration().locale);

		mTaskHelper = TaskHelper.getInst(this, new TaskItemClickListener() {

			@Override
			public void onTaskItemClicked(String taskId) {
				// A non-null task id opens its summary screen. BaseLockActivity.needsLock is
				// cleared before starting it, as the menu toggles also do before their direct
				// onResume calls.
				if (taskId != null) {

					Intent intent = new Intent(getApplicationContext(),
							TaskSummaryActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", taskId);

					BaseLockActivity.needsLock = false;
					startActivity(intent);

				}
			}
		});

		// Only the first init on an instance fetches TaskManagement and registers all task alarms.
		if (mTaskManagement == null) {
			mTaskManagement = TaskManagement.getInstance(this);
			mTaskManagement.registerAllAlaram();
		}

		// getInstance can return null here; in that case a new NoteManagement is built on the
		// application context.
		noteManagement = NoteManagement.getInstance();

		if (noteManagement == null) {
			noteManagement = new NoteManagement(getApplicationContext());
		}

		pref = AwesomePreference.getInstance(getApplicationContext());
		accountName = pref.getStringPreference("accountName");

		// Resources are handed to ListDialogItems only once, from the application context.
		if (ListDialogItems.getResources() == null) {
			ListDialogItems.setResources(getApplicationContext().getResources());
		}

		// On an UPDATE_VIEW broadcast, widgets are refreshed first and then the screen's
		// updateView runs.
		updateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Common.refershWidget(BaseActivity.this);
				updateView();

			}
		};
	}

	/**
	 * Hook for subclasses to redraw their content; empty in the base class.
	 */
	public void updateView() {

	}

	public void onPause() {
		super.onPause();

		// mTaskHelper is assigned in init, which onCreate runs in both branches.
		mTaskHelper.onPause();
	}

	/**
	 * Plain pass-through to the framework; it adds no behavior.
	 */
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	public void onResume() {

		super.onResume();

		// Runs on every resume, so an upload of pending tasks is attempted each time the screen
		// returns, including after the direct onResume calls in onOptionsItemSelected.
		if (mTaskHelper != null) {
			mTaskHelper.onResume();
			// after the task library has picked its account
			mTaskManagement.uploadExitTask(mTaskHelper);
		}

		// Registers at most once per instance, tracked by isRegistered.
		if (updateReceiver != null && !isRegistered) {
			registerReceiver(updateReceiver, new IntentFilter("UPDATE_VIEW"));
			isRegistered = true;
		}

	}

	/**
	 * Runs only when sharing is enabled in Configs, the device is online and a notification button
	 * exists. The button is hidden first; handler code 3 may show it again once the check
	 * completes.
	 */
	protected void checkShareItem() {

		if (Configs.awesomeshare) {
			if (Common.isOnline(getApplicationContext()) && btn_notification != null) {

				this.btn_notification.setVisibility(View.INVISIBLE);
				
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						NSDictionary dic = new NSDictionary();
						dic.put("phonenumber", settings.getPhoneNumber());

						// A null device id is replaced by a fixed fallback string so the request
						// always carries a deviceid.
						String deviceId = mgr.getDeviceId() != null ? mgr.getDeviceId() : "KINDLE";
						dic.put("deviceid", deviceId);

						long lastTime = pref
								.getLongPreference("CHECK_UPDATE_TIME");

						Calendar cal = Calendar.getInstance();

						// fromdate is the stored time of the last successful check. When none is
						// stored (0 or less), the current time is used, so the first check starts
						// from now.
						if (lastTime > 0) {
							cal.setTimeInMillis(lastTime);
							dic.put("fromdate", cal.getTime());

						} else {
							cal.setTimeInMillis(System.currentTimeMillis());
							dic.put("fromdate", cal.getTime());
						}

						// The result arrives in onAwesomeResult as COMMAND_CHECK_UPDATE, which
						// sends its UI work through baseHandler instead of touching views
						// directly.
						HttpUtils util = new HttpUtils();
						util.setAwesomeResultListener(BaseActivity.this);

						util.sendData(AwesomeShare.COMMAND_CHECK_UPDATE, dic,
								"https://calendar-backend.example/checkupdate");
					}
				});

				th.start();

			}
		}
	}

	/**
	 * Unregisters only if onResume registered the receiver.
	 */
	public void onDestroy() {
		super.onDestroy();

		mTaskHelper.onDestroy();

		if (updateReceiver != null && isRegistered)
			unregisterReceiver(updateReceiver);

	}
	
	/**
	 * Every handled item returns false, so the event is reported as not consumed. Ids not listed
	 * here go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Does nothing in the base class.
        case MenuSetting.ID_TODAY:
            return false;
        case MenuSetting.ID_SETTING_VISIBLE_CALENDAR:
            Intent intent = new Intent(BaseActivity.this,
                    VisibleCalendarSettingActivity.class);
            startActivity(intent);
            
            return false;
        case MenuSetting.ID_SETTING_HOLIDAYS:
            Intent i = new Intent(BaseActivity.this,
                    HolidaySettingActivity.class);
            startActivity(i);
            return false;
        case MenuSetting.ID_SETTING_DEFAULT_CALENADR:
            Intent i2 = new Intent(BaseActivity.this,
                    DefaultCalendarSettingActivity.class);
            startActivity(i2);
            return false;
        case MenuSetting.ID_SETTING_DEFAULT_ALERT:
            Intent i3 = new Intent(BaseActivity.this,
                    DefaultAlertSettingActivity.class);
            startActivity(i3);
            return false;
        case MenuSetting.ID_SETTING_WEEKSTART:
            Intent i4 = new Intent(BaseActivity.this,
                    WeekStartSettingActivity.class);
            startActivity(i4);
            return false;
        case MenuSetting.ID_SETTING_BADGE:
            Intent i5 = new Intent(BaseActivity.this,
                    BadgeSettingActivity.class);
            startActivity(i5);
            return false;
        // Passes the current theme color as "default" and waits for REQUEST_THEME_COLOR in
        // onActivityResult.
        case MenuSetting.ID_SETTING_THEMECOLOR:
            Intent colorIntent = new Intent(BaseActivity.this,
                    ColorSettingActivity.class);
            colorIntent.putExtra("default", settings.getThemeColor());
            startActivityForResult(colorIntent, REQUEST_THEME_COLOR);
            return false;
        // Opens one of two store listings, chosen by a Configs flag; only the first path adds
        // FLAG_ACTIVITY_NEW_TASK.
        case MenuSetting.ID_SETTING_RATEAPP:
        	if (Configs.isAmazon){
        		Intent goToAppstore = new Intent(
        				Intent.ACTION_VIEW,
        				Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.ralvotra.awesomecalendar"));
        		goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		startActivity(goToAppstore);	        		
        	}else{
        		Uri uri = Uri.parse("market://details?id=com.ralvotra.awesomecalendar");
        		Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        		goToMarket.setData(uri);
        		startActivity(goToMarket);	        		
        	}            
            return false;
        case MenuSetting.ID_SETTING_SUGGESTIONS:
            Uri uri_suggestion = Uri
                    .parse("http://support.example/forums/212485");
            Intent intent1 = new Intent(Intent.ACTION_VIEW,
                    uri_suggestion);
            startActivity(intent1); 
            return false;
        case MenuSetting.ID_SETTING_HELPDESK:
            Uri uri_help = Uri
            .parse("http://support.example/knowledgebase/topics/36981");
            Intent intent2 = new Intent(Intent.ACTION_VIEW,
                    uri_help);
            startActivity(intent2);
            return false;
        // Checked: turns the passcode lock off and unchecks the item. Unchecked: opens
        // PasscodeSettingActivity with SETTING true and leaves the check state alone.
        case MenuSetting.ID_SETTING_PASSCODE: {

            if (item.isChecked()) {
                settings.setPassCodeLock(false);
                item.setChecked(false);

            } else {
                Intent intent5 = new Intent(
                        BaseActivity.this,
                        PasscodeSettingActivity.class);
                intent5.putExtra("SETTING", true);
                startActivity(intent5);

            }

            return false;
        }

        // Checked: asks for confirmation, and on yes sends a delete-account request. Its success
        // comes back as handler code 1, which unchecks this item. Unchecked: opens registration
        // for a result.
        case MenuSetting.ID_SETTING_AWESOMESHARE:

            if (item.isChecked()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.delete)
                        .setNegativeButton(
                                R.string.no,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                    }
                                })
                        .setPositiveButton(
                                R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        // The request runs on its own thread; the "no" button does
                                        // nothing.
                                        Thread th = new Thread(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                                        NSDictionary dic = new NSDictionary();
                                                        dic.put(
                                                                "phonenumber",
                                                                settings.getPhoneNumber());

                                                        String deviceId = mgr.getDeviceId() != null ? mgr.getDeviceId() : "KINDLE";
                                                        dic.put("deviceid", deviceId);

                                                        HttpUtils util = new HttpUtils();
                                                        util.setAwesomeResultListener(BaseActivity.this);
                                                        util.sendData(AwesomeShare.COMMAND_DELETE_ACCOUNT, dic,
                                                                "https://calendar-backend.example/deleteaccount");
                                                    }
                                                });

                                        th.start();

                                    }
                                });

                builder.create().show();

            } else {
                Intent intent5 = new Intent(
                        BaseActivity.this,
                        AwesomeShareRegister.class);
                this.startActivityForResult(intent5,
                        REQUEST_AWESOMESHARE);
            }
            return false;

        // Flips both the check mark and the fade-out setting, then broadcasts UPDATE_VIEW so every
        // registered screen redraws. It then clears needsLock and calls onResume directly to rerun
        // the resume work.
        case MenuSetting.ID_SETTING_FADEOUT_PASTEVENT:

            if (item.isChecked()) {
                item.setChecked(false);
                Settings.setFadeoutPastEvent(false);
            } else {
                item.setChecked(true);
                Settings.setFadeoutPastEvent(true);

            }

            sendBroadcast(new Intent("UPDATE_VIEW"));

            needsLock = false;
            onResume();
            return false;
        case MenuSetting.ID_SETTING_NOTIFICATION:

            if (item.isChecked()) {
                item.setChecked(false);
                Settings.setNotiEnable(false);
            } else {
                item.setChecked(true);
                Settings.setNotiEnable(true);
            }
            return false;

        case MenuSetting.ID_SETTING_COMPLETETASK:
            if (item.isChecked()) {
                item.setChecked(false);
                Settings.setInvisibleCompletedTodo(true);
            } else {
                item.setChecked(true);
                Settings.setInvisibleCompletedTodo(false);
            }

            sendBroadcast(new Intent("UPDATE_VIEW"));

            needsLock = false;
            onResume();

            return false;
            
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * Short toast on this activity; called from baseHandler for codes 1 and 2.
	 */
	public void makeToast(String msg) {
		Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When the task library's authorization, play-services or account-picker request returns
		// OK, pending tasks are uploaded before the helper itself sees the result.
		if ((TaskHelper.REQUEST_AUTHORIZATION == requestCode
				|| TaskHelper.REQUEST_GOOGLE_PLAY_SERVICES == requestCode || TaskHelper.REQUEST_ACCOUNT_PICKER == requestCode)
				&& resultCode == RESULT_OK) {
			
		    Log.e("LIST_UPLOAD", "upload list");
			
			mTaskManagement.uploadExitTask(mTaskHelper);
		}

		super.onActivityResult(requestCode, resultCode, data);

		// The task helper gets every result, whatever its request code.
		mTaskHelper.onActivityResult(requestCode, resultCode, data);

        // A successful result for request 1001 sets the IS_PRO preference and reinitializes
        // Settings.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            pref.setBooleanPreference("IS_PRO", true);
            Settings.init();
          }

		switch (requestCode) {

		case REQUEST_THEME_COLOR:
			
		      // getIntExtra defaults to 0, so 0 is treated as no selection. A returned value of 0
		      // is never saved.
		      if (resultCode == RESULT_OK && data != null) {
		            
		            final int color =  data.getIntExtra("color", 0); 
		            
		            if (color != 0) {
		                
		                Settings.setThemeColor(color);
		                
		                // On API 16 and up, the new background is applied and the bar shown at
		                // once. Older versions defer the change with a Handler post and hide then
		                // show the bar after setting it.
		                if (Build.VERSION.SDK_INT >= 16) {
		                    getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		                    getActionBar().show();
		                } else {
		                    new Handler().post(new Runnable() {
		                        public void run() {
		                            getActionBar().setBackgroundDrawable(new ColorDrawable(color));
		                            getActionBar().hide();
		                            getActionBar().show();
		                        }
		                    });
		                }
		            }
		        }		

			break;

		default:
			break;
		}
	}

	/**
	 * Asks the VM to run garbage collection after the framework's own low-memory handling.
	 */
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	/**
	 * Success needs both RESULT_SUCCESS and responseCode 0; anything else becomes handler code 2
	 * with the server text. A success for COMMAND_RECEIVED matches neither branch, so it only
	 * logs.
	 */
	@Override
	public void onAwesomeResult(int command, int resultCode, int responseCode,
			String responseStr) {

		Log.d("touch", "command : " + command + " resultCode " + resultCode
				+ " responseCode " + responseCode + " responseStr "
				+ responseStr);

		if (resultCode == HttpUtils.RESULT_SUCCESS && responseCode == 0) {
			if (command == AwesomeShare.COMMAND_DELETE_ACCOUNT) {

				this.settings.setAwesomeShareActive(false);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = getResources().getString(
						R.string.awesomeshare_delete_account);

				baseHandler.sendMessage(msg);

			}

			if (command == AwesomeShare.COMMAND_CHECK_UPDATE) {

				if (responseStr != null && !responseStr.isEmpty()) {

					// The check time is stored before parsing, so even an unreadable response
					// moves the next fromdate forward.
					pref.setLongPreference("CHECK_UPDATE_TIME",
							System.currentTimeMillis());

					NSDictionary dicResponse;

					try {
						dicResponse = (NSDictionary) XMLPropertyListParser
								.parse(new ByteArrayInputStream(responseStr
										.getBytes()));
					} catch (Exception e) {
						return;
					}

					if (dicResponse == null) {
						return;
					}

					NSArray eventArray = (NSArray) dicResponse.get("events");

					if (eventArray != null) {

						String base = settings.getReceivedEventList();
						NSDictionary dicEvent;

						try {
							dicEvent = (NSDictionary) XMLPropertyListParser
									.parse(new ByteArrayInputStream(base
											.getBytes()));

						} catch (Exception e) {

							dicEvent = new NSDictionary();
						}

						for (int i = 0; i < eventArray.count(); i++) {
							NSDictionary item = (NSDictionary) eventArray
									.objectAtIndex(i);

							if (!eventList.contains(item.get("key").toString())) {
								eventList.add(item.get("key").toString());
							}
							if (dicEvent.get(item.get("key").toString()) == null) {
								dicEvent.put(item.get("key").toString(), item);
							}
						}

						settings.setReceivedEventList(dicEvent
								.toXMLPropertyList());
					}

					NSArray noteArray = (NSArray) dicResponse.get("notes");

					if (noteArray != null) {

						String base = settings.getReceivedNoteList();
						NSDictionary dicNote;

						try {
							dicNote = (NSDictionary) XMLPropertyListParser
									.parse(new ByteArrayInputStream(base
											.getBytes()));

						} catch (Exception e) {

							dicNote = new NSDictionary();
						}

						for (int i = 0; i < noteArray.count(); i++) {
							NSDictionary item = (NSDictionary) noteArray
									.objectAtIndex(i);

							if (!noteList.contains(item.get("key").toString())) {
								noteList.add(item.get("key").toString());
							}
							if (dicNote.get(item.get("key").toString()) == null) {
								dicNote.put(item.get("key").toString(), item);
							}
						}

						settings.setReceivedNoteList(dicNote
								.toXMLPropertyList());
					}

					NSArray todoArray = (NSArray) dicResponse.get("todos");

					if (todoArray != null) {

						String base = settings.getReceivedTodoList();
						NSDictionary dicTodo;

						try {
							dicTodo = (NSDictionary) XMLPropertyListParser
									.parse(new ByteArrayInputStream(base
											.getBytes()));

						} catch (Exception e) {

							dicTodo = new NSDictionary();
						}

						for (int i = 0; i < todoArray.count(); i++) {
							NSDictionary item = (NSDictionary) todoArray
									.objectAtIndex(i);

							if (!todoList.contains(item.get("key").toString())) {
								todoList.add(item.get("key").toString());
							}
							if (dicTodo.get(item.get("key").toString()) == null) {
								dicTodo.put(item.get("key").toString(), item);
							}
						}

						settings.setReceivedTodoList(dicTodo
								.toXMLPropertyList());

					}

					// Reports every key collected so far to the server as COMMAND_RECEIVED; here
					// the device id is sent without the fallback used elsewhere.
					new Thread(new Runnable() {
						public void run() {

							TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							NSDictionary dic = new NSDictionary();
							dic.put("phonenumber", settings.getPhoneNumber());
							dic.put("deviceid", mgr.getDeviceId());

							String[] eventArr = new String[eventList.size()];

							String[] noteArr = new String[noteList.size()];
							String[] todoArr = new String[todoList.size()];

							eventList.toArray(eventArr);
							noteList.toArray(noteArr);
							todoList.toArray(todoArr);

							dic.put("events", eventArr);
							dic.put("notes", noteArr);
							dic.put("todos", todoArr);

							HttpUtils util = new HttpUtils();
							util.setAwesomeResultListener(BaseActivity.this);
							util.sendData(AwesomeShare.COMMAND_RECEIVED, dic, AwesomeShareURL.AWESOME_URL_SEND_RECEIVED);
						}
					}).start();

					// Sent right after the report thread starts, without waiting for it; code 3
					// reads only the stored dictionaries, which are already saved.
					baseHandler.sendEmptyMessage(3);

				}
			}
		} else {

			Message msg = new Message();
			msg.what = 2;
			msg.obj = "Error : " + responseStr;
			msg.arg1 = 0;

			baseHandler.sendMessage(msg);

		}

	}

	/**
	 * After the default back handling, the activity also finishes when
	 * PasscodeSettingActivity.isShowing is set.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		if (PasscodeSettingActivity.isShowing){
		    finish();
		}		
	}
}
