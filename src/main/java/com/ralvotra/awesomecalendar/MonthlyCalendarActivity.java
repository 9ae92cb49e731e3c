/*
 * Shows a swipeable month calendar and a collapsible upper panel holding weather, a saying and a
 * banner. The static calendar holds the month on screen. getCalendar turns it into a new
 * MonthlyView, which goes into view_flipper_month and is handed to MonthlyGestureListener each
 * time the displayed child changes. Work from other components arrives through public static
 * Handlers built in setHandler: flingHandler moves months or toggles the panel, addItemHandler and
 * modifyItemHandler open editors, and uiHandler swaps in the weather view. Month moves are gated
 * by isAnim and isLoading, which are cleared by the animation end listener and by
 * OnLoadingFinished.
 */
package com.ralvotra.awesomecalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvotra.awesomecalendar.Animation.CalendarAnimation;
import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.BaseItem;
import com.ralvotra.awesomecalendar.Component.CalendarAdaptor;
import com.ralvotra.awesomecalendar.Component.EventItem;
import com.ralvotra.awesomecalendar.Component.NoteItem;
import com.ralvotra.awesomecalendar.Component.OnLoadingListener;
import com.ralvotra.awesomecalendar.Component.TaskItem;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthlyAdSettingClickListener;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthlyAdTouchListener;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthlyDateChooseListener;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthlyGestureListener;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthlyView;
import com.ralvotra.awesomecalendar.Note.NoteSummaryActivity;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.ToDo.TaskSummaryActivity;
import com.ralvotra.awesomecalendar.Wise.WiseManager;
import com.ralvotra.awesomecalendar.YahooWeather.LocationSearchActivity;
import com.ralvotra.awesomecalendar.YahooWeather.WeatherManager;

import java.util.Calendar;

/**
 * Implements OnLoadingListener because getCalendar registers this activity on every MonthlyView it
 * builds, and OnLoadingFinished is what reopens month navigation after a swipe.
 */
public class MonthlyCalendarActivity extends BaseActivity implements OnLoadingListener
{
    /**
     * Null until setHandler runs in onCreate. What 0 moves to the next month, 1 to the previous, 2
     * collapses the upper panel and 3 expands it. dropDownAnimation also posts its delayed hide
     * step here.
     */
    public static Handler flingHandler;
    /**
     * Null until setHandler runs. It handles what 10 (replace the weather view) and what 11 and 12
     * (toasts).
     */
    public static Handler uiHandler;
    /**
     * Shared by every instance of this activity. Its year and month decide which month getCalendar
     * draws, and the month moves and setToday change it in place.
     */
    protected final static Calendar calendar = Calendar.getInstance();
    /**
     * Starts as a plain Handler whose default handleMessage does nothing. setHandler replaces it
     * with one that opens the add screens for the touched date.
     */
    public static Handler addItemHandler = new Handler();
    public static Handler modifyItemHandler = new Handler();
    /**
     * The banner is picked by day of month modulo the array length. With one entry the index is
     * always 0.
     */
    private static final int[] BANNER_RESOURCE = { R.drawable.banner_01 };
    private MonthlyAdSettingClickListener adSettingClickListener; // 광고 클릭 이벤트 리스너
    private MonthlyAdTouchListener adTouchListener; // 광고 이벤트 리스너
    private AdView adView; // adview
    private ContentObserver cObserver; // 캘린더 변경 시를 위한 옵져버
    private MonthlyDateChooseListener dateSelectListener; // 날짜 선택 리스너
    private FrameLayout popupView; // 팝업뷰
    private BroadcastReceiver shareReceiver; // 공유 목록의 변경 시를 위한 브로드캐스트 리시버
    private View sub_add; // 등록 버튼

    private GestureDetector swipeDetector; // 제스쳐 리스너

    private View view_transparent; // transitional view
    private Button calendar_name; // 이름 표시 버튼
    private ViewFlipper layout_upper_ad; // tips 광고 레이아웃
    private MonthlyGestureListener monthlyGesture; // 제스쳐 변수

    private RelativeLayout sub_weather; // 날씨를 표현하는 레이아웃

    private RelativeLayout sub_wise; // 현자의 명언 레이아웃

    private ViewFlipper view_flipper_month; // 캘린더 보여주는 플리퍼
    private WeatherManager weatherManager; // 날씨 매니저
    private WiseManager wiseManager; // 명언 매니저
    /**
     * True means the upper panel is collapsed and hidden. The value is saved separately per
     * orientation under LANDSCAPE_UpperAd and PORTRAIT_UpperAd.
     */
    private boolean upperAd = false; // 상단부 광고

