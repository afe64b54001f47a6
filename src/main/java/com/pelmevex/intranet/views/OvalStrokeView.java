/*
 * A plain View whose background is the oval_stroke drawable, with only its outline color changed
 * through setOvalColor. The ticket adapters and FilterButtonView use it this way.
 */
package com.pelmevex.intranet.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelmevex.intranet.R;

public class OvalStrokeView extends View {

	public OvalStrokeView(Context context) {
		super(context);
		init();
	}

	public OvalStrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OvalStrokeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public OvalStrokeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		setBackground(ContextCompat.getDrawable(getContext(), R.drawable.oval_stroke));
	}

	/**
	 * Requires the background to still be a GradientDrawable from a shape resource; any other
	 * background fails the cast. The stroke width of 2 is in pixels, not dp.
	 */
	public void setOvalColor(@ColorInt int color) {
		GradientDrawable bgShape = ((GradientDrawable) getBackground());
		bgShape.setStroke(2, color);
	}

}
