/*
 * Pages months horizontally and switches the page height between an expanded and a scaled-down
 * size on vertical swipes; paging can also be switched off. maxHeight and minHeight are static and
 * are set from outside, and isScaleDown is also read by MonthView to place its popup. Each switch
 * clears the adapter's item layouts, animates the scale, then sets the real height and has the
 * adapter rebuild its pages.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class MonthViewPager extends ViewPager {
	
	private float preY;
	private boolean enabled = true;
	
	/**
	 * Static, so every instance and MonthView share the same values.
	 */
	public static int maxHeight;	// HEIGHT OF EXPANDED MONTH VIEW
	public static int minHeight;	// HEIGHT OF SCALED-DOWN MONTH VIEW
	public static int actionBarHeight;
	public static boolean isScaleDown = false;
	
	public MonthViewPager(Context context) {
		super(context);
	}

	public MonthViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An exception from the pager's own handling is printed and the event reported as not
		// handled.
		try {
			if (enabled) {
				return super.onTouchEvent(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (enabled) {
			// The vertical distance is taken from DOWN to UP in raw pixels: a drag down of more
			// than 100px scales down, up by more than 100px scales up; the event still goes to
			// ViewPager so horizontal paging works.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.preY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				float curY = event.getY();
				if (preY - curY < -100) {	// SCALE DOWN
					scaleDown();
				} else if (preY - curY > 100) {	// SCALE UP
					scaleUp();
				}
			}

			return super.onInterceptTouchEvent(event);
		} else {
			// When disabled, touches are never intercepted, so they reach the child views.
			return false;
		}
	}

	public void setPagingEnabled() {
		enabled = true;
	}

	public void setPagingDisabled() {
		enabled = false;
	}

	public void scaleDown() {
		if (!isScaleDown) {
			isScaleDown = true;
			MonthViewPagerAdapter adapter = (MonthViewPagerAdapter)getAdapter();
			adapter.clearItemLayout();
			float heightRate = ((float) minHeight)/maxHeight;
			// Shrinks only vertically; the pivot is an absolute y of maxHeight, so the expanded
			// bottom edge stays still.
			ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, heightRate, 0, maxHeight);
			scale.setFillEnabled(true);
			scale.setFillAfter(true);
			scale.setDuration(500);
			scale.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The animation only changes drawing, so the real height is set here, then the
					// adapter is refreshed in a posted Runnable so it runs after the new size is
					// applied.
					MonthViewPager.this.setAnimation(null);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)MonthViewPager.this.getLayoutParams();
					params.height = minHeight;
					MonthViewPager.this.setLayoutParams(params);
					
					MonthViewPager.this.post(new Runnable() {
						@Override
						public void run() {
							MonthViewPager.this.getAdapter().notifyDataSetChanged();
						}
					});
				}
			});
			this.startAnimation(scale);
		}
	}
	
	/**
	 * SCALE UP MONTH VIEW
	 */
	public void scaleUp() {
		if (isScaleDown) {
			isScaleDown = false;
			MonthViewPagerAdapter adapter = (MonthViewPagerAdapter)getAdapter();
			adapter.clearItemLayout();
			float heightRate = ((float) maxHeight)/minHeight;
			// The pivot is the scaled-down bottom edge, so the view grows upward from it.
			ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, heightRate, 0, minHeight);
			scale.setFillEnabled(true);
			scale.setFillAfter(true);
			scale.setDuration(500);
			scale.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					MonthViewPager.this.setAnimation(null);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)MonthViewPager.this.getLayoutParams();
					params.height = maxHeight;
					MonthViewPager.this.setLayoutParams(params);
					
					MonthViewPager.this.post(new Runnable() {
						@Override
						public void run() {
							MonthViewPager.this.getAdapter().notifyDataSetChanged();
						}
					});
				}
			});
			this.startAnimation(scale);
		}
	}
	
	/**
	 * CONVERT DP TO PIXELS
	 */
	public static int convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi / 160 and truncates: 20dp at 480dpi gives 60px; 10dp at 240dpi
		// gives 15px.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}
}