    /**
     * Holds a Calendar day constant from SUNDAY (1) to SATURDAY (7). Settings values outside that
     * range fall back to SUNDAY.
     */
    private int startDayOfWeek = Calendar.SUNDAY;
    /**
     * Time of the last full rebuild. The content observer skips changes that arrive less than 2000
     * ms after it. Starting at -1 lets the first change through.
     */
    private long threSholdTime = -1;
    /**
     * Time the last month move was accepted. onNextMonth and onPreviousMonth drop calls that come
     * within 200 ms of it.
     */
    private long viewChangeTime = -1;
    /**
     * True from the start to the end of a swipe's in-animation. While it is set, onNextMonths and
     * onPreviousMonths ignore calls.
     */
    private boolean isAnim = false;
    /**
     * Set when a swipe move begins and cleared only in OnLoadingFinished, called by a MonthlyView.
     * Until then further swipe moves are ignored.
     */
    private boolean isLoading = false;
    /**
     * Attached only to the in-animations set by onNextMonths and onPreviousMonths, not to those
     * set by selectNextMonth or selectPreviousMonth.
     */
    private Animation.AnimationListener mCalendarMoveListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
            isAnim = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // After showNext or showPrevious the flipper holds the old and the new month. The
            // child not displayed, (current + 1) % 2, is the outgoing one: with current 1, index 0
            // is removed. This leaves one child with no animations, ready for the next move to add
            // a second.
            int current = view_flipper_month.getDisplayedChild();
            if (view_flipper_month.getChildCount() > 1)
            {
                view_flipper_month.setInAnimation(null);
                view_flipper_month.setOutAnimation(null);
                view_flipper_month.setAnimation(null);
                view_flipper_month.removeViewAt((current + 1) % 2);
            }
            isAnim = false;
        }
    };

    /**
     * Reads the upperAd field when it runs, so callers set the field before posting.
     */
    private Runnable dropDownAnimation = new Runnable()
    {
        @Override
        public void run()
        {
            // Collapsing shrinks view_transparent from the panel's height over 300 ms. The panel
            // is hidden only after the same 300 ms, so it stays visible while the animation plays.
            if (upperAd)
            {
                Animation drop_up = new CalendarAnimation.DropDownAnim(view_transparent,
                    layout_upper_ad.getHeight(), false);
                drop_up.setDuration(300);
                view_transparent.startAnimation(drop_up);
                flingHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        layout_upper_ad.setVisibility(View.INVISIBLE);
                    }
                }, 300);
            }
            else
            {
                // Expanding grows view_transparent back to the panel's height and shows the panel
                // at once.
                Animation drop_down = new CalendarAnimation.DropDownAnim(view_transparent,
                    layout_upper_ad.getHeight(), true);
                drop_down.setDuration(300);
                view_transparent.startAnimation(drop_down);
                layout_upper_ad.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_month); // 기본 액티비티

        // The order matters. initComponent creates the views, listeners and weatherManager that
        // initListener, setUpperAd, getWeather and setCalendarName use, so it must come before
        // them.
        addAdView(); // 광고
        setHandler(); // 핸들러 설정
        initComponent(); // 컴포넌트 설정
        initListener(); // 여러가지 userinterface 리스너 설정
        setUpperAd(); // 상단부 광고 설정
        getWeather(); // 날씨 불러오기 및 설정
        getWise(); // 명언 불러오기 및 설정
        setCalendarName(); // 달력 이름 설정

        // Starts the flipper with exactly one month view, which the swipe methods rely on when
        // they add a second child.
        view_flipper_month.removeAllViews();
        view_flipper_month.addView(getCalendar(calendar)); // 플리퍼달력 리셋
        monthlyGesture.setMonthlyView((MonthlyView)view_flipper_month.getCurrentView());
        CalendarAdaptor.getCalendars(getApplicationContext()); // 캘린더 업데이트

        Intent intent = getIntent();
        // Each widget branch opens its target screen and then calls selectPreviousMonth, so the
        // chosen month is shown behind it. The add-event branch reads the day from the "day"
        // extra; the other two read "date".
        if (intent.getIntExtra("widget", -1) == Common.WIDGET_ADDEVENT)
        { // 위젯에서 일정 추가
            int year = intent.getIntExtra("year", calendar.get(Calendar.YEAR));
            int month = intent.getIntExtra("month", calendar.get(Calendar.MONTH));
            int date = intent.getIntExtra("day", calendar.get(Calendar.DATE));
            // set(year, month, date) changes only the date fields, so the hour and minute are
            // whatever the shared calendar already held.
            calendar.set(year, month, date);

            // Rounds to a whole hour. Minutes above 30 go to the next hour and the rest drop to
            // the hour: 10:45 becomes 11:00, 10:30 becomes 10:00. This changes the shared
            // calendar's time as well.
            int curMin = calendar.get(Calendar.MINUTE);
            if (curMin > 30)
            {
                calendar.set(Calendar.MINUTE, 0);
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            else
            {
                calendar.set(Calendar.MINUTE, 0);
            }

            intent = new Intent(getApplicationContext(), EditEventActivity.class);
            intent.putExtra("beginTime", calendar.getTimeInMillis());
            // The new event ends 3,600,000 ms, one hour, after it begins.
            intent.putExtra("endTime", calendar.getTimeInMillis() + 3600000L);
            intent.putExtra("allDay", false);
            startActivity(intent);

            selectPreviousMonth(year, month, date);
        }
        else if (intent.getIntExtra("widget", -1) == Common.WIDGET_DAYVIEW)
        { // 위젯에서 날짜 선택
            int year = intent.getIntExtra("year", calendar.get(Calendar.YEAR));
            int month = intent.getIntExtra("month", calendar.get(Calendar.MONTH));
            int date = intent.getIntExtra("date", calendar.get(Calendar.DATE));

            intent = new Intent(getApplicationContext(), DailyCalendarActivity.class);
            intent.putExtra("year", year);
            intent.putExtra("month", month);
            intent.putExtra("date", date);
            startActivity(intent);

            selectPreviousMonth(year, month, date);
        }
        else if (intent.getIntExtra("widget", -1) == Common.WIDGET_EVENTVIEW)
        { // 위젯에서 이벤트 선택
            int year = intent.getIntExtra("year", calendar.get(Calendar.YEAR));
            int month = intent.getIntExtra("month", calendar.get(Calendar.MONTH));
            int date = intent.getIntExtra("date", calendar.get(Calendar.DATE));
            long event_id = intent.getLongExtra("event_id", -1);
            long dtstart = intent.getLongExtra("dtstart", 0);
            long dtend = intent.getLongExtra("dtend", 0);

            intent = new Intent(this, EventInfoActivity.class);
            intent.putExtra("key_event_id", event_id);
            intent.putExtra("key_start_millis", dtstart);
            intent.putExtra("key_end_millis", dtend);
            startActivityForResult(intent, 50);

            selectPreviousMonth(year, month, date);
        }
        else if (intent.getIntExtra("task", -1) == Common.ITEM_TASK)
        {
            String id = intent.getStringExtra("id");
            if (id != null)
            {
                intent = new Intent(this, TaskSummaryActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("NOTI", true);
                startActivityForResult(intent, 50);
            }
        }
        else if (intent.getLongExtra("key_event_id", -1) != -1)
        { // 알림창으로부터 이벤트 받아오기
            long event_id = intent.getLongExtra("key_event_id", -1);
            long startMillis = intent.getLongExtra("key_start_millis", 0);
            long endMillis = intent.getLongExtra("key_end_millis", 0);
            Intent intent1 = new Intent(this, EventInfoActivity.class);
            intent1.putExtra("key_event_id", event_id);
            intent1.putExtra("key_start_millis", startMillis);
            intent1.putExtra("key_end_millis", endMillis);
            intent1.putExtra("NOTI", true);
            startActivityForResult(intent1, 50);
        }

        // shareReceiver is assigned in initComponent. It is registered here and unregistered in
        // onDestroy.
        if (shareReceiver != null)
            registerReceiver(shareReceiver, new IntentFilter("CHECK_SHARE")); // 공유
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    { // 백버튼 관련 리스너
        // If a popup was open, clearing it uses up the back key. super is not called, so the
        // activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && removeViewPopUp())
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void updateView()
    { // 캘린더 업데이트 메소드
        // Does the same rebuild as the content observer. Stamping threSholdTime also makes the
        // observer skip calendar changes over the next two seconds.
        long curTime = System.currentTimeMillis();
        threSholdTime = curTime;
        view_flipper_month.removeAllViews();
        view_flipper_month.addView(getCalendar(calendar)); // 플리퍼달력 리셋
        monthlyGesture.setMonthlyView((MonthlyView)view_flipper_month.getCurrentView());
        view_flipper_month.getCurrentView().invalidate();
    }

    @Override
    public void onResume()
    { // 재 생성자
        super.onResume();
        setCalendarName(); // 캘린더 이름 설정
        CalendarAdaptor.getHolidays(getApplicationContext());
        // menu is null until onCreateOptionsMenu has run. Otherwise the check states are synced
        // with Configs each time the activity resumes.
        if (menu != null)
        {
            menu.findItem(MenuSetting.ID_SETTING_PASSCODE).setChecked(Configs.isLock);

            menu.findItem(MenuSetting.ID_SETTING_AWESOMESHARE).setChecked(Configs.awesomeshare);
        }
        view_flipper_month.getCurrentView().invalidate();
        getWeather(); // 날씨 설정

        Intent intent = new Intent("android.badge.action.UPDATE");
        sendBroadcast(intent); // 뱃지 업데이트
        checkShareItem();
    }

    @Override
    public void onPause()
    { // 일시 정지 시 리스너
        super.onPause();
    }

    @Override
    public void onDestroy()
    { // 종료 시 리스너
        super.onDestroy();
        // Pairs with the registerContentObserver call in initComponent.
        this.getContentResolver().unregisterContentObserver(cObserver); // 캘린더 변경 시 옵져버 리스너
        if (shareReceiver != null)
            unregisterReceiver(shareReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    { // 옵션 메뉴 설정
        // Kept in the menu field so onResume and the unit toggle can update items later. The title
        // ends in " °C" when the isCelcius preference is true and " °F" otherwise.
        this.menu = MenuSetting.settingMenu(getResources(), menu, MenuSetting.ID_MONTH);
        this.menu.findItem(MenuSetting.ID_SETTING_WEATHER).setTitle(
            getString(R.string.temperature_unit)
                + " °"
                + (pref.getBooleanPreference("isCelcius") ? "C" : "F"));
        return super.onCreateOptionsMenu(this.menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    { // 옵션 선택으로 넘어갈 시의 리스너
        // Any open popup is closed before an option is handled.
        removeViewPopUp();
        Intent intent = null;
        switch (item.getItemId())
        {
            // Day, half-week and agenda also store the chosen id under "double_tab". The list view
            // does not.
            case MenuSetting.ID_DAY:
                pref.setIntPreference("double_tab", item.getItemId());
                intent = new Intent(this, DailyCalendarActivity.class);
                break;
            case MenuSetting.ID_HALF_WEEK:
                pref.setIntPreference("double_tab", item.getItemId());
                intent = new Intent(this, HalfWeeklyCalendarActivity.class);
                break;
            case MenuSetting.ID_AGENDA:
                pref.setIntPreference("double_tab", item.getItemId());
                intent = new Intent(this, WeeklyCalendarActivity.class);
                break;
            case MenuSetting.ID_LIST:
                intent = new Intent(this, ListCalendarActivity.class);
                break;
            default:
                break;
        }
        if (intent != null)
        { // 다른 보기로 전환
            // The extra carries today's date at 00:00:00 in the current timezone, not the month on
            // screen.
            Time time = new Time(Time.getCurrentTimezone());
            time.setToNow();
            time.set(System.currentTimeMillis());
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
            intent.putExtra("calendar_view_change", time.toMillis(true));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Uses request code 54, which onActivityResult does not act on.
            startActivityForResult(intent, 54);
            return true;
        }
        // Reached only for options that do not open another calendar view.
        switch (item.getItemId())
        {
            case MenuSetting.ID_MONTH:
                break;
            case MenuSetting.ID_TODAY:
                setToday();
                break;
            case MenuSetting.ID_SETTING_WEATHER:
                // The title is then rebuilt from the isCelcius preference, the same way
                // onCreateOptionsMenu builds it.
                weatherManager.changeUnit();
                menu.findItem(MenuSetting.ID_SETTING_WEATHER)
                    .setTitle(
                        getString(R.string.temperature_unit)
                            + " °"
                            + (pref.getBooleanPreference("isCelcius") ? "C"
                                : "F"));
                break;
            case 213:
                Intent purchaseIntent = new Intent(MonthlyCalendarActivity.this,
                    PurchaseActivity.class);
                purchaseIntent.putExtra("BUY", true);
                startActivity(purchaseIntent);
                break;
            case MenuSetting.ID_SETTING_SEARCH_WEATHER:
                Intent locationIntent = new Intent(MonthlyCalendarActivity.this,
                    LocationSearchActivity.class);
                startActivity(locationIntent);
                break;
            default:
                // Ids handled neither here nor above go to BaseActivity.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void purchase()
    {
        super.purchase();
    }

    private void addAdView()
    { // adView 설정
        LinearLayout layout = (LinearLayout)findViewById(R.id.layout_ad);
        // Pro builds hide the ad container. Otherwise a banner is built and loaded unless
        // Configs.isAmazon is set, in which case the container stays visible and empty.
        if (Configs.isPro)
        {
            layout.setVisibility(View.GONE);
        }
        else if (!Configs.isAmazon)
        {
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.BANNER);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void initComponent()
    { // 모든 컴포넌트 초기화 및 설정
        // 광고 관련 컴포넌트
        view_transparent = findViewById(R.id.view_transparent); // unitView
                                                                     // 설정
        layout_upper_ad = (ViewFlipper)findViewById(R.id.layout_upper_ad); // 상단부
                                                                           // 광고
                                                                           // 레이아웃
                                                                           // 설정
        sub_add = findViewById(R.id.sub_add); // 광고 표현하는 view
        sub_wise = (RelativeLayout)findViewById(R.id.sub_wise); // wise saying
                                                                // 텍스트
        sub_weather = (RelativeLayout)findViewById(R.id.sub_weather); // weather
                                                                      // 레이아웃
                                                                      // 설정

        // 캘린더 관련 컴포넌트
        view_flipper_month = (ViewFlipper)findViewById(R.id.view_flipper_month); // 캘린더
                                                                                 // 플리퍼
                                                                                 // 설정
        popupView = (FrameLayout)findViewById(R.id.popupView); // 이벤트 팝업 레이아웃
                                                               // 설정

        // 액션바 타이틀 설정
        View customNav = getLayoutInflater().inflate(
            R.layout.actionbar_title_button, null);
        customNav.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        calendar_name = (Button)customNav.findViewById(R.id.custom_button); // 캘린더
                                                                           // 네임
                                                                           // 버튼
                                                                           // 설정
        btn_notification = (Button)customNav.findViewById(R.id.btn_notification); // 알림에
                                                                                  // 관해
                                                                                  // 발생하는
                                                                                  // view
        getActionBar().setCustomView(customNav);

        // The gesture listener gets the flipper, popup, transparent view and an inflater. Its
        // MonthlyView must be reset through setMonthlyView whenever the displayed month changes,
        // as every rebuild below does.
        monthlyGesture = new MonthlyGestureListener(getApplicationContext(),
            view_flipper_month, popupView, view_transparent, (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        swipeDetector = new GestureDetector(getApplicationContext(),
            monthlyGesture);
        dateSelectListener = new MonthlyDateChooseListener(this, calendar);
        // Same clamp as in getCalendar. A stored 0 or 8, for example, becomes SUNDAY.
        startDayOfWeek = settings.getWeekStart();
        if (startDayOfWeek < Calendar.SUNDAY || startDayOfWeek > Calendar.SATURDAY)
        {
            startDayOfWeek = Calendar.SUNDAY;
        }

        adSettingClickListener = new MonthlyAdSettingClickListener(this,
            layout_upper_ad, sub_wise, sub_add);
        weatherManager = new WeatherManager(getApplicationContext());
        adTouchListener = new MonthlyAdTouchListener(this, layout_upper_ad,
            sub_weather, sub_add);
        sub_add.setBackgroundResource(BANNER_RESOURCE[Calendar.getInstance()
            .get(Calendar.DATE) % BANNER_RESOURCE.length]);
        // The banner is taken out of the upper flipper and reached later through sub_wise's tag.
        // Index 2 is counted among the children left after this removal.
        layout_upper_ad.removeView(sub_add);
        sub_wise.setTag(sub_add); // the wise button swaps the banner in from this tag
        layout_upper_ad.setDisplayedChild(2);

        // 캘린더 변경 시 리스너
        cObserver = new ContentObserver(new Handler())
        {
            @Override
            public void onChange(boolean selfChange)
            {
                // Sends the one-argument form to the two-argument one, so both share the
                // two-second check.
                this.onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri)
            {
                long curTime = System.currentTimeMillis();
                // 2초 이내의 연속 변경은 무시
                if (curTime - threSholdTime >= 2000)
                {
                    threSholdTime = curTime;
                    view_flipper_month.removeAllViews();
                    view_flipper_month.addView(getCalendar(calendar));
                    monthlyGesture
                        .setMonthlyView((MonthlyView)view_flipper_month.getCurrentView());
                    view_flipper_month.getCurrentView().invalidate();
                }
            }
        };
        // With notifyForDescendants false, only notifications for the Events URI itself trigger
        // this observer, not those for its child URIs.
        getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, false,
            cObserver);

        // Listens for the "CHECK_SHARE" action that onCreate registers it for.
        shareReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                checkShareItem();
            }
        };
    }

    private void setHandler()
    { // 핸들러 설정
        // Each message reads the touched date from the current child, so that child must be a
        // MonthlyView with a touched calendar.
        addItemHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Calendar curCalendar = Calendar.getInstance();
                MonthlyView mView = (MonthlyView)view_flipper_month.getCurrentView();
                curCalendar.setTimeInMillis((mView.getTouchedCalendar()
                    .getTimeInMillis()));
                if (msg.what == Common.ITEM_EVENT)
                { // 일정 추가
                    // Same rounding as the widget path: a touch at 14:31 gives a 15:00 to 16:00
                    // event, and one at 14:20 gives 14:00 to 15:00.
                    if (curCalendar.get(Calendar.MINUTE) > 30)
                    {
                        curCalendar.set(Calendar.MINUTE, 0);
                        curCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    }
                    else
                    {
                        curCalendar.set(Calendar.MINUTE, 0);
                    }

                    Intent intent = new Intent(MonthlyCalendarActivity.this,
                        EditEventActivity.class);
                    intent.putExtra("beginTime",
                        curCalendar.getTimeInMillis());
                    intent.putExtra("endTime",
                        curCalendar.getTimeInMillis() + 3600000L);
                    intent.putExtra("allDay", false);
                    startActivityForResult(intent, 50);

                    removeViewPopUp();
                }
                else if (msg.what == Common.ITEM_NOTE)
                { // 노트 추가
                    Intent intent = new Intent(getApplicationContext(),
                        NoteSummaryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("year", curCalendar.get(Calendar.YEAR));
                    intent.putExtra("month", curCalendar.get(Calendar.MONTH));
                    intent.putExtra("day", curCalendar.get(Calendar.DATE));
                    startActivityForResult(intent, 50);

                    removeViewPopUp();
                }
                else if (msg.what == Common.ITEM_TASK)
                { // 할 일 추가
                    Intent intent = new Intent(getApplicationContext(),
                        TaskSummaryActivity.class);
                    // The task's due time is the touched time, not rounded.
                    intent.putExtra("id", -1);
                    intent.putExtra("accountName", accountName);
                    intent.putExtra("due", curCalendar.getTimeInMillis());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 50);

                    removeViewPopUp();
                }
            }
        };

        // Built on the main thread in onCreate, so messages from other threads are handled where
        // views can be changed.
        uiHandler = new Handler()
        {
            @Override
            public void handleMessage(final Message msg)
            {
                if (msg.what == 10)
                { // 날씨 view 갱신
                    View weather = (View)msg.obj;
                    if (weather != null)
                    {
                        // Removes the weather view first so a view already in sub_weather is not
                        // added twice. If it belongs to another parent, addView throws
                        // IllegalStateException, which is swallowed and leaves the view out.
                        sub_weather.removeView(weather);
                        try
                        {
                            sub_weather.addView(weather);
                        }
                        catch (IllegalStateException ise)
                        {
                        }
                    }
                }
                else if (msg.what == 11)
                    makeToast("onClick");
                else if (msg.what == 12)
                    makeToast("onLongClick");
            };
        };

        // Cases 2 and 3 act only when the state actually changes, so a repeated message does not
        // replay the panel animation.
        flingHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 0:
                        onNextMonth();
                        break;
                    case 1:
                        onPreviousMonth();
                        break;
                    case 2:
                        if (!upperAd)
                        {
                            upperAd = true;
                            setUpperAd(upperAd);
                        }
                        break;
                    case 3:
                        if (upperAd)
                        {
                            upperAd = false;
                            setUpperAd(upperAd);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // msg.obj must be an EventItem, NoteItem or TaskItem that matches msg.what, or the cast
        // fails. intent is declared in the first case and reused by the later ones, because all
        // cases share one switch scope.
        modifyItemHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                int itemCase = msg.what;
                BaseItem item = null;
                item = (BaseItem)msg.obj;
                switch (itemCase)
                {
                    case Common.ITEM_EVENT:
                        EventItem eventItem = ((EventItem)item);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(eventItem.getStartTimeInLong());
                        Intent intent = new Intent(MonthlyCalendarActivity.this,
                            EventInfoActivity.class);
                        intent.putExtra("key_event_id", eventItem.getEventId());
                        intent.putExtra("key_start_millis",
                            eventItem.getStartTimeInLong());
                        intent.putExtra("key_end_millis",
                            eventItem.getEndTimeInLong());
                        intent.putExtra("key_event_color", eventItem.getColor());
                        startActivityForResult(intent, 50);
                        break;
                    case Common.ITEM_NOTE:
                        intent = new Intent(MonthlyCalendarActivity.this,
                            NoteSummaryActivity.class);
                        intent.putExtra("id", ((NoteItem)item).getId());
                        startActivityForResult(intent, 50);
                        break;
                    case Common.ITEM_TASK:
                        intent = new Intent(MonthlyCalendarActivity.this,
                            TaskSummaryActivity.class);
                        intent.putExtra("id", ((TaskItem)item).getIdString());
                        startActivityForResult(intent, 50);
                        break;
                }
            }
        };
    }

    /**
     * Needs initComponent to have run first: every listener and view used here is assigned there.
     */
    private void initListener()
    {
        sub_wise.findViewById(R.id.btn_wise_info).setOnClickListener(
            adSettingClickListener);
        calendar_name.setOnClickListener(dateSelectListener);
        layout_upper_ad.setOnTouchListener(adTouchListener);
        btn_notification.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MonthlyCalendarActivity.this,
                    NotificationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the saved panel state for the current orientation. In any other orientation upperAd
     * keeps its value. A collapsed panel is applied at once, with no animation: view_transparent
     * is cut to 1 px high and the panel is hidden.
     */
    private void setUpperAd()
    {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            upperAd = pref.getBooleanPreference("LANDSCAPE_UpperAd");
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            upperAd = pref.getBooleanPreference("PORTRAIT_UpperAd");
        }
        if (upperAd)
        {
            view_transparent.getLayoutParams().height = 1;
            view_transparent.requestLayout();
            layout_upper_ad.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Saves the state under the current orientation's key and then animates. dropDownAnimation
     * reads the upperAd field, not this parameter, so callers set the field first, as flingHandler
     * and onConfigurationChanged do.
     */
    public void setUpperAd(boolean upperAd)
    {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            pref.setBooleanPreference("LANDSCAPE_UpperAd", upperAd);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            pref.setBooleanPreference("PORTRAIT_UpperAd", upperAd);
        }
        flingHandler.post(dropDownAnimation);
    }

    /**
     * The title is formatted from the shared calendar's time, and the action bar takes the theme
     * color each time this runs.
     */
    public void setCalendarName()
    { // 플리퍼 달력의 이름을 설정하는 메소드
        if (calendar_name != null)
        {
            calendar_name.setText(Common.getTitleTimeForAwesome(getApplicationContext(),
                calendar.getTimeInMillis(), false));
        }
        calendar_name.setTextColor(Color.WHITE);
        getActionBar().setBackgroundDrawable(new ColorDrawable(settings.getThemeColor()));
        getActionBar().show();
    }

    public void getWeather()
    { // 날씨 정보 가져오기
        weatherManager.getWeatherView();
    }

    public void getWise()
    { // 명언 정보 가져오기
        // The manager is created on first use and reused after that. The returned array holds the
        // phrase at index 0 and the author at index 1.
        if (wiseManager == null)
            wiseManager = new WiseManager(getApplicationContext());
        String[] sayings = wiseManager.getWiseSaying();
        ((TextView)sub_wise.findViewById(R.id.author)).setText(sayings[1]);
        ((TextView)sub_wise.findViewById(R.id.phrase)).setText(sayings[0]);
    }

    /**
     * Returns true only if the popup held children, which lets onKeyDown decide whether to use up
     * the back key.
     */
    public boolean removeViewPopUp()
    {
        boolean removed = false;
        if (popupView.getChildCount() != 0)
        {
            popupView.removeAllViews();
            removed = true;
        }
        return removed;
    }

    /**
     * The view's tag must parse as an integer, or Integer.parseInt throws NumberFormatException.
     * Tags 0, 1 and 2 send fixed message codes to addItemHandler, and other values do nothing.
     */
    public void onAdd(View v)
    { // add 등록 버튼
        int tag = Integer.parseInt(v.getTag().toString());
        if (tag == 0)
            addItemHandler.sendEmptyMessage(42);
        else if (tag == 1)
            addItemHandler.sendEmptyMessage(41);
        else if (tag == 2)
            addItemHandler.sendEmptyMessage(43);
    }

    /**
     * 방향 변경 메소드
     * 
     * @param configuration
     */
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        // Loads the saved state for the new orientation, then setUpperAd saves it again and
        // animates the panel to match. Any open popup is closed.
        super.onConfigurationChanged(configuration);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            upperAd = pref.getBooleanPreference("LANDSCAPE_UpperAd");
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            upperAd = pref.getBooleanPreference("PORTRAIT_UpperAd");
        }
        setUpperAd(upperAd);
        removeViewPopUp();
    }

    /**
     * Builds a new MonthlyView for cal's month on every call. Its row count comes from
     * WEEK_OF_MONTH, with the configured first day of week and a minimum of 1 day in the first
     * week.
     */
    public MonthlyView getCalendar(Calendar cal)
    {
        startDayOfWeek = settings.getWeekStart();
        if (startDayOfWeek < Calendar.SUNDAY || startDayOfWeek > Calendar.SATURDAY)
        {
            startDayOfWeek = Calendar.SUNDAY;
        }

        Calendar weekCal = Calendar.getInstance();
        weekCal.setTimeInMillis(cal.getTimeInMillis());
        weekCal.setFirstDayOfWeek(startDayOfWeek);
        weekCal.setMinimalDaysInFirstWeek(1);

        int daysHeight = getResources().getDimensionPixelSize(
            R.dimen.monthly_days_height);
        // The row count depends on the first day of the week. For example, with Sunday as the
        // first day and the minimal-days setting of 1 set above, a 31-day month that starts on a
        // Saturday spans 6 weeks.
        int weekOfMonth = weekCal.getActualMaximum(Calendar.WEEK_OF_MONTH);
        MonthlyView monthlyView = new MonthlyView(getApplicationContext());
        // Registering this activity is what later clears isLoading through OnLoadingFinished.
        monthlyView.setOnLoadingListener(this);

        monthlyView.setInit(daysHeight, weekOfMonth, startDayOfWeek, cal,
            noteManagement, mTaskManagement);

        return monthlyView;
    }

    /**
     * 제스쳐 관련 메소드 (오른쪽 관련)
     * 
     * @param year
     * @param month
     * @param date
     */
    public final void onNextMonths(int year, int month, int date)
    {
        // Ignored while a move is animating or a view is loading. The new month is added as a
        // second child. The outgoing child is removed when the in-animation ends, and isLoading
        // stays set until the new view calls OnLoadingFinished.
        if (!isAnim && !isLoading)
        {
            isLoading = true;
            calendar.set(year, month, date);
            setCalendarName(); // 이름 표시
            Calendar cal = Calendar.getInstance();
            // The view gets a copy of the shared calendar's time rather than the shared instance
            // itself.
            cal.setTimeInMillis(calendar.getTimeInMillis());
            view_flipper_month.addView(getCalendar(cal)); // 달력 표시

            Animation anim1 = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.in_from_right);
            Animation anim2 = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.out_to_left);
            anim1.setAnimationListener(mCalendarMoveListener);
            view_flipper_month.setInAnimation(anim1);
            view_flipper_month.setOutAnimation(anim2);
            view_flipper_month.showNext(); // 달력 다음으로 넘기기
            monthlyGesture.setMonthlyView((MonthlyView)view_flipper_month.getCurrentView());
        }
    }

    /**
     * 제스쳐 관련 메소드 (오른쪽 관련)
     */
    private final void onNextMonth()
    { // 다음 달로 이동하는 메소드
        // Drops moves that arrive less than 200 ms after the last accepted one, before the isAnim
        // and isLoading checks.
        if (System.currentTimeMillis() - viewChangeTime >= 200)
        {
            viewChangeTime = System.currentTimeMillis();
            // Day 1 keeps the move within one month: Jan 31 plus one month would otherwise roll
            // past February. Month 11 + 1 = 12 becomes January of the next year under the lenient
            // default Calendar.
            onNextMonths(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
        }
    }

    /**
     * 제스쳐 관련 메소드 (왼쪽 이동 관련)
     * 
     * @param year
     * @param month
     * @param date
     */
    public final void onPreviousMonths(int year, int month, int date)
    {
        // Mirrors onNextMonths with the left-side animations and showPrevious.
        if (!isAnim && !isLoading)
        {
            isLoading = true;
            calendar.set(year, month, date);
            setCalendarName(); // 이름 표시
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(calendar.getTimeInMillis());
            view_flipper_month.addView(getCalendar(cal)); // 달력 표시

            Animation anim1 = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.in_from_left);
            Animation anim2 = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.out_to_right);
            anim1.setAnimationListener(mCalendarMoveListener);
            view_flipper_month.setInAnimation(anim1);
            view_flipper_month.setOutAnimation(anim2);
            view_flipper_month.showPrevious(); // 달력 이전으로 넘기기
            monthlyGesture.setMonthlyView((MonthlyView)view_flipper_month.getCurrentView());
        }
    }

    /**
     * 제스쳐 관련 메소드 (왼쪽 이동 관련)
     */
    protected final void onPreviousMonth()
    { // 이전의 월로 이동하는 메소드
        if (System.currentTimeMillis() - viewChangeTime >= 200)
        {
            viewChangeTime = System.currentTimeMillis();
            // Month 0 - 1 = -1 becomes December of the previous year under the lenient default
            // Calendar.
            onPreviousMonths(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
        }
    }

    /**
     * Used for jumps such as setToday. It resets the flipper to a single view of the chosen month,
     * then calls showNext with next-month animations. isAnim and isLoading are neither checked nor
     * set here.
     */
    public void selectNextMonth(int year, int month, int date)
    { // 애니메이션과 함께 다음으로 넘길 때
        calendar.set(year, month, date);
        setCalendarName(); // 이름표시

        view_flipper_month.removeAllViews();
        view_flipper_month.addView(getCalendar(calendar)); // 달력 표시
        view_flipper_month.setInAnimation(getApplicationContext(),
            R.anim.in_from_right);
        view_flipper_month.setOutAnimation(getApplicationContext(),
            R.anim.out_to_left);
        view_flipper_month.showNext(); // 다음 달 보기 위하여 보이기
        monthlyGesture.setMonthlyView((MonthlyView)view_flipper_month.getCurrentView());
    }

    /**
     * Counterpart of selectNextMonth with the left-side animations. onCreate also uses it to show
     * the month a widget or notification chose.
     */
    public void selectPreviousMonth(int year, int month, int date)
    {
        calendar.set(year, month, date);
        setCalendarName(); // 이름 표시

        view_flipper_month.removeAllViews();
        view_flipper_month.addView(getCalendar(calendar)); // 달력 표시
        view_flipper_month.setInAnimation(getApplicationContext(),
            R.anim.in_from_left);
        view_flipper_month.setOutAnimation(getApplicationContext(),
            R.anim.out_to_right);
        view_flipper_month.showPrevious(); // 현재달 비우고 이전 달 보이기
        monthlyGesture.setMonthlyView((MonthlyView)view_flipper_month.getCurrentView());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    { // 터치 이벤트를 제스쳐 리스너로 넘김
        // Only touches that no child view consumed reach the activity, and those go to the swipe
        // detector.
        return swipeDetector.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every screen opened with request code 50 closes the popup when it returns.
        if (requestCode == 50)
        {
            removeViewPopUp();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void setCalendar(long times)
    {
    }

    /**
     * Moves to today's month only if the year or month differs from the one shown. A later month
     * slides in as next and an earlier one as previous. If the same month is shown, nothing
     * changes, even when the day differs.
     */
    private void setToday()
    { // 오늘 날짜로 이동하기
        boolean leftOrRight = false; // false: 왼쪽..., true: 오른쪽...
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        int year = time.year;
        int monthOfYear = time.month;
        int dayOfMonth = time.monthDay;

        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);

        if ((year != curYear) || (monthOfYear != curMonth))
        {
            if (((year > curYear)) || (year == curYear && monthOfYear > curMonth))
            {
                leftOrRight = true;
            }
            if (leftOrRight)
            {
                selectNextMonth(year, monthOfYear, dayOfMonth);
            }
            else
            {
                selectPreviousMonth(year, monthOfYear, dayOfMonth);
            }
        }
    }

    @Override
    public void OnLoadingFinished()
    {
        // Reopens swipe navigation that onNextMonths or onPreviousMonths blocked. It can be called
        // by any MonthlyView built through getCalendar.
        isLoading = false;
    }
}
