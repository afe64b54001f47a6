/*
 * A clickable horizontal filter chip that inflates filter_button into itself and shows a white
 * title beside a colored OvalStrokeView. Every constructor ends by calling init, which picks the
 * selected or plain background from isChecked at that moment. Only the boolean constructor can
 * therefore start the chip selected. Calling setChecked later changes the flag alone and leaves
 * the background as it was.
 */
package com.pelmevex.intranet.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevex.intranet.R;

public class FilterButtonView extends LinearLayout {

	private OvalStrokeView view;
	private TextView txt;
	private boolean isChecked = false;

	public FilterButtonView(Context context) {
		super(context);
		init();
	}

	public FilterButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FilterButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public FilterButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public FilterButtonView(Context context, boolean isChecked) {
		super(context);
		// The flag is set before init runs, so init chooses the selected background.
		this.isChecked = isChecked;
		init();
	}

	private void init() {
		// Converts 5 dp to pixels; at density 2.0 this gives 10.0, and the int cast below drops
		// any fraction.
		float dip5 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
				.getDisplayMetrics());

		LayoutInflater.from(getContext()).inflate(R.layout.filter_button, this);
		// Gives the chip full width and wrapped height, with 5 dp margins on the left and right.
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins((int) dip5, 0, (int) dip5, 0);
		setLayoutParams(layoutParams);
		setClickable(true);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		//noinspection deprecation
		setBackgroundDrawable(getContext().getDrawable(isChecked() ? R.drawable.filter_button_bg_selected : R.drawable.filter_button_bg));

		// These views exist only after the inflate above; setText and setOvalColor check them for
		// null.
		view = (OvalStrokeView) findViewById(R.id.oval);
		txt = (TextView) findViewById(R.id.title);
		txt.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
	}

	public void setText(String text) {
		if (txt != null) {
			txt.setText(text);
		}
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setOvalColor(@ColorInt int color) {
		if (view != null) {
			view.setOvalColor(color);
		}
	}
}
