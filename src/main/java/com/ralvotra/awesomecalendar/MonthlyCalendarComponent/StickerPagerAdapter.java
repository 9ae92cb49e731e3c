/*
 * Supplies the pages of a sticker palette shown in a ViewPager. In single mode each page is a row
 * of six equal image slots, and a tap on any slot creates a sticker in the month view's sticker
 * layout, saves it through the helper and leaves it in edit mode. The category index picks an
 * entry of count, and that entry sets how many pages exist. setCategory changes it and refreshes
 * the pager.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvotra.awesomecalendar.R;

public class StickerPagerAdapter extends PagerAdapter
{
	public static final int MODE_SINGLE = 1;
	public static final int MODE_MULTI = 2;
	
	/**
	 * Number of stickers per category, by the same index as CATE.
	 */
	private static final int [] count = { 10, 20 , 10, 10};
	public static final String [] CATE = { "2012 london", "Doodle", "Text", "Traditional"};
	
	private int mode;
	private int cate;
	private Context mContext;
	
	private MonthView monthView;
	private RelativeLayout stickerLayout;
	private StickerDbHelper mHelper;
	
	public StickerPagerAdapter(Context contect, int mode, MonthView monthView, StickerDbHelper mHelper) {
		this.mode = mode;
		this.cate = 0;
		this.mContext = contect;
		this.monthView = monthView;
		this.stickerLayout = monthView.stickerLayout;
		this.mHelper = mHelper;	
		
		// Keeps the month view drawn beneath it visible while stickers are laid over it.
		stickerLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	public void setCategory(int cate) {
		// Setting the current category again does nothing, so the pager is not rebuilt.
		if (this.cate != cate) {
			this.cate = cate;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// Single mode packs six stickers per page. Doodle's 20 gives 20 / 6 + 1 = 4 pages, and a
		// count of 10 gives 2. Multi mode uses one page per sticker.
		return mode == MODE_SINGLE ? count[cate] / 6 + 1 : count[cate];
	}

	@Override
	public Object instantiateItem( ViewGroup container, int position ) {
		LinearLayout layout = new LinearLayout( mContext );
		layout.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ) );

		if ( mode == MODE_SINGLE )
		{
			layout.setOrientation( LinearLayout.HORIZONTAL );
			for ( int i = 0; i < 6; ++i )
			{
				ImageView image = new ImageView( mContext );
				image.setImageResource( R.drawable.btn_done );
				image.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
				// Width 0 with weight 1.0 splits the row into six equal slots, whatever the
				// pager's width.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.FILL_PARENT, 1.0f );
				image.setLayoutParams( params );
				image.setOnClickListener( stickerClickListener );
				layout.addView( image );
			}
		}

		container.addView( layout );

		return layout;
	}

	@Override
	public void destroyItem( ViewGroup container, int position, Object object ) {
		// object is the layout returned by instantiateItem, so removing it undoes that method's
		// addView.
		container.removeView( (View) object );
	}

	@Override
	public boolean isViewFromObject( View v, Object obj ) {
		// instantiateItem returns the page view itself as its key, so identity is the whole test.
		return v.equals( obj );
	}
	

	float x, y, dx, dy;

	private View.OnClickListener stickerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			stickerLayout.post(new Runnable() {
				
				@Override
				public void run() {
					// The constructor adds the sticker to stickerLayout and inserts its database
					// row before it is handed to monthView.
					StickerView sticker = new StickerView(mContext, R.drawable.btn_done, stickerLayout, monthView.getYearMonth(), mHelper);
					monthView.addStickerItem(sticker);
					// The palette is shown only in edit mode, so the new sticker can be dragged at once.
					sticker.setEditEnabled(true);
				}
			});
		}
	};
}
