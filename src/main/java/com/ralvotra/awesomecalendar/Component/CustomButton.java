/*
 * ImageView that gives press feedback. On touch down it shows a pressed drawable, or dims the
 * image with a half-transparent black overlay when there is none. It restores the normal drawable
 * and clears the filter on release, cancel, outside touches and when a drag leaves its bounds. The
 * two drawables come either from resource ids or from the CustomButton styleable attributes, and
 * click sounds are turned off.
 */
package com.ralvotra.awesomecalendar.Component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvotra.awesomecalendar.R;

public class CustomButton extends ImageView {

	private Drawable image;
	private Drawable onImage;

	public CustomButton(Context context, int imageResource, int onImageResource) {
		super(context);
		image = context.getResources().getDrawable(imageResource);
		onImage = context.getResources().getDrawable(onImageResource);
		setImage(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImage(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		setImage(context, attrs);
	}

	/**
	 * Styleable index 0 is the normal image and index 1 the pressed one; an attribute that is not
	 * set gives null, and touches then use the dim overlay.
	 */
	private void setImage(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomButton);
		image = typedArray.getDrawable(0);
		onImage = typedArray.getDrawable(1);
		setImageDrawable(image);
		// The TypedArray must be recycled once its values are read.
		typedArray.recycle();
		setSoundEffectsEnabled(false);
	}

	private void setImage(Context context) {
		setImageDrawable(image);
		setSoundEffectsEnabled(false);
	}

	@Override
	public void setImageResource(int rid) {
		super.setImageResource(rid);
		// Keeps image in step, so restoring after a touch shows the new picture rather than the
		// old one.
		image = getContext().getResources().getDrawable(rid);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Called first so the base class still handles clicks and press state.
		super.onTouchEvent(e);
		boolean ret = true;
		final int action = e.getAction();
		final float x = e.getX();
		final float y = e.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// SRC_ATOP tints only the pixels the image draws, leaving transparent areas clear.
				if (onImage != null)
					setImageDrawable(onImage);
				else
					setColorFilter(Color.argb(128, 0, 0, 0),
							PorterDuff.Mode.SRC_ATOP);
				break;
			case MotionEvent.ACTION_MOVE:
				// Leaving the view bounds mid-drag restores the normal look and reports the event
				// as not handled.
				if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
					setBackground();
					ret = false;
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				setBackground();
				break;
			case MotionEvent.ACTION_CANCEL:
				setBackground();
				break;
			case MotionEvent.ACTION_UP:
				setBackground();
				break;
			// Any other action also restores the image and returns false.
			default:
				setBackground();
				ret = false;
				break;
		}

		return ret;
	}

	private void setBackground() {
		setColorFilter(null);
		setImageDrawable(image);
	}
}
