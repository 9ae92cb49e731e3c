/*
 * Stand-in for ViewPagerIndicator's TitlePageIndicator (com.viewpagerindicator, a library project no
 * package registry serves as a jar). A strip above a ViewPager: the current page's title
 * (PagerAdapter.getPageTitle) in the middle in the selected colour, the titles of the pages before
 * and after it at the left and right edges in the text colour. It follows the pager's page changes.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private int mTextColor = Color.GRAY;
	private int mSelectedColor = Color.BLACK;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics()));
	}

	public void setTextColor(int color) {
		mTextColor = color;
		invalidate();
	}

	public void setSelectedColor(int color) {
		mSelectedColor = color;
		invalidate();
	}

	/** Shows the pager's titles from now on, starting at initialPosition. */
	public void setViewPager(ViewPager view, int initialPosition) {
		mViewPager = view;
		// No adapter check here; ViewPagerIndicator throws IllegalStateException when the pager
		// has no adapter.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(initialPosition);
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
	}

	/**
	 * Empty here; ViewPagerIndicator keeps the scroll offset and redraws so titles slide with the
	 * swipe.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		int height = fm.descent - fm.ascent + getPaddingTop() + getPaddingBottom() + (int) mPaint.getTextSize();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		if (adapter == null)
			return;
		int current = mViewPager.getCurrentItem();
		// Only the neighbours are drawn, at fixed places, while ViewPagerIndicator lays out every
		// title and clips them at the edges.
		float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f;
		drawTitle(canvas, adapter, current - 1, Paint.Align.LEFT, getPaddingLeft(), y, mTextColor);
		drawTitle(canvas, adapter, current, Paint.Align.CENTER, getWidth() / 2f, y, mSelectedColor);
		drawTitle(canvas, adapter, current + 1, Paint.Align.RIGHT, getWidth() - getPaddingRight(), y, mTextColor);
	}

	private void drawTitle(Canvas canvas, PagerAdapter adapter, int page, Paint.Align align, float x, float y,
			int color) {
		if (page < 0 || page >= adapter.getCount())
			return;
		CharSequence title = adapter.getPageTitle(page);
		if (title == null)
			return;
		mPaint.setColor(color);
		mPaint.setTextAlign(align);
		canvas.drawText(title.toString(), x, y, mPaint);
	}
}
