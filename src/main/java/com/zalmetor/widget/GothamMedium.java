/*
 * TextView that applies one font loaded from the app's assets; each constructor stores the context
 * and then calls setFontTypeFace, which gets the font through a lazily filled static cache, so the
 * first view reads the asset file and later views reuse that Typeface.
 */
package com.zalmetor.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * TextView with GothamMedium font
 * */
public class GothamMedium extends TextView {
	private Typeface typeface;
	/**
	 * Shared by all instances; stays null until the first view is constructed.
	 */
	private static Typeface gothamMedium;
	Context context;

	public GothamMedium(Context context) {
		super(context);
		this.context = context;
		setFontTypeFace();
	}

	public GothamMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFontTypeFace();
	}

	public GothamMedium(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setFontTypeFace();
	}

	private void setFontTypeFace() {
		typeface = GothamMedium.getFontTypeface(context);
		// Style 0 is Typeface.NORMAL.
		setTypeface(typeface, 0);
	}

	private static Typeface getFontTypeface(Context context) {
		if (gothamMedium == null) {
			gothamMedium = Typeface.createFromAsset(context.getAssets(),
					"fonts/Gotham-Medium.ttf");
			Log.e("GothamMedium", "font created");
		}
		return gothamMedium;
	}
}
