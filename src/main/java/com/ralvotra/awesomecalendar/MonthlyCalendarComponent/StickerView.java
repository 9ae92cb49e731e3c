/*
 * A draggable sticker image with a delete button, placed in a RelativeLayout by its left and top
 * margins and kept in step with the sticker table. Position is held both in pixels (m_prevX,
 * m_prevY) and as fractions of the layout size (rate_x, rate_y). Only the fractions are stored, so
 * a sticker keeps its relative place when the layout size differs. One constructor makes a new
 * sticker at the layout centre and inserts its row at once. The other rebuilds a stored sticker
 * and needs init to attach it. Edit mode enables dragging and deleting; leaving it writes a moved
 * position back.
 */
package com.ralvotra.awesomecalendar.MonthlyCalendarComponent;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralvotra.awesomecalendar.R;

public class StickerView extends RelativeLayout {

	/**
	 * m_prevX and m_prevY are the current left and top margins in pixels. m_posX and m_posY hold
	 * the candidate margins during a move.
	 */
	private float m_posX, m_posY, m_prevX, m_prevY;
	/**
	 * Touch point at ACTION_DOWN, in the sticker image's own coordinates.
	 */
	private float m_lastTouchX, m_lastTouchY;
	private float m_imgXB, m_imgXC, m_imgYB, m_imgYC;
	private float m_dx, m_dy;

	private int _id = 0;
	private int yearmonth = 0;
	private int resId;
	private String res;

	private ImageView sticker;
	private ImageView btn_delete;
	private RelativeLayout stickerLayout;
	private double rate_x, rate_y;
	private StickerDbHelper mHelper;

	public StickerView(Context context, int resId, RelativeLayout stickerLayout, int yearmonth, StickerDbHelper mHelper) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.sticker, this);

		this.resId = resId;
		this.stickerLayout = stickerLayout;
		this.yearmonth = yearmonth;
		this.mHelper = mHelper;

		// init button
		btn_delete = (ImageView) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(deleteClickListener);
		btn_delete.setVisibility(View.INVISIBLE);

		// init sticker
		sticker = (ImageView) findViewById(R.id.sticker);
		sticker.setImageResource(resId);

		// set position
		m_prevX = stickerLayout.getWidth() / 2.0f;
		m_prevY = stickerLayout.getHeight() / 2.0f;

		int width = stickerLayout.getWidth();
		int height = stickerLayout.getHeight();

		RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(width / 2, height / 2, 0, 0);
		this.setLayoutParams(params);
		stickerLayout.addView(this);

		// Stores (0.5, 0.5) to match the centre margins set above, and the drawable by its name.
		rate_x = rate_y = 0.5;
		// The row id is kept as _id for later updates and deletes. The drawable is stored by entry
		// name, which the other constructor looks up again.
		this._id = (int) this.mHelper.insertSticker(0.5, 0.5, getResources().getResourceEntryName(resId), yearmonth);

	}

	public StickerView(Context context, int _id, String res, double _x, double _y, int yearmonth, StickerDbHelper mHelper) {

		super(context);
		LayoutInflater.from(context).inflate(R.layout.sticker, this);

		// init button
		btn_delete = (ImageView) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(deleteClickListener);
		btn_delete.setVisibility(View.INVISIBLE);

		// init sticker
		sticker = (ImageView) findViewById(R.id.sticker);
		// Resolves the stored entry name back to a drawable id in this package.
		sticker.setImageResource(getResources().getIdentifier(res, "drawable", getContext().getPackageName()));

		this._id = _id;
		this.res = res;
		this.rate_x = _x;
		this.rate_y = _y;
		this.yearmonth = yearmonth;
		this.mHelper = mHelper;
	}

	/**
	 * Attaches the sticker and converts its stored fractions to margins. When the layout has zero
	 * width or height it returns without adding the view, so call it again once the layout has a
	 * size.
	 */
	public void init(RelativeLayout stickerLayout) {

		this.stickerLayout = stickerLayout;

		int width = stickerLayout.getWidth();
		int height = stickerLayout.getHeight();

		if (width == 0 || height == 0) {
			return;
		}

		int whichConfig = getResources().getConfiguration().orientation;

		// For example, width 1080 and rate_x 0.25 give a left margin of 270.
		int l = (int) (width * rate_x);
		int t = (int) (height * rate_y);

		m_prevX = l;
		m_prevY = t;

		RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(l, t, 0, 0);

		this.setLayoutParams(params);
		stickerLayout.addView(this);
	}

	public void setEditEnabled(boolean enable) {
		if (enable) {
			btn_delete.setVisibility(View.VISIBLE);
			sticker.setOnTouchListener(stickerTouchListener);
		} else {
			btn_delete.setVisibility(View.INVISIBLE);
			sticker.setOnTouchListener(null);
			// changed is set on any ACTION_DOWN, so even a touch with no movement causes one
			// update here.
			if (changed) {
				boolean ret = mHelper.updateSticker(rate_x, rate_y, _id);
				if (!ret) {
					Toast.makeText(getContext(), "update failed", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Log.d("touch", "update is success : " + _id);
				}
			}
			changed = false;
		}
	}

	private boolean changed = false;
	private OnTouchListener stickerTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				m_lastTouchX = event.getX();
				m_lastTouchY = event.getY();
				changed = true;
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				{
					// getX is relative to the sticker, which moves with each accepted step.
					// Measuring from the down point therefore gives the finger's movement since
					// the last applied margin.
					m_dx = event.getX() - m_lastTouchX;
					m_dy = event.getY() - m_lastTouchY;

					m_posX = m_prevX + m_dx;
					m_posY = m_prevY + m_dy;

					// A step is taken only if the whole sticker stays strictly inside the layout.
					// A step that would cross an edge is dropped outright, not clamped, so the
					// sticker stops short of the edge.
					if (m_posX > 0 && m_posY > 0 &&
							(m_posX + getWidth()) < stickerLayout.getWidth() && 
							(m_posY + getHeight()) < stickerLayout.getHeight()) {

						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
						params.setMargins((int) m_posX, (int) m_posY, 0, 0);
						setLayoutParams(params);

						m_prevX = m_posX;
						m_prevY = m_posY;

						// For example, a margin of 270 in a 1080-pixel-wide layout stores 0.25.
						rate_x = ((double)m_prevX) / stickerLayout.getWidth();
						rate_y = ((double)m_prevY) / stickerLayout.getHeight();
					}
				}
				break;
			}
			// Consuming every event, ACTION_DOWN included, keeps the later MOVE and UP events
			// coming to this listener.
			return true;
		}
	};

	private OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Removes the view and its database row together, so the sticker does not return when
			// the month is loaded again.
			stickerLayout.removeView(StickerView.this);
			mHelper.deleteSticker(_id);
		}
	};
}
