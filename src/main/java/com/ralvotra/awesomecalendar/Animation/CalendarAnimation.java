package com.ralvotra.awesomecalendar.Animation;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the view flippers, and a height animation for the top area.
 */
public class CalendarAnimation {

	private static final int SLIDE_DURATION = 300;

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * Moves horizontally between the given x positions, in widths of the parent.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(SLIDE_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}

	/**
	 * Changes the view's height between 1 px and height: up to height when expand is true, down
	 * to 1 px when it is false. The caller sets the duration.
	 */
	public static class DropDownAnim extends Animation {
		private final View view;
		private final int height;
		private final boolean expand;

		public DropDownAnim(View view, int height, boolean expand) {
			this.view = view;
			this.height = height;
			this.expand = expand;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float progress = expand ? interpolatedTime : 1.0f - interpolatedTime;
			view.getLayoutParams().height = 1 + (int) ((height - 1) * progress);
			view.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}
}
