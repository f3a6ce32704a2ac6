/*
 * Shrinks the text size one sp at a time from textSizeFull until the text fits the view's padded
 * box. The fit is measured either as one unwrapped line or as a word-wrapped StaticLayout. Sizing
 * runs when the view changes size and when text goes through setTextAutoSize; plain setText keeps
 * the old size.
 */
package com.garbevan.scanword;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the full size down, until it fits its box.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * Set through SetSigleLineAutoResize, which also turns on the TextView's own single-line mode,
	 * so measuring and drawing agree.
	 */
	public boolean isSingleLine = false;
	private float textSizeFull = 20;

	public AutoResizeTextView(Context context) {
		super(context);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The largest text size, in sp.
	 */
	public void setTextSizeFull(float size) {
		textSizeFull = size;
	}

	public void SetSigleLineAutoResize(boolean singleLine) {
		isSingleLine = singleLine;
		setSingleLine(singleLine);
	}

	/**
	 * Before layout the width and height are 0, so the text takes the full size until
	 * onSizeChanged sizes it again.
	 */
	public void setTextAutoSize(String text) {
		setText(text);
		resizeText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		resizeText(width, height);
	}

	/**
	 * Before the view has a size, the text gets the full size.
	 */
	private void resizeText(int width, int height) {
		int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
		float size = textSizeFull;
		if (textWidth > 0 && textHeight > 0) {
			// With a full size of 20 that first fits at 14, seven sizes from 20 down to 14 are
			// measured. The loop stops at 1 even if nothing fits.
			while (size > 1 && !fits(size, textWidth, textHeight)) {
				size--;
			}
		}
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	private boolean fits(float size, int width, int height) {
		// Trial sizes go on a copy, so the view's own paint keeps its size until setTextSize.
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
		String text = getText().toString();
		if (isSingleLine) {
			// One line fits when the whole string's width and one line's spacing both fit.
			return paint.measureText(text) <= width && paint.getFontSpacing() <= height;
		}
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
		return layout.getHeight() <= height;
	}
}
