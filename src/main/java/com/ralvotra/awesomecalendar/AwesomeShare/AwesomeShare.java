/*
 * Lets the user pick phone contacts as recipients of a note, event or to-do, then sends the item
 * to a share server or hands it to the device's messaging app as an SMS. Contact numbers are
 * normalized into a map keyed by their country-code form, and the numbers are checked against the
 * server in batches of 250 on worker threads. Matches are flagged on the contacts and cached in
 * settings as a JSON array. Worker threads report through onAwesomeResult, which only posts
 * message codes to mHandler. On the UI thread the handler shows or dismisses the progress dialog,
 * rebuilds the list adapter, or starts the SMS step. The "command" intent extra read in onCreate
 * decides which contacts are listed, which endpoint is used, and whether the send goes to the
 * server or by SMS.
 */
package com.ralvotra.awesomecalendar.AwesomeShare;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.services.tasks.model.Task;
import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Note.NoteShareItem;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.Setting.Settings;
import com.ralvotra.awesomecalendar.Utils.Utils;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.XMLPropertyListParser;
import com.elrenor.taskhelper.MyTask;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen that is both the contact picker and the sender; AwesomeResultListener is how the HTTP
 * worker threads hand their replies back to it.
 */
public class AwesomeShare extends BaseActivity implements AwesomeResultListener {

    private View customView;
    private TextView titleView;

    private ContactAdaptor contactAdaptor;

    /**
     * Source of the device contacts; its list is read once in initComponent.
     */
    private GBContactData contactData;
    private EditText searchText;
    private boolean isShowAwesomeshare = false;

    /**
     * Every contact that has a phone number, keyed by its number with the country code prefix;
     * server replies and cached numbers are matched against these keys.
     */
    private HashMap<String, ContactTo> awesomeList = new HashMap<String, ContactTo>();
    /**
     * Raw contact list in the order searchUser walks it in batches; indexes into it are tracked by
     * cnt and totalCount.
     */
    private ArrayList<ContactTo> list;

    /**
     * Contacts are added and removed on each row tap; sendData reads the contacts' checked flags
     * instead of this list.
     */
    private List<ContactTo> selectedList = new ArrayList<ContactTo>();
    private View btn_send;

    /**
     * cnt is the number of search batches already requested, so it is 1 while the first reply is
     * handled. totalCount counts contacts consumed so far, skipped ones included; once it reaches
     * list.size(), searchUser only redisplays the list.
     */
    private int cnt = 0;
    private int totalCount = 0;
    /**
     * Numbers the server reported as users, kept across batches and written back to settings after
     * each reply.
     */
    private JSONArray jArr = new JSONArray();

