/*
 * A TextView whose typeface can be chosen from layout XML: the two-argument constructor reads the
 * font_name styleable attribute and passes it to TypeFaceUtil, applying the result only if one is
 * returned.
 */
package com.quavidor.classic.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.quavidor.classic.R;
import com.quavidor.classic.utils.TypeFaceUtil;

public class ClassicTextView extends AppCompatTextView {

	public ClassicTextView(Context context) {
		super(context);
	}
	
	public ClassicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ClassicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClassicTextView);
		String fontName = null;
		if(a.hasValue(R.styleable.ClassicTextView_font_name)) {
			fontName = a.getString(R.styleable.ClassicTextView_font_name);
		}
		a.recycle();
		Typeface myTypeface = TypeFaceUtil.getTypeFace(fontName);
		// A null typeface leaves the theme's default font in place; this includes the case where
		// the attribute is absent and fontName stays null.
		if(myTypeface != null) {
			setTypeface(myTypeface);
		}
	}

}
