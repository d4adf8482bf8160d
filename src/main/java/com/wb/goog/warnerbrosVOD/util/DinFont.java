/*
 * Loads each DIN typeface from the assets path "fonts/<name>.ttf" on the first getTypeface call
 * and caches it in its constant. Later calls reuse that single Typeface instead of reading the
 * asset again.
 */
package com.wb.goog.warnerbrosVOD.util;

import android.graphics.Typeface;

import com.wb.goog.warnerbrosVOD.WarnerVodApp;

/**
 * DIN font enum helper used to load various DIN fonts.
 */
public enum DinFont {
	DIN_REGULAR("DIN-Regular"), DIN_MEDIUM("DIN-Medium"), DIN_BOLD("DIN-Bold");

	private final String mFontName;
	private Typeface mTypeface;

	DinFont(String font) {
		this.mFontName = font;
	}

	public Typeface getTypeface() {
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(WarnerVodApp.getAppContext().getAssets(), "fonts/" + mFontName + ".ttf");
		}
		return mTypeface;
	}
}
