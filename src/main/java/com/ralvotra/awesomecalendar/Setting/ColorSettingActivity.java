/*
 * Shows a grid of color swatches, lets the user pick one, and returns it to the caller as the
 * "color" extra. onCreate starts an async query for the account's rows in the calendar Colors
 * table. When the query completes, it refills the shared Common.mColorMap. If the map is empty, it
 * loads the user's saved custom colors; otherwise it hides the add button. It then wires the seek
 * bars and builds the grid with setColor. In edit mode, the add button swaps the grid for three
 * RGB seek bars, and Done appends the composed color to mList, which saveMyColor persists as text.
 */
package com.ralvotra.awesomecalendar.Setting;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralvotra.awesomecalendar.BaseActivity.BaseActivity;
import com.ralvotra.awesomecalendar.Common.Common;
import com.ralvotra.awesomecalendar.Component.AsyncQueryService;
import com.ralvotra.awesomecalendar.R;
import com.ralvotra.awesomecalendar.Utils.AwesomePreference;
import com.ralvotra.awesomecalendar.Utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorSettingActivity extends BaseActivity{
	
	/** 계정정보로 가져올 칼럼 */
    static final String[] COLORS_PROJECTION = new String[] {
        CalendarContract.Colors._ID,
        CalendarContract.Colors.COLOR,
        CalendarContract.Colors.COLOR_KEY
    };

    /** 계정정보 검색조건 */
    static final String COLORS_WHERE = CalendarContract.Colors.ACCOUNT_NAME
    							+ "=? AND " + CalendarContract.Colors.ACCOUNT_TYPE
    							+ "=? AND " + CalendarContract.Colors.COLOR_TYPE + "=?";
    
	/**
	 * Built-in palette of 24 RGB triples, shown only when the provider returns no colors. Its
	 * length also marks where custom colors begin in the displayed palette.
	 */
	public static int[][] _colorSet = new int[24][];
	static
	{
		_colorSet[0] = new int[] {177,1,0};
		_colorSet[1] = new int[] {208,43,0};
		_colorSet[2] = new int[] {227,28,36};
		_colorSet[3] = new int[] {246,79,0};
		_colorSet[4] = new int[] {245,169,28};
		_colorSet[5] = new int[] {235,223,50};
		_colorSet[6] = new int[] {224, 219,55};
		_colorSet[7] = new int[] {0, 106,100};
		_colorSet[8] = new int[] {14,97,0};
		_colorSet[9] = new int[] {47,99,0};
		_colorSet[10] = new int[] {68,167,3};
		_colorSet[11] = new int[] {11,51,65};
		_colorSet[12] = new int[] {0,48,108};
		_colorSet[13] = new int[] {41,82,163};
		_colorSet[14] = new int[] {0,133,188};
		_colorSet[15] = new int[] {27,20,100};
		_colorSet[16] = new int[] {92,120,134};
		_colorSet[17] = new int[] {106,16,20};
		_colorSet[18] = new int[] {113,0,118};
		_colorSet[19] = new int[] {156,0,69};
		_colorSet[20] = new int[] {213,107,147};
		_colorSet[21] = new int[] {102,62,0};
		_colorSet[22] = new int[] {5,5,5};
		_colorSet[23] = new int[] {77,77,77};
	}

	/**
	 * User-made colors as [r, g, b] lists, shown after the built-ins. Delete marks remove entries
	 * by index, and saveMyColor writes the list to preferences.
	 */
	private ArrayList<ArrayList<Integer>> mList = new ArrayList<ArrayList<Integer>>();
	/**
	 * Palette currently on screen, cleared and rebuilt on every setColor call, so grid positions
	 * index into it.
	 */
	private ArrayList<ArrayList<Integer>> colorSet = new ArrayList<ArrayList<Integer>>();
	/**
	 * Color being composed in edit mode: index 0 is red, 1 is green and 2 is blue.
	 */
	private ArrayList<Integer> myColor = new ArrayList<Integer>();
	
	/**
	 * Packed color of the last tapped or pre-marked swatch, read back from its view id; 0 once
	 * its mark is tapped off.
	 */
	private int _color = 0;
	/**
	 * Check view that currently shows the mark, kept so the next tap can clear it.
	 */
	private View befo = null;
	private LinearLayout color_layout;
	private LinearLayout makeColor_layout;
	private ScrollView selectColor_layout;
	
	private SeekBar color_red;
	private SeekBar color_green;
	private SeekBar color_blue;
	
	private View color_display;
	private View customView;
	private TextView title;
	private View addColorButton;
	
	/**
	 * True while the composer panel is shown; it changes what the menu items do.
	 */
	private boolean isEdit = false;
	
	private Menu myMenu;
	
	private AwesomePreference pref;
	private QueryHandler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_color_layout);
		getActionBar().setCustomView(getCustomView());
		
		color_layout = (LinearLayout)findViewById(R.id.color_layout);
		selectColor_layout = (ScrollView)findViewById(R.id.selectColor_layout);
		makeColor_layout = (LinearLayout)findViewById(R.id.makeColor_layout);
		
		color_display = findViewById(R.id.color_display);
		color_red = (SeekBar) findViewById(R.id.color_red);
		color_green = (SeekBar) findViewById(R.id.color_green);
		color_blue = (SeekBar) findViewById(R.id.color_blue);
		
		pref = AwesomePreference.getInstance(getApplicationContext());
		// Stays -1 when the caller passes no "default" extra, which setColor treats as nothing to
		// pre-mark.
		defaultColor = getIntent().getIntExtra("default", -1);
		final String[] _query = {getIntent().getStringExtra("ACCOUNT_NAME"),
				getIntent().getStringExtra("ACCOUNT_TYPE"),
				String.valueOf(getIntent().getIntExtra("COLOR_TYPE", 0))};
		
		mHandler = new QueryHandler(this);
		// The three where-clause placeholders take the account name, account type and color type
		// from the intent. Token 100 is the one onQueryComplete acts on, so the grid only appears
		// after this query returns.
		mHandler.startQuery(100, null, CalendarContract.Colors.CONTENT_URI, COLORS_PROJECTION, COLORS_WHERE, _query, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		myMenu = menu;
		MenuSetting.settingCancelDone(getResources(), myMenu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Outside edit mode, every menu item first persists the custom colors and then may close
		// the screen.
		if(!isEdit)
		{
			saveMyColor();
			switch(item.getItemId())
			{
			case MenuSetting.ID_CANCEL:
				Intent intent = new Intent();
				intent.putExtra("color", -1);
				finishActivity(0);
				finish();
				break;
			case MenuSetting.ID_DONE:
				intent = new Intent();
				// Holds 0 when the user tapped the mark off, so the caller receives 0 rather than
				// a color.
				intent.putExtra("color", _color);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
		else
		{
			// In edit mode, any item leaves the composer. Only Done keeps the composed color, and
			// nothing is persisted until a later menu action outside edit mode.
			addColorButton.setVisibility(View.VISIBLE);
			ArrayList<Integer> c = new ArrayList<Integer>();
			switch(item.getItemId())
			{
			case MenuSetting.ID_DONE:
				// Copies the three components into a new list, so the stored entry doesn't share
				// the composer's list.
				for(int i = 0 ; i < 3 ; i++)
				{
					c.add(myColor.get(i).intValue());
				}
				mList.add(c);
				setColor();
				break;
			}
			isEdit = false;
			selectColor_layout.setVisibility(View.VISIBLE);
			makeColor_layout.setVisibility(View.GONE);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Also stores addColorButton, which the menu handler and onQueryComplete later show or hide.
	 * onCreate therefore builds it before starting the query.
	 */
	public View getCustomView()
	{
		customView = getLayoutInflater().inflate(R.layout.custom_actionbar_color, null);
		title = (TextView) customView.findViewById(R.id.title);
		title.setText(getString(R.string.color));
		addColorButton = customView.findViewById(R.id.btn_color);
		addColorButton.setBackgroundResource(R.drawable.btn_actionbar_add);
		addColorButton.setOnClickListener(addColorClickListener);
		return customView;
	}
	
	/**
	 * Runs only from onQueryComplete, after the views exist.
	 */
	public void setListener()
	{
		color_red.setOnSeekBarChangeListener(colorChangeListener);
		color_green.setOnSeekBarChangeListener(colorChangeListener);
		color_blue.setOnSeekBarChangeListener(colorChangeListener);
	}

	public OnClickListener colorClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// The swatch id is the packed color assigned in setColor.
			_color = v.getId();
			v.setBackgroundResource(R.drawable.checked_mark);
			// Tapping the marked swatch again clears the mark and resets _color to 0. Tapping
			// another swatch moves the mark to it.
			if(befo != null && befo == v)
			{
				befo.setBackgroundDrawable(null);
				befo = null;
				_color = 0;
			}
			else if(befo != null)
			{
				befo.setBackgroundDrawable(null);
				befo = v;
			}
			else
			{
				befo = v;
			}
		}
	};
	
	public OnClickListener addColorClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if(!isEdit)
			{
				// The add button is hidden while composing, so edit mode is left through the menu.
				addColorButton.setVisibility(View.INVISIBLE);
				isEdit = true;
				selectColor_layout.setVisibility(View.GONE);
				makeColor_layout.setVisibility(View.VISIBLE);
				// Starts the composer at black, with all bars at zero.
				myColor = new ArrayList<Integer>();
				color_blue.setProgress(0);
				color_red.setProgress(0);
				color_green.setProgress(0);
				for(int i = 0 ; i < 3 ; i++)
					myColor.add(0);
			}
			else
			{
				isEdit = false;
				selectColor_layout.setVisibility(View.VISIBLE);
				makeColor_layout.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Parses the stored text back into mList. For example, "1,2,3,/4,5,6" splits on ",/" into
	 * "1,2,3" and "4,5,6", then each part splits on "," into three integers. Parts that don't
	 * yield exactly three pieces are skipped, and an empty string adds nothing.
	 */
	public void loadMyColor()
	{
		String colorSet = pref.getStringPreference("myColor");
		if(colorSet != null)
		{
			if(colorSet.length() == 0)
				return;
			String[] colors = colorSet.split(",/");
			for(int i = 0 ; i < colors.length ; i++)
			{
				String[] rgb = colors[i].split(",");
				if(rgb.length == 3)
				{
					ArrayList<Integer> __color = new ArrayList<Integer>();
					for(int j = 0 ; j < 3 ; j++)
					{
						__color.add(Integer.parseInt(rgb[j]));
					}
					mList.add(__color);
				}
			}
		}
	}
	
	/**
	 * Every three-part entry becomes "r,g,b,/". For example, [[1,2,3],[4,5,6]] builds
	 * "1,2,3,/4,5,6,/", and dropping the last two characters stores "1,2,3,/4,5,6". An empty list
	 * stores "".
	 */
	public void saveMyColor()
	{
		String colorSet = "";
		for(int i = 0 ; i < mList.size() ; i++)
		{
			if(mList.get(i).size() == 3)
			{
				for(int j = 0 ; j < 3 ; j++)
				{
					colorSet += mList.get(i).get(j) + ",";
				}
				colorSet += "/";
			}
		}
		if(colorSet.length() != 0)
			colorSet = colorSet.substring(0, colorSet.length()-2);
		Log.d("TAG", "Save my Color" + colorSet);
		pref.setStringPreference("myColor", colorSet);
	}

	private int defaultColor = -1;
	/**
	 * Rebuilds the whole grid. If the provider gave no colors, it shows the built-ins followed by
	 * mList; otherwise it shows only the provider colors, in the map's iteration order.
	 */
	public void setColor()
	{
		color_layout.removeAllViews();
		colorSet.clear();
		if(Common.mColorMap.size() == 0)
		{
			for(int i = 0 ; i < _colorSet.length ; i++)
			{
				ArrayList<Integer> rgb = new ArrayList<Integer>();
				for(int j = 0 ; j < _colorSet[i].length ; j++)
				{
					rgb.add(_colorSet[i][j]);
				}
				colorSet.add(rgb);
			}
			colorSet.addAll(mList);
		}
		else
		{
			Iterator<String> itr = Common.mColorMap.keySet().iterator();
			while(itr.hasNext())
			{
				int color = Common.mColorMap.get(itr.next()).intValue();
				ArrayList<Integer> rgb = new ArrayList<Integer>();
				rgb.add(Color.red(color));
				rgb.add(Color.green(color));
				rgb.add(Color.blue(color));
				
				colorSet.add(rgb);
			}
		}
		// Swatch size is a quarter of the screen width after subtracting 75 dp and 20 px. For
		// example, 1080 px at density 3 gives (1080 - 225 - 20) / 4 = 208 px, with a 21 px margin.
		int width = (int) ((getResources().getDisplayMetrics().widthPixels
				- (75*getResources().getDisplayMetrics().density)-20) / 4);
		int margin = (int)(7*getResources().getDisplayMetrics().density);
		if(width == 0)
			width = 20;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT
				, LayoutParams.WRAP_CONTENT);
		// Every cell gets width 0 and the same weight, so the four cells share a row equally. The
		// height is the swatch plus both margins, for example 208 + 42 = 250 px.
		LayoutParams _itemParams = new LayoutParams(0, width+(margin*2), width);
		RelativeLayout.LayoutParams _colorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_colorParams.setMargins(margin, margin, margin, margin);
		
		RelativeLayout.LayoutParams _deleteParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
				, RelativeLayout.LayoutParams.WRAP_CONTENT);
		_deleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		_deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// With no default, pre-marking is already done; otherwise only the first swatch matching
		// defaultColor gets the mark.
		boolean isApply = false;
		if(defaultColor == -1)
			isApply = true;
		// i advances in the inner loop, four colors per row
		for(int i = 0 ; i < colorSet.size(); )
		{
			LinearLayout line = new LinearLayout(getApplicationContext());
			line.setLayoutParams(params);
			line.setOrientation(LinearLayout.HORIZONTAL);
			// Short last rows are padded with empty cells. For example, 24 built-ins plus 2 custom
			// colors give seven rows, the last with two swatches and two blanks.
			for(int j = 0 ; j < 4 ; j++, i++)
			{
				RelativeLayout _item = new RelativeLayout(getApplicationContext());
				_item.setLayoutParams(_itemParams);
				_item.setBackgroundColor(Color.TRANSPARENT);
				ImageView colorItem = new ImageView(getApplicationContext());
				View checkItem = new View(getApplicationContext());
				if(i < colorSet.size() && colorSet.get(i).size() == 3)
				{
					int color = Color.rgb(colorSet.get(i).get(0),colorSet.get(i).get(1),colorSet.get(i).get(2));
					// The id carries the raw packed color, which colorClickListener reads back.
					// The fill uses Utils' display form of that color.
					colorItem.setId(color);
					colorItem.setLayoutParams(_colorParams);
					colorItem.setBackgroundColor(
							Utils.getDisplayColorFromColor(color));
					colorItem.setPadding(15,15,15,15);
					
					// The check view sits on top of the swatch, so it receives the tap and shows
					// the mark.
					checkItem.setId(color);
					checkItem.setLayoutParams(_colorParams);
					checkItem.setOnClickListener(colorClickListener);
					if(!isApply && color == defaultColor)
					{
						checkItem.setBackgroundResource(R.drawable.checked_mark);
						befo = checkItem;
						_color = color;
						isApply = true;
					}
						
					_item.addView(colorItem);
					_item.addView(checkItem);
				
					// Positions from the built-in count onward get a delete mark whose id is the
					// offset into mList; for example, position 25 becomes mList index 1.
					if(i >= _colorSet.length)
					{
						ImageView deleteItem = new ImageView(getApplicationContext());
						deleteItem.setId(i - _colorSet.length);
						deleteItem.setImageResource(R.drawable.delete_mark);
						deleteItem.setLayoutParams(_deleteParams);
						deleteItem.setOnClickListener(deleteClickListener);
						_item.addView(deleteItem);
					}
				}
				line.addView(_item);
			}
			color_layout.addView(line);
		}
	}
	
	/**
	 * The size check ignores an id that no longer fits mList. The removal reaches preferences only
	 * at the next save.
	 */
	public OnClickListener deleteClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			int index = v.getId();
			if(mList.size() > index)
				mList.remove(index);
			setColor();
		}
	};
	
	public OnSeekBarChangeListener colorChangeListener = new OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Restores three zero components if myColor does not hold exactly three.
			if(myColor.size() != 3)
			{
				myColor.clear();
				myColor.add(0);
				myColor.add(0);
				myColor.add(0);
			}
			
			if(seekBar == color_red)
			{
				myColor.set(0, progress);
			}
			else if(seekBar == color_green)
			{
				myColor.set(1, progress);
			}
			else if(seekBar == color_blue)
			{
				myColor.set(2, progress);
			}
			
			// Rebuilds the preview from all three components on every bar movement.
			int c = Color.rgb(myColor.get(0),myColor.get(1),myColor.get(2));
			color_display.setBackgroundColor(Utils.getDisplayColorFromColor(c));
		}
	};

	/**
	 * Back returns RESULT_CANCELED without saving custom colors. Other keys report false whatever
	 * the superclass returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return false;
	}
	
	private class QueryHandler extends AsyncQueryService {
        public QueryHandler(Context context) {
            super(context);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
            case 100:
            	// The map is shared and cleared before refilling, so colors from an earlier query
            	// don't linger.
            	Common.mColorMap.clear();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                    	// Index 1 is COLOR and index 2 is COLOR_KEY, following the order of
                    	// COLORS_PROJECTION.
                    	int color = cursor.getInt(1);
                    	String color_key = cursor.getString(2);
                    	Common.mColorMap.put(color_key, color);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            	break;
            }
            
            // No provider colors means the built-in palette plus the user's saved colors. With
            // provider colors, custom colors can't be added.
            if(Common.mColorMap.size() == 0)
            {
            	ColorSettingActivity.this.loadMyColor();
            }
            else
            {
            	ColorSettingActivity.this.addColorButton.setVisibility(View.INVISIBLE);
            }
            ColorSettingActivity.this.setListener();
            ColorSettingActivity.this.setColor();
        }
    }

}
