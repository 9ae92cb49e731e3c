/*
 * Shows a swipeable month calendar with a sticker-editing mode that can be switched on and off,
 * and links to the other calendar views. onCreate inflates the layout and initComponent finds the
 * views, adds the hidden popup and arrow, and opens the sticker database. The month adapter is
 * built only on the first window focus change. showStickerPanel flips the sticker flag, re-lays
 * out the pager and calls invalidateOptionsMenu, so onCreateOptionsMenu rebuilds the menu from
 * that flag. Menu items that switch view start another activity with today's midnight as an extra.
 */
package com.ralvotra.awesomecalendar;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthView;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthViewPager;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.MonthViewPagerAdapter;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.StickerDbHelper;
import com.ralvotra.awesomecalendar.MonthlyCalendarComponent.StickerPagerAdapter;
import com.ralvotra.awesomecalendar.Setting.Configs;
import com.ralvotra.awesomecalendar.Setting.MenuSetting;
import com.ralvotra.awesomecalendar.YahooWeather.LocationSearchActivity;

import java.util.Calendar;

public class NewMonthActivity extends BaseActivity
{

	private ViewPager stickerPager;

	/**
	 * True while the sticker panel is open. Only showStickerPanel changes it, and
	 * onCreateOptionsMenu reads it to choose between the done menu and the normal menu.
	 */
	private boolean sticker = false;


	private MonthViewPager mViewPager;
	private RelativeLayout rootLayout, stickerPanel;
	private RelativeLayout popupLayout;

	private StickerPagerAdapter stickerAdapter;
	/**
	 * Stays null until onWindowFocusChanged first runs; showStickerPanel and
	 * onConfigurationChanged use it directly.
	 */
	private MonthViewPagerAdapter mAdapter;
	private ImageView imageArrow;

	private AdView adView;

	private RelativeLayout sub_weather;
	private View sub_add;

	/**
	 * Opened in initComponent and closed in onDestroy; the month adapter and each sticker adapter
	 * share this one instance.
	 */
	private StickerDbHelper mStickerDbHelper;

	@Override
	public void onCreate( Bundle _Bundle )
	{

		super.onCreate( _Bundle );

		setContentView( R.layout.new_calendar_month );

		// Must come after setContentView, because every findViewById in initComponent needs the
		// inflated layout.
		this.initComponent();

	}

