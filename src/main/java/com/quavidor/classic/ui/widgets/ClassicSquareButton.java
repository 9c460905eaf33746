package com.quavidor.classic.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Lays out its children in a square box whose side follows the smaller of the two offered sizes.
 */
public class ClassicSquareButton extends LinearLayout {

    private final double mscale = 1.0;

    public ClassicSquareButton(Context context) {
        super(context);
    }

    public ClassicSquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        //scales the height based on the scaling value
        int scaledWidth = (int) ((height * mscale) + 0.5);

        //if the original width is larger than the scaled width, use the scaled width as our new width
        if (width > scaledWidth) {
            width = scaledWidth;
        } else {
            //else use original width and use it to calculate our new height
            height = (int) ((width / mscale) + 0.5);
        }

        // Both specs are forced to EXACTLY, so the parent's measure mode is dropped and only the
        // sizes computed above count.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void GetDeviceMetrics() {
    }
}
