/*
 * Lists every known holiday calendar as a row. A row counts as downloaded when its file exists in
 * the app's files directory. Each row's first button either deletes the existing file after a
 * confirmation or downloads it. Its second button, enabled only for downloaded rows, opens
 * HolidayEditActivity. A download goes from startDownload to handler message 0, which shows a
 * progress dialog and runs the DownloadFile AsyncTask. The task writes the file and sends message
 * 1 with "done" or "". That message recolors the row and re-reads and rewrites the file. The
 * fields selectedView and _fileName carry the clicked row and name across these steps, so only one
 * download at a time is tracked.
 */
package com.ralvotra.awesomecalendar.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Calendar.Holiday;
import com.ralvotra.awesomecalendar.Calendar.HolidayCalendar;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HolidaySettingActivity extends BaseActivity {

    private Menu myMenu;
    /**
     * The download or delete button last clicked. The handler and the delete dialog reach the row
     * through its parent, and the field is cleared after a successful download.
     */
    private ImageView selectedView = null;
    /**
     * Title colors for rows without a file (defaultColor) and with one (downloadedColor), set from
     * the resources in initComponent.
     */
    private int defaultColor, downloadedColor;

    private ProgressDialog mProgressDialog;
    private LinearLayout layout;
    private LayoutInflater inflater;
    private View customView;
    private DownloadFile downloadFile;
    /**
     * The display name of the calendar being downloaded. It is the key for the URL in holidayItems
     * and the name of the Holiday that is re-read afterwards.
     */
    private String _fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_holiday);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getActionBar().setCustomView(getCustomView());
        initComponent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The rows are cleared and rebuilt on each resume, so file state is checked again after
        // returning from the edit screen, which deletes the file if it cannot be read.
        layout.removeAllViews();
        addHolidayItems();
    }

    private void initComponent() {
        downloadedColor = getResources().getColor(R.color.holiday);
        defaultColor = getResources().getColor(R.color.holiday_download);

        settings = Settings.getInstance(getApplicationContext());

        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) findViewById(R.id.layout_setting_holiday);

        // The name-to-URL map is filled only when it is empty, pairing holidays[i] with url[i] by
        // index.
        if (HolidayCalendar.holidayItems.size() == 0) {
            for (int i = 0; i < HolidayCalendar.holidays.length; i++)
                HolidayCalendar.holidayItems.put(HolidayCalendar.holidays[i],
                        HolidayCalendar.url[i]);
        }
    }

    private void addHolidayItems() {

        for (String name : HolidayCalendar.holidays) {
            RelativeLayout item = (RelativeLayout) inflater.inflate(
                    R.layout.list_holiday_item, null);

            ImageView btn_1 = (ImageView) item.findViewById(R.id.holiday_btn_1);
            ImageView btn_2 = (ImageView) item.findViewById(R.id.holiday_btn_2);
            // Each tag holds the action ("1" or "2") and the calendar name, joined by "/". The
            // click listener splits on "/", so only the text before any further slash in a name
            // reaches split[1].
            btn_1.setTag("1/" + name);
            btn_2.setTag("2/" + name);
            btn_1.setOnClickListener(btnClickListener);
            btn_2.setOnClickListener(btnClickListener);
            // The edit button starts disabled and is enabled below only when the file already
            // exists.
            btn_2.setClickable(false);

            TextView title = (TextView) item.findViewById(R.id.holiday_text);

            if (checkFile(name)) {
                title.setTextColor(downloadedColor);
                btn_1.setBackgroundResource(R.drawable.delete_button_dark_gray);
                btn_2.setClickable(true);

            } else {
                btn_2.setVisibility(View.INVISIBLE);
                title.setTextColor(defaultColor);
            }

            title.setText(name);

            layout.addView(item);
        }
    }

    /**
     * Builds the same spaces-removed "_holidays.ics" path as startDownload and
     * HolidayEditActivity.
     */
    private boolean checkFile(String _fileName) {
        String fileName = getFilesDir() + "/"
                + _fileName.replace(" ", "") + "_holidays.ics";
        File f = new File(fileName);
        return f.exists();
    }

    private View getCustomView() {
        customView = getLayoutInflater().inflate(
                R.layout.custom_actionbar_common, null);
        ((TextView) customView.findViewById(R.id.title))
                .setText(R.string.holidays);
        return customView;
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String[] split = v.getTag().toString().split("/");

            if (split[0].equals("1")) {
                selectedView = (ImageView) v;
                startDownload(split[1]);
            } else if (split[0].equals("2")) {

                Intent intent = new Intent(HolidaySettingActivity.this,
                        HolidayEditActivity.class);
                intent.putExtra("name", split[1]);
                startActivity(intent);
            }

        }
    };

    /**
     * Despite its name, this deletes the file after confirmation when it exists. Otherwise it
     * starts a download, but only when the device is online.
     */
    private void startDownload(String _fileName) {
        this._fileName = _fileName;
        String fileName = getFilesDir() + "/"
                + _fileName.replace(" ", "") + "_holidays.ics";

        final File f = new File(fileName);

        if (f.exists()) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this)
                    .setMessage(R.string.delete)
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                }
                            })
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                    // The row is reset to not downloaded only if the file was
                                    // actually deleted.
                                    if (f.delete()) {

                                        RelativeLayout layout = (RelativeLayout) selectedView
                                                .getParent();

                                        ((TextView) layout
                                                .findViewById(R.id.holiday_text))
                                                .setTextColor(defaultColor);
                                        ((ImageView) layout
                                                .findViewById(R.id.holiday_btn_1))
                                                .setBackgroundResource(R.drawable.download_button_dark_gray);
                                        ((ImageView) layout
                                                .findViewById(R.id.holiday_btn_2))
                                                .setVisibility(View.INVISIBLE);
                                        ((ImageView) layout
                                                .findViewById(R.id.holiday_btn_2))
                                                .setClickable(false);
                                    }

                                }
                            });

            builder1.create().show();
        } else {

            if (!Common.isOnline(getApplicationContext())) {
                Toast.makeText(HolidaySettingActivity.this,
                        "Check yout network.", Toast.LENGTH_SHORT).show();
                return;
            }

            // Message 0 carries the full target path. The handler looks up the URL through the
            // _fileName field stored above.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = fileName;
            mHandler.sendMessage(msg);
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message 0 starts a download and message 1 reports its result; both run on the main
            // thread.
            if (msg.what == 0) {
                final String fileName = msg.obj.toString();

                mProgressDialog = new ProgressDialog(
                        HolidaySettingActivity.this);
                mProgressDialog.setMessage("Downloading...");
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setCancelable(false);
                // The maximum of 100 matches the final value that DownloadFile publishes.
                mProgressDialog.setMax(100);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                mProgressDialog.show();

                downloadFile = new DownloadFile();
                // The AsyncTask gets the source URL as parameter 0 and the local path as parameter
                // 1.
                downloadFile.execute(HolidayCalendar.holidayItems
                        .get(_fileName), fileName);

            } else if (msg.what == 1) {

                String result = msg.obj.toString();
                // msg.obj is "done" when the download succeeded and "" after any exception.
                if (result != null && !result.isEmpty()) {
                    // to change color when download done
                    RelativeLayout layout = (RelativeLayout) selectedView
                            .getParent();

                    ((TextView) layout.findViewById(R.id.holiday_text))
                            .setTextColor(downloadedColor);
                    ((ImageView) layout.findViewById(R.id.holiday_btn_1))
                            .setBackgroundResource(R.drawable.delete_button_dark_gray);
                    ((ImageView) layout.findViewById(R.id.holiday_btn_2))
                            .setClickable(true);
                    ((ImageView) layout.findViewById(R.id.holiday_btn_2))
                            .setVisibility(View.VISIBLE);
                    // On failure selectedView keeps pointing at the button, but a new click
                    // replaces it anyway.
                    selectedView = null;
                } else {

                    makeToast("Failed to download... Please try later...");

                    RelativeLayout layout = (RelativeLayout) selectedView
                            .getParent();

                    ((TextView) layout.findViewById(R.id.holiday_text))
                            .setTextColor(defaultColor);
                    ((ImageView) layout.findViewById(R.id.holiday_btn_1))
                            .setBackgroundResource(R.drawable.download_button_dark_gray);
                    ((ImageView) layout.findViewById(R.id.holiday_btn_2))
                            .setClickable(false);
                    ((ImageView) layout.findViewById(R.id.holiday_btn_2))
                            .setVisibility(View.INVISIBLE);
                }

                // Rewritten only when the file reads, so a failed download creates no file. The
                // Holiday is named with spaces removed before reading and rewriting the file.
                Holiday holiday = new Holiday(_fileName.replace(" ", ""));
                if (holiday.readFile(getApplicationContext()))
                    holiday.writeFile(getApplicationContext());

                // Closing the dialog here means it stays open until message 1 has been handled,
                // whether the download succeeded or failed.
                mProgressDialog.dismiss();
            }
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        myMenu = menu;

        MenuSetting.settingDone(this.getResources(), myMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item sends the UPDATE_VIEW broadcast and closes the screen, whatever its id.
        sendBroadcast(new Intent("UPDATE_VIEW"));
        finish();

        return true;
    }

    /**
     * The result reaches the UI through handler message 1 sent from doInBackground, not through
     * onPostExecute, which adds nothing to the default behavior.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... sUrl) {

            try {
                URL url = new URL(sUrl[0]);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.connect();

                InputStream input = connection.getInputStream();
                FileOutputStream output = new FileOutputStream(sUrl[1]);
                byte data[] = new byte[1024];

                int count;
                int value = 0;
                while ((count = input.read(data)) != -1) {
                    // Progress does not come from the content length. Each read adds 7: 7, 14 and
                    // so on up to 91. Then 98 is capped to 93, and it stays at 93 until the stream
                    // ends and 100 is published. A read may return fewer than 1024 bytes.
                    value += 7;
                    if (value > 97)
                        value = 93;
                    publishProgress(value);
                    output.write(data, 0, count);
                }

                publishProgress(100);

                output.flush();
                output.close();
                input.close();

                // Sending through the handler moves the result from this background thread onto
                // the main thread.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "done";
                mHandler.sendMessage(msg);

                return "done";
            } catch (Exception e) {

                // Any exception reports an empty result, which the handler treats as failure. A
                // file begun before the failure is removed, so the list shows as not downloaded.
                new File(sUrl[1]).delete();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = "";
                mHandler.sendMessage(msg);

            }

            // Reached only after the exception path; the returned value is not used.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Progress updates arrive on the main thread, where the dialog was created.
            if (mProgressDialog != null) {
                mProgressDialog.setProgress(progress[0]);
            }
        }
    }

}