	/**
	 * Hàm khởi tạo các component
	 */
	private void initComponent()
	{
		// anhxa
		
		rootLayout = (RelativeLayout) findViewById( R.id.month_root );


		
		stickerPanel = (RelativeLayout) findViewById( R.id.sticker_panel );
		mViewPager = (MonthViewPager) findViewById( R.id.pager_month );
		// Inflated with no parent, kept hidden, and added to rootLayout below; the same popup and
		// arrow objects are later passed to the month adapter.
		popupLayout = (RelativeLayout) LayoutInflater.from( this ).inflate( R.layout.month_popup, null );
		imageArrow = new ImageView( this.getApplicationContext() );
		imageArrow.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT ) );
		imageArrow.setVisibility( View.INVISIBLE );
		stickerPager = (ViewPager) findViewById( R.id.sticker_pager );

		sub_weather = (RelativeLayout) findViewById( R.id.sub_weather );
		sub_weather.post( new Runnable() {

			@Override
			public void run()
			{
			}
		} );

		

		popupLayout.setVisibility( View.INVISIBLE );

		// Added after the layout's own children, so RelativeLayout draws the popup and arrow on
		// top of the month pager.
		rootLayout.addView( popupLayout );
		rootLayout.addView( imageArrow );

		mStickerDbHelper = new StickerDbHelper( this.getApplicationContext() );
		mStickerDbHelper.open();

	}

	@SuppressWarnings( "deprecation" )
	private void showStickerPanel()
	{

		RelativeLayout.LayoutParams pagerParams;

		// These params are changed in place and applied again with setLayoutParams so the pager
		// lays out anew.
		pagerParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();

		if ( sticker )
		{
			sticker = false;

			// Leaving sticker mode removes the BELOW rule so the month pager gets its full area
			// back, then swiping is allowed again.
			pagerParams.removeRule( RelativeLayout.BELOW );
				
			mViewPager.setPagingEnabled();
			mViewPager.setLayoutParams( pagerParams );
			// Posted so it runs after the new layout; it turns off sticker editing on the month
			// page now shown.
			mViewPager.post( new Runnable() {

				@Override
				public void run()
				{

					
						mAdapter.getCurrentMonthView( mViewPager.getCurrentItem() ).setStickersEditEnable( false );
						mAdapter.notifyDataSetChanged();

				}
			} );
			invalidateOptionsMenu();
		}
		else
		{
			sticker = true;

			// Entering sticker mode puts the month pager below the sticker panel.
			pagerParams.addRule( RelativeLayout.BELOW, R.id.sticker_panel );

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stickerPanel.getLayoutParams();

			// When MonthViewPager.isScaleDown is set, the panel fills the height down to the
			// bottom of sub_weather; otherwise it is a strip 48 dp high, changed to pixels.
			if ( MonthViewPager.isScaleDown )
			{

				params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				params.removeRule( RelativeLayout.ABOVE );
				params.addRule( RelativeLayout.ALIGN_BOTTOM, R.id.sub_weather );
			}
			else
			{
				params.height = MonthViewPager.convertDpToPixel( 48, this.getApplicationContext() );
				params.removeRule( RelativeLayout.ALIGN_BOTTOM );				
			}
			if ( !MonthViewPager.isScaleDown )
			{

				// Only when not scaled down: the old adapter is detached and a single-mode adapter
				// is built for the month view now shown, so picked stickers go to that month.
				stickerPager.setAdapter( null );

				MonthView mView = mAdapter.getCurrentMonthView( mViewPager.getCurrentItem() );

				stickerAdapter = new StickerPagerAdapter( this.getApplicationContext(), StickerPagerAdapter.MODE_SINGLE, mView, mStickerDbHelper );
				stickerPager.setAdapter( stickerAdapter );

			}

			// Swiping is blocked so the month being edited cannot be paged away.
			mViewPager.setPagingDisabled();
			mViewPager.setLayoutParams( pagerParams );
			mViewPager.post( new Runnable() {

				@Override
				public void run()
				{


					mAdapter.notifyDataSetChanged();
					mAdapter.getCurrentMonthView( mViewPager.getCurrentItem() ).setStickersEditEnable( true );

				}
			} );

			invalidateOptionsMenu();

		}

	}

	private void addAdView()
	{

		LinearLayout layout = (LinearLayout) findViewById( R.id.layout_ad );

		// Pro builds hide the ad container, non-Amazon builds show a banner, and Amazon builds
		// that are not pro leave the container as it is.
		if ( Configs.isPro )
		{
			layout.setVisibility( View.GONE );
		}
		else if ( !Configs.isAmazon )
		{

			adView = new AdView( this );
			adView.setAdUnitId( "YOUR_AD_UNIT_ID" );
			adView.setAdSize( AdSize.BANNER );

			layout.addView( adView );

			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd( adRequest );
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{

		if ( sticker )
		{
			// In sticker mode only the done item is set up on the given menu, and the stored menu
			// field is not reassigned.
			MenuSetting.settingDone( getResources(), menu );
			return super.onCreateOptionsMenu( this.menu );
		}
		else
		{
			this.menu = MenuSetting.settingMenu( getResources(), menu, MenuSetting.ID_MONTH );
			// The title shows the unit from the preference; for example "isCelcius" true ends the
			// title with "°C".
			this.menu.findItem( MenuSetting.ID_SETTING_WEATHER ).setTitle(
				getString( R.string.temperature_unit ) + " \u00b0"
					+ ( pref.getBooleanPreference( "isCelcius" ) ? "C" : "F" ) );
			return super.onCreateOptionsMenu( this.menu );
		}

	}



	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{

		super.onWindowFocusChanged( hasFocus );
		// The null check makes this setup run once; later focus changes do nothing. The pager
		// opens on the position for today's year and month, and keeps one page loaded on each
		// side.
		if ( mAdapter == null )
		{
			mAdapter = new MonthViewPagerAdapter( this.getApplicationContext(), noteManagement, mTaskManagement, popupLayout,
				imageArrow, mStickerDbHelper );

			Calendar now = Calendar.getInstance();

			mViewPager.setAdapter( mAdapter );
			mViewPager.setCurrentItem( mAdapter.getPosition( now.get( Calendar.YEAR ), now.get( Calendar.MONTH ) ) );

			mViewPager.setOffscreenPageLimit( 1 );

			mViewPager.invalidate();
		}

	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{

		super.onConfigurationChanged( newConfig );

		// Rebinds the month pages after a configuration change such as rotation.
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();

		mStickerDbHelper.close();
	}


	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Stays null for actions that stay on this screen; only the view-switching cases set it.
		Intent i = null;

		switch ( item.getItemId() )
		{
		case MenuSetting.ID_MONTH:

			break;
		case MenuSetting.ID_DAY:
			// Day, half-week and agenda save their item id under "double_tab"; the list view does
			// not.
			pref.setIntPreference( "double_tab", item.getItemId() );
			i = new Intent( this, DailyCalendarActivity.class );
			break;

		case MenuSetting.ID_HALF_WEEK:
			pref.setIntPreference( "double_tab", item.getItemId() );
			i = new Intent( this, HalfWeeklyCalendarActivity.class );
			break;

		case MenuSetting.ID_AGENDA:
			pref.setIntPreference( "double_tab", item.getItemId() );
			i = new Intent( this, WeeklyCalendarActivity.class );
			break;

		// Today and Done both call showStickerPanel, which toggles the mode.
		case MenuSetting.ID_TODAY:

			 this.showStickerPanel();

			break;
			
		case MenuSetting.ID_SETTING_WEATHER:
			
			// Flips the stored unit, then reads it back to set the title.
			pref.setBooleanPreference( "isCelcius", !pref.getBooleanPreference( "isCelcius" ) );
			menu.findItem( MenuSetting.ID_SETTING_WEATHER ).setTitle(
				getString( R.string.temperature_unit ) + " \u00b0"
					+ ( pref.getBooleanPreference( "isCelcius" ) ? "C" : "F" ) );
			break;

		case MenuSetting.ID_DONE:

			this.showStickerPanel();

			break;

		case MenuSetting.ID_LIST:
			i = new Intent( this, ListCalendarActivity.class );
			break;
			
		case 213:
			Intent mIntent = new Intent(this.getApplicationContext(), PurchaseActivity.class);  
			mIntent.putExtra("BUY", true);
            startActivity(mIntent);
			break;
			
		case MenuSetting.ID_SETTING_SEARCH_WEATHER:
			Intent mSearchIntent = new Intent(this.getApplicationContext(), LocationSearchActivity.class);  
            startActivity(mSearchIntent);
			break;
		default:

			return super.onOptionsItemSelected( item );

		}

		if ( i != null )
		{
			// Builds local midnight of today: 15:42:10 becomes 00:00:00 on the same date, and
			// toMillis(true) turns that into the extra. CLEAR_TOP reuses an instance already on
			// the stack, and the activity is started with request code 54.
			Time time = new Time( Time.getCurrentTimezone() );
			time.setToNow();

			time.set( System.currentTimeMillis() );
			time.hour = 0;
			time.minute = 0;
			time.second = 0;

			i.putExtra( "calendar_view_change", time.toMillis( true ) );
			i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivityForResult( i, 54 );

		}

		// Every handled item returns true; unknown ids have already gone to the superclass.
		return true;

	}

}