    /**
     * Values of the "command" intent extra. COMMAND_LOGIN is also the default when the extra is
     * missing, and in that case onCreate calls finish(). The two SMS variants never contact the
     * share server.
     */
    public static final int COMMAND_LOGIN = 0;
    public static final int COMMAND_SEND_NOTE = 1;
    public static final int COMMAND_SEND_TODO_AWESOMESHARE = 2;
    public static final int COMMAND_SEND_TODO_SMS = 22;
    public static final int COMMAND_SEND_EVENT_AWESOMESHARE = 3;
    public static final int COMMAND_SEARCH_USER = 4;
    public static final int COMMAND_DELETE_ACCOUNT = 5;
    public static final int COMMAND_CHECK_UPDATE = 6;
    public static final int COMMAND_RECEIVED = 7;
    public static final int COMMAND_SEND_EVENT_SMS = 33;
    private int command = 0;
    private Settings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.awesomeshare);

        getActionBar().setCustomView(getCustomView());

        // A missing extra yields COMMAND_LOGIN, which ends the screen.
        command = getIntent().getIntExtra("command", COMMAND_LOGIN);
        if (command == COMMAND_LOGIN) {
            finish();
        }

        // initComponent has to run first: it loads settings and fills awesomeList, and the cached
        // keys below are matched against that map.
        initComponent();
        // what 0 shows a progress dialog titled with msg.obj; what 1, 2 and 4 each dismiss it.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = getResources().getString(
                R.string.awesomeshare_find_friends);
        mHandler.sendMessage(msg);

        // load AwesomeList

        String jsonStr = settings.getAwesomeList();
        // With a cached list, contacts are flagged locally and no server search runs. An empty
        // setting or unparsable JSON falls back to a fresh search.
        if (jsonStr != null && !jsonStr.isEmpty()) {
            try {
                jArr = new JSONArray(jsonStr);

                for (int i = 0; i < jArr.length(); i++) {
                    String key = jArr.getString(i);
                    // Cached numbers with no matching contact are kept in jArr but flag nothing.
                    if (awesomeList.containsKey(key)) {
                        awesomeList.get(key)
                                .setAwesome(true);
                    }
                }
                mHandler.sendEmptyMessage(1);
            } catch (JSONException e) {
                // The array is reset so the search reply appends to an empty list, not to a
                // half-parsed one.
                jArr = new JSONArray();
                searchUser();
            }
        } else {
            searchUser();
        }
    }

    /**
     * Inflates the action bar view and keeps the title TextView so the title can be set here.
     */
    public View getCustomView() {
        customView = getLayoutInflater().inflate(
                R.layout.custom_actionbar_common, null);
        titleView = (TextView) customView.findViewById(R.id.title);
        titleView.setText(R.string.awesome_share);
        return customView;
    }

    /**
     * Wires the search box to the adapter filter and builds awesomeList from the device contacts;
     * the adapter itself is only created later, in mHandler.
     */
    private void initComponent() {
        settings = Settings.getInstance(this.getApplicationContext());
        listView = (ListView) findViewById(R.id.list_awesomeshare);
        searchText = (EditText) findViewById(R.id.edit_awesomeshare);

        searchText.setSingleLine();
        // Every edit re-runs the name filter of the current adapter.
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0)
                    contactAdaptor.getFilter().filter(null);
                contactAdaptor.getFilter().filter(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        contactData = new GBContactData(this.getApplicationContext());
        list = contactData.getContactList();

        // Normalization example with a country code setting of 82: phone "010-1234-5678" keeps
        // originalPhone "01012345678". It gets phone "1012345678" once the leading zeros are
        // stripped, and key "821012345678". The regex leaves a single "0" when the number is all
        // zeros.
        for (ContactTo contact : list) {
            if (contact.getPhone() == null || contact.getPhone().isEmpty())
                continue;

            try {
                contact.setOriginalPhone(contact.getPhone()
                        .replace("+", "")
                        .replace("-", ""));

                String strNum = contact.getPhone().replace("+", "")
                        .replace("/", "").replace("-", "")
                        .replaceFirst("^0+(?!$)", "");

                contact.setPhone(strNum);
            } catch (NullPointerException e) {
                continue;
            }
            String strNum_country;
            String strNum = contact.getPhone();
            // A number that already starts with the country code digits is used unchanged, so any
            // local number that happens to begin with those digits is not prefixed.
            if (!strNum
                    .startsWith(String.valueOf(settings.getCountryCode()))) {
                strNum_country = settings.getCountryCode() + strNum;
            } else {
                strNum_country = strNum;
            }

            contact.setPhoneWithCountryCode(strNum_country);
            // For duplicate normalized numbers the first contact keeps the key, and later ones are
            // not listed.
            if (!awesomeList.containsKey(strNum_country)) {
                awesomeList.put(strNum_country, contact);
            }
        }
    }

    /**
     * Created during construction on the main thread, so messages posted from the search and send
     * threads are handled on the UI thread. Codes: 0 shows the progress dialog, 1 lists contacts
     * after a search or cache load, 2 reports an error and lists every contact, 4 follows a
     * finished server send.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (AwesomeShare.this == null)
                    return;
                String str = msg.obj.toString();
                mProgress = ProgressDialog.show(AwesomeShare.this, str,
                        getResources()
                                .getString(R.string.awesomeshare_wait));
            } else if (msg.what == 1) {
                // In the share modes only contacts known to use Awesome Share are listed, while
                // awesomeList keeps every contact for the searches of later batches. The SMS modes
                // list every contact.
                if (command == COMMAND_SEND_NOTE
                        || command == COMMAND_SEND_EVENT_AWESOMESHARE
                        || command == COMMAND_SEND_TODO_AWESOMESHARE) {
                    // Only flagged contacts are copied; the ContactTo objects are shared with
                    // awesomeList, so checked and awesome flags stay in sync.
                    HashMap<String, ContactTo> tmpContact = new HashMap<String, ContactTo>();

                    for (Iterator<String> itr = awesomeList.keySet()
                            .iterator(); itr.hasNext(); ) {
                        String key = itr.next();

                        if (awesomeList.get(key).isAwesome()) {
                            tmpContact.put(key, awesomeList.get(key));
                        }
                    }
                    contactAdaptor = new ContactAdaptor(
                            AwesomeShare.this.getApplicationContext(),
                            tmpContact, true);
                } else {
                    contactAdaptor = new ContactAdaptor(
                            AwesomeShare.this.getApplicationContext(),
                            awesomeList, false);
                }
                // Clearing the adapter first makes the ListView drop its views from the previous
                // adapter before the new one is attached.
                listView.setAdapter(null);
                listView.setAdapter(contactAdaptor);
                listView.setItemsCanFocus(true);
                listView.setOnItemClickListener(contactAdaptor);
                mProgress.dismiss();

                if (contactAdaptor != null) {
                    contactAdaptor.notifyDataSetChanged();
                }
                Log.d("touch", jArr.toString());
            } else if (msg.what == 2) {
                // After an error the toast is shown only in share modes. In those modes every
                // contact is still listed with isShowAwesome true, so sendData sends only to
                // checked contacts that are flagged, and unflagged rows get no type label set.
                if (command == COMMAND_SEND_NOTE
                        || command == COMMAND_SEND_EVENT_AWESOMESHARE
                        || command == COMMAND_SEND_TODO_AWESOMESHARE) {
                    makeToast(msg.obj.toString()
                            + "\n "
                            + getResources().getString(
                            R.string.awesomeshare_try_later));
                }

                contactAdaptor = new ContactAdaptor(
                        AwesomeShare.this.getApplicationContext(), awesomeList,
                        command != COMMAND_SEND_EVENT_SMS && command != COMMAND_SEND_TODO_SMS);
                listView.setAdapter(contactAdaptor);
                listView.setItemsCanFocus(true);
                listView.setOnItemClickListener(contactAdaptor);
                if (contactAdaptor != null) {
                    contactAdaptor.notifyDataSetChanged();
                }
                mProgress.dismiss();
            } else if (msg.what == 4) {
                // A server send has finished. In share modes smsList is empty because sendData
                // fills it only when isShowAwesomeshare is false, so sendSMS just closes the
                // screen.
                mProgress.dismiss();
                sendSMS(smsList, smsBody);
            }
        }
    };

    /**
     * One search batch runs on its own thread. It builds a property-list dictionary with this
     * device's number, device id and the batch's numbers, and registers this activity as the
     * listener for the reply.
     */
    private class SearchThread implements Runnable {
        private Thread th = new Thread(this);
        private String[] pNumbers;

        public SearchThread(String[] pNumbers) {

            this.pNumbers = pNumbers;
        }

        public void start() {
            th.start();
        }

        public void run() {
            TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            NSDictionary dic = new NSDictionary();
            dic.put("phonenumber", settings.getPhoneNumber());
            // When the telephony service returns no device id, a fixed string is sent in its
            // place; sendEvent, sendToDo and sendNote do the same.
            dic.put("deviceid",
                    (mgr.getDeviceId() != null ? mgr.getDeviceId() : "KINDLE"));

            dic.put("contacts", pNumbers);
            HttpUtils utils = new HttpUtils();
            utils.setAwesomeResultListener(AwesomeShare.this);
            utils.sendData(COMMAND_SEARCH_USER, dic,
                    "https://share-server.example/searchuser");
        }
    }

    /**
     * Posts an already built dictionary; the command chooses the endpoint, and any other command
     * sends nothing. This command field hides the activity's field of the same name.
     */
    private class SendThread implements Runnable {
        private Thread th = new Thread(this);
        private NSDictionary dic;
        private int command = -1;

        public SendThread(int command, NSDictionary dic) {
            this.dic = dic;
            this.command = command;
        }

        public void start() {
            th.start();
        }

        public void run() {
            HttpUtils utils = new HttpUtils();
            utils.setAwesomeResultListener(AwesomeShare.this);
            if (command == COMMAND_SEND_EVENT_AWESOMESHARE)
                utils.sendData(command, dic, "https://share-server.example/sendevent");
            else if (command == COMMAND_SEND_NOTE)
                utils.sendData(command, dic, "https://share-server.example/sendnote");
            if (command == COMMAND_SEND_TODO_AWESOMESHARE) {
                utils.sendData(command, dic, "https://share-server.example/sendtodo");
            }
        }
    }

    /**
     * originalData holds the full set, mData the currently filtered set, and mKeys indexes mData
     * by list position; both maps are ordered by contact name.
     */
    private class ContactAdaptor extends BaseAdapter
            implements Filterable, AdapterView.OnItemClickListener {
        private HashMap<String, ContactTo> originalData = null;
        private HashMap<String, ContactTo> mData = null;
        private LayoutInflater inflater;

        private String[] mKeys;

        public ContactAdaptor(Context context,
                              HashMap<String, ContactTo> data,
                              boolean isShowAwesome) {
            // Two separate sorted maps let filtering replace mData without touching originalData,
            // while both still hold the same ContactTo objects.
            originalData = sortByComparator(data);
            mData = sortByComparator(data);
            // The LinkedHashMap keeps name order, so mKeys[position] matches the row order the
            // list shows.
            mKeys = mData.keySet()
                    .toArray(new String[mData.size()]);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The constructor also sets the activity's isShowAwesomeshare, which getView and
            // sendData read later.
            isShowAwesomeshare = isShowAwesome;
        }

        /**
         * Returns a LinkedHashMap typed as HashMap so insertion order carries the sort.
         * String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
         */
        private HashMap<String, ContactTo> sortByComparator(
                Map<String, ContactTo> unsortMap) {

            // Convert Map to List
            List<Map.Entry<String, ContactTo>> list = new LinkedList<Map.Entry<String, ContactTo>>(
                    unsortMap.entrySet());
            // Sort list with comparator, to compare the Map values
            Collections.sort(list,
                    new Comparator<Map.Entry<String, ContactTo>>() {
                        public int compare(
                                Map.Entry<String, ContactTo> o1,
                                Map.Entry<String, ContactTo> o2) {
                            return (o1.getValue()).getName().compareTo(
                                    o2.getValue().getName());
                        }
                    });

            // Convert sorted map back to a Map
            HashMap<String, ContactTo> sortedMap = new LinkedHashMap<String, ContactTo>();
            for (Iterator<Map.Entry<String, ContactTo>> it = list.iterator(); it
                    .hasNext(); ) {
                Map.Entry<String, ContactTo> entry = it.next();
                sortedMap.put(entry.getKey(), entry.getValue());
            }
            return sortedMap;
        }

        /**
         * Checkbox state is read from originalData, so a tick made under one filter still shows
         * after the filter changes.
         */
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = inflater.inflate(R.layout.awesomeshare_item, null);
            }

            final View view = v;

            ContactTo data = getItem(position);

            if (data != null) {
                TextView name = (TextView) view
                        .findViewById(R.id.text_awesomeshare_name);
                TextView number = (TextView) view
                        .findViewById(R.id.text_awesomeshare_pnumber);
                TextView type = (TextView) view
                        .findViewById(R.id.text_awesomeshare_type);

                CheckBox box = (CheckBox) view
                        .findViewById(R.id.checkbox_awesomeshare);

                name.setText(data.getName());
                number.setText(data.getOriginalPhone());
                // In SMS mode every row is labelled SMS; in share mode only flagged contacts get
                // the themed label.
                if (!isShowAwesomeshare) {
                    type.setText("SMS");
                    type.setTextColor(Color.DKGRAY);
                    number.setTextColor(Color.DKGRAY);
                } else if (isShowAwesomeshare && data.isAwesome()) {
                    type.setText("Awesome Share");
                    type.setTextColor(settings.getThemeColor());
                    number.setTextColor(settings.getThemeColor());
                }
                if (originalData.get(mKeys[position]).isChecked())
                    box.setChecked(true);
                else
                    box.setChecked(false);
            }

            return view;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ContactTo getItem(int position) {
            return mData.get(mKeys[position]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public HashMap<String, ContactTo> getData() {
            return originalData;
        }

        /**
         * A new Filter is made on each call. Android runs performFiltering on a worker thread and
         * publishResults on the UI thread.
         */
        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // Filtered results sit in an unordered HashMap, so they are sorted again
                    // before mKeys is rebuilt.
                    mData = sortByComparator((HashMap<String, ContactTo>) results.values);

                    mKeys = mData.keySet()
                            .toArray(new String[mData.size()]);
                    notifyDataSetChanged();

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    HashMap<String, ContactTo> filteredContacts = new HashMap<String, ContactTo>();

                    if (constraint == null || constraint.length() == 0) {
                        results.count = originalData.size();
                        results.values = originalData;
                    } else {
                        constraint = constraint.toString()
                                .toLowerCase();

                        for (Iterator<String> itr = originalData.keySet()
                                .iterator(); itr.hasNext(); ) {
                            String key = itr.next();

                            ContactTo contact = originalData.get(key);

                            String names = contact.getName();

                            if (names.toLowerCase().startsWith(
                                    constraint.toString())) {
                                filteredContacts.put(key, contact);
                            }

                        }

                        results.count = filteredContacts.size();
                        results.values = filteredContacts;
                    }
                    return results;
                }
            };

            return filter;
        }

        /**
         * Toggles based on what the row's checkbox currently shows, and writes the flag to both
         * maps so getView and sendData agree.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

            CheckBox box = (CheckBox) v
                    .findViewById(R.id.checkbox_awesomeshare);

            if (box.isChecked()) {
                originalData.get(mKeys[pos]).setChecked(false);
                mData.get(mKeys[pos]).setChecked(false);
                selectedList.remove(originalData.get(mKeys[pos]));
                box.setChecked(false);
            } else {
                originalData.get(mKeys[pos]).setChecked(true);
                mData.get(mKeys[pos]).setChecked(true);
                selectedList.add(originalData.get(mKeys[pos]));
                box.setChecked(true);
            }
        }
    }

    private ProgressDialog mProgress;
    private ListView listView;

    /**
     * Called from the HTTP worker thread, so any UI work goes through mHandler. Success needs
     * resultCode 0 and either responseCode 0 or no response body.
     */
    @Override
    public void onAwesomeResult(int command, int resultCode, int responseCode,
                                String responseStr) {
        Log.d("touch", "command : " + command + " resultCode " + resultCode
                + " responseCode " + responseCode + " responseStr "
                + responseStr);
        if (resultCode == 0 && (responseCode == 0 || responseStr == null)) {

            if (command == COMMAND_SEARCH_USER) {
                // An empty body still shows the list with the flags it already has.
                if (responseStr != null && responseStr.length() != 0) {
                    // parse xml
                    NSDictionary dicResponse = null;
                    try {
                        dicResponse = (NSDictionary) XMLPropertyListParser
                                .parse(new ByteArrayInputStream(responseStr
                                        .getBytes()));

                    } catch (Exception e) {
                        e.printStackTrace();

                        // On a parse failure dicResponse stays null, so nothing is stored and the
                        // error path lists all contacts.
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = "Error : " + e.getMessage();
                        mHandler.sendMessage(msg);
                    }
                    if (dicResponse != null) {
                        // The search of the first batch replaces the stored list, and each later
                        // batch adds its numbers to it. Every returned number is stored, even
                        // ones with no matching contact.
                        if (cnt == 1) {
                            settings.setAwesomeList("");
                            jArr = new JSONArray();
                        }
                        // The reply holds a "contacts" array of dictionaries, each with
                        // "phonenumber". Only numbers equal to an awesomeList key, the
                        // country-code form, flag a contact, even though searchUser also sent the
                        // bare form.
                        NSArray array = (NSArray) dicResponse.get("contacts");

                        for (int i = 0; i < array.count(); i++) {
                            NSDictionary dic2 = (NSDictionary) array
                                    .objectAtIndex(i);

                            String pNumber = dic2.get("phonenumber")
                                    .toString();
                            if (awesomeList.containsKey(pNumber)) {
                                awesomeList.get(pNumber).setAwesome(
                                        true);
                            }

                            jArr.put(pNumber);
                        }
                        settings.setAwesomeList(jArr.toString());
                        mHandler.sendEmptyMessage(1);
                    }
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            } else if (command == COMMAND_SEND_EVENT_AWESOMESHARE
                    || command == COMMAND_SEND_NOTE
                    || command == COMMAND_SEND_TODO_AWESOMESHARE) {
                // A successful send goes on to the SMS step through message 4, which closes the
                // screen.
                mHandler.sendEmptyMessage(4);
            }
        } else {
            // Any failed result, search or send, goes to message 2 with the raw response text.
            Message msg = new Message();
            msg.what = 2;
            msg.obj = "Error : " + responseStr;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuSetting.settingRefresh(getResources(), menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // ID_DONE: refresh, ID_CANCEL: next
        if (item.getItemId() == MenuSetting.ID_DONE) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = getResources().getString(
                    R.string.awesomeshare_find_friends);
            mHandler.sendMessage(msg);
            searchUser();
        } else if (item.getItemId() == MenuSetting.ID_CANCEL) {
            sendData();
        } else {
            result = false;
        }
        return result;
    }

    private List<String> smsList;
    private String smsBody;

    /**
     * Collects the checked recipients and dispatches by command: SMS commands build a text body,
     * and share commands post to the server on a worker thread.
     */
    private void sendData() {
        HashMap<String, ContactTo> contactMap = contactAdaptor
                .getData();

        // getData returns originalData, so checked contacts hidden by the current search filter
        // are still sent. Share recipients use the country-code form; SMS recipients use the
        // contact's number as stored, leading zeros kept.
        List<String> shareList = new ArrayList<String>();
        smsList = new ArrayList<String>();

        for (Iterator<String> itr = contactMap.keySet()
                .iterator(); itr.hasNext(); ) {
            String key = itr.next();
            ContactTo contact = contactMap.get(key);

            if (contact.isChecked()) {
                // In share mode, checked contacts that are not flagged are dropped; in SMS mode
                // every checked contact is sent to.
                if (isShowAwesomeshare && contact.isAwesome()) {
                    shareList.add(contact.getPhoneWithCountryCode());
                } else if (!isShowAwesomeshare) {
                    smsList.add(contact.getOriginalPhone());
                }
            }
        }
        // With no recipients nothing happens and the screen stays open.
        if (shareList.size() == 0 && smsList.size() == 0)
            return;

        if (command == COMMAND_SEND_EVENT_SMS) {
            smsBody = makeEventBody();
            sendSMS(smsList, smsBody);
        } else if (command == COMMAND_SEND_EVENT_AWESOMESHARE)
            sendEvent(shareList);
        else if (command == COMMAND_SEND_NOTE) {
            sendNote(shareList);
        } else if (command == COMMAND_SEND_TODO_SMS) {
            smsBody = makeToDoBody();
            // Null only when the taskid extra is missing, in which case makeToDoBody has already
            // called finish().
            if (smsBody != null)
                sendSMS(smsList, smsBody);
        } else if (command == COMMAND_SEND_TODO_AWESOMESHARE) {
            sendToDo(shareList);
        }
    }

    /**
     * Depth-first walk that appends three spaces, the title and a comma for each descendant.
     * Indentation does not grow with depth: a root with child A (which has A1) and child B adds "
     * A,   A1,   B,".
     */
    private String makeShareStringBody(MyTask root, String body) {
        List<MyTask> children = root.getChildren();

        for (MyTask item : children) {
            body += "   ";
            body += item.getTask().getTitle();
            body += ",";
            body = makeShareStringBody(item, body);
        }
        return body;
    }

    /**
     * Body shape: "[title]  " plus the due date when there is one, a newline, then the flattened
     * subtask tree.
     */
    private String makeToDoBody() {
        String taskid = this.getIntent().getStringExtra("taskid");

        if (taskid == null) {
            finish();
            return null;
        }

        Task mTaskItem = mTaskHelper.getTaskItemById(taskid);

        MyTask myTask = mTaskHelper
                .makeTaskLinkedList(mTaskItem);

        String body = "";
        body += "[";
        body += mTaskItem.getTitle();
        body += "]  ";
        if (mTaskItem.getDue() != null) {
            body += Common
                    .getDateFromDateFormat(this
                                    .getApplicationContext(),
                            mTaskItem.getDue().getValue(), true,
                            true, true);
        }
        body += "\n";
        return makeShareStringBody(myTask, body);
    }

    /**
     * Builds an SMS text from the event_bundle extra: the bracketed title, the time range, then
     * the location on its own line.
     */
    private String makeEventBody() {

        Bundle bundle = this.getIntent()
                .getBundleExtra("event_bundle");
        long dtstart = bundle.getLong("dtstart");
        long dtend = bundle.getLong("dtend");
        String location = bundle.getString("location", "");

        String body = "";
        body += "[";
        body += bundle.getString("title", getResources()
                .getString(R.string.no_title));
        body += "]";
        body += "\n";

        Calendar cal_start = Calendar.getInstance();
        cal_start.setTimeInMillis(dtstart);
        Calendar cal_end = Calendar.getInstance();
        cal_end.setTimeInMillis(dtend);

        // Uses the short form only when the day-of-month matches and the span is under a day. A
        // start at 10:00 on the 5th and an end at 09:00 on the 6th get the full form; so does the
        // 5th of one month to the 5th of the next, which fails the duration check.
        boolean isSameDate = false;
        if (cal_start.get(Calendar.DATE) == cal_end.get(Calendar.DATE)) {
            if (dtend - dtstart < AlarmManager.INTERVAL_DAY) {
                isSameDate = true;
            }
        }

        if (isSameDate) {
            body += Common.getDateFromDateFormat(
                    AwesomeShare.this.getApplicationContext(),
                    cal_start.getTimeInMillis(), true, true,
                    true);
            body += " ";
            body += Common
                    .getTimeFromDateFormat(
                            AwesomeShare.this
                                    .getApplicationContext(),
                            cal_start.getTime());
            body += " - ";
            body += Common
                    .getTimeFromDateFormat(
                            AwesomeShare.this
                                    .getApplicationContext(),
                            cal_end.getTime());
        } else {
            body += Common.getDateFromDateFormat(
                    AwesomeShare.this.getApplicationContext(),
                    cal_start.getTimeInMillis(), true, true,
                    true);
            body += " ";
            body += Common
                    .getTimeFromDateFormat(
                            AwesomeShare.this
                                    .getApplicationContext(),
                            cal_start.getTime());
            body += " - ";
            body += Common.getDateFromDateFormat(
                    AwesomeShare.this.getApplicationContext(),
                    cal_end.getTimeInMillis(), true, true,
                    true);
            body += " ";
            body += Common
                    .getTimeFromDateFormat(
                            AwesomeShare.this
                                    .getApplicationContext(),
                            cal_end.getTime());
        }
        body += "\n";
        // Appended after the newline, so a missing location leaves a trailing newline.
        body += location;
        return body;
    }

    /**
     * Posts the event's times as dates with its title, location and note; a missing title is sent
     * as "no title", not the localized string used in the SMS body.
     */
    private void sendEvent(List<String> list) {
        Bundle bundle = this.getIntent()
                .getBundleExtra("event_bundle");

        String[] receiver = new String[list.size()];
        list.toArray(receiver);
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        NSDictionary dic = new NSDictionary();
        dic.put("phonenumber", settings.getPhoneNumber());
        dic.put("deviceid",
                (mgr.getDeviceId() != null ? mgr.getDeviceId() : "KINDLE"));
        dic.put("receivers", receiver);
        dic.put("start",
                new Date(bundle.getLong("dtstart")));
        dic.put("end",
                new Date(bundle.getLong("dtend")));
        dic.put("title", bundle.getString("title", "no title"));
        dic.put("location", bundle.getString("location", ""));
        dic.put("note", bundle.getString("note", ""));

        // The progress dialog is requested before the worker starts; the reply dismisses it
        // through message 4 or 2.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = "Send Event...";
        mHandler.sendMessage(msg);

        SendThread th = new SendThread(COMMAND_SEND_EVENT_AWESOMESHARE, dic);
        th.start();
    }

    /**
     * Unlike the SMS body, only the task's direct children are sent, as a flat array of titles.
     */
    private void sendToDo(List<String> list) {

        String taskid = this.getIntent().getStringExtra("taskid");

        if (taskid == null) {
            finish();
            return;
        }
        String[] receiver = new String[list.size()];
        list.toArray(receiver);
        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        Task mTaskItem = mTaskHelper.getTaskItemById(taskid);

        NSDictionary dic = new NSDictionary();
        dic.put("phonenumber", settings.getPhoneNumber());
        dic.put("deviceid",
                (mgr.getDeviceId() != null ? mgr.getDeviceId() : "KINDLE"));

        dic.put("receivers", receiver);
        // The due value is treated as an all-day UTC time and converted to the local timezone;
        // with no due date the key is left out.
        if (mTaskItem.getDue() != null) {
            dic.put("todo_date", new Date(
                    Utils.convertAlldayUtcToLocal(null, mTaskItem
                            .getDue().getValue(), Time
                            .getCurrentTimezone())));
        }
        dic.put("title", mTaskItem.getTitle());

        List<Task> child = mTaskHelper.getTaskDataBase()
                .getTaskItemListByParent(taskid);

        List<String> childTitle = new ArrayList<String>();
        for (Task item : child) {
            childTitle.add(item.getTitle());
        }
        String[] array = new String[childTitle.size()];
        childTitle.toArray(array);
        dic.put("items", array);

        Message msg = new Message();
        msg.what = 0;
        msg.obj = "Send Task...";
        mHandler.sendMessage(msg);

        SendThread th = new SendThread(
                COMMAND_SEND_TODO_AWESOMESHARE, dic);
        th.start();
    }

    /**
     * Returns without closing the screen when the noteid extra is absent or no recipient was
     * picked.
     */
    private void sendNote(List<String> list) {
        int noteid = this.getIntent().getIntExtra("noteid", -1);
        if (noteid < 0)
            return;

        if (list.size() == 0)
            return;

        String[] receiver = new String[list.size()];
        list.toArray(receiver);

        TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        NoteItem noteItem = noteManagement.getNoteItemById(noteid);
        List<NoteShareItem> noteList = noteManagement
                .readContentsForAwesomeShare(noteid);

        NSDictionary dic = new NSDictionary();
        dic.put("phonenumber", settings.getPhoneNumber());
        dic.put("deviceid",
                (mgr.getDeviceId() != null ? mgr.getDeviceId() : "KINDLE"));
        dic.put("receivers", receiver);

        dic.put("title", noteItem.getTitle());
        dic.put("note_date",
                new Date(Utils.convertAlldayUtcToLocal(null,
                        noteItem.getEndTimeInLong(), Time
                                .getCurrentTimezone())));

        // Each paragraph keeps its ordering value, and contents or photo are included only when
        // present.
        NSArray dicArray = new NSArray(noteList.size());

        for (int i = 0; i < noteList.size(); i++) {
            NoteShareItem shareItem = noteList.get(i);
            NSDictionary paragraph = new NSDictionary();
            paragraph.put("order", shareItem.getOrdering());
            if (shareItem.getContents() != null) {
                paragraph.put("contents", shareItem.getContents());
            }
            if (shareItem.getImageString() != null) {
                paragraph.put("photo", shareItem.getImageString());
            }
            dicArray.getArray()[i] = paragraph;
        }
        dic.put("paragraphs", dicArray);

        Message msg = new Message();
        msg.what = 0;
        msg.obj = "Send Note...";
        mHandler.sendMessage(msg);

        SendThread th = new SendThread(COMMAND_SEND_NOTE, dic);
        th.start();
    }

    /**
     * Joins the numbers with ';' into an smsto URI, so ["111","222"] becomes "smsto:111;222". The
     * empty case has already returned, so there is always a trailing ';' to drop.
     */
    private void sendSMS(List<String> list, String message) {
        if (list.size() == 0 || command == COMMAND_SEND_NOTE) {
            finish();
            return;
        }

        String listStr = "";
        for (int i = 0; i < list.size(); i++) {
            listStr += list.get(i) + ";";
        }
        listStr = listStr.substring(0, listStr.length() - 1);

        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + listStr));
        intent.putExtra("sms_body", message);
        startActivityForResult(intent, 54321);

        // The screen closes right after the messaging app is launched.
        finish();
    }

    /**
     * Sends the next batch of up to 250 contacts, starting at cnt * 250. Each number that parses
     * as a long is sent both bare and with the country code, so "1012345678" also goes as
     * "821012345678" with code 82. Numbers holding any other characters, such as "/" or spaces,
     * are skipped.
     */
    private void searchUser() {
        if (totalCount >= list.size()) {
            mHandler.sendEmptyMessage(1);
        } else {

            List<String> nList = new ArrayList<String>();
            for (int i = cnt * 250 + 0; i < list.size()
                    && i < (cnt + 1) * 250; i++) {
                totalCount++;

                ContactTo contact = list.get(i);
                if (contact.getPhone() == null
                        || contact.getPhone().length() == 0)
                    continue;

                String strNum;
                long num = 0L;
                try {
                    num = Long.parseLong(contact.getPhone());
                } catch (NumberFormatException e) {
                    continue;
                }

                strNum = String.valueOf(num);
                String strNum_country = settings.getCountryCode()
                        + strNum;
                nList.add(strNum);
                nList.add(strNum_country);

            }
            // cnt is advanced before the thread starts, so the reply to the first batch sees cnt
            // == 1 and resets the stored list.
            cnt++;
            String[] tmpArr = new String[nList.size()];
            SearchThread thread = new SearchThread(
                    nList.toArray(tmpArr));
            thread.start();
        }
    }
}
