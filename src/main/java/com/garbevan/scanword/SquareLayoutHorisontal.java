/*
 * A LinearLayout that measures itself as a square with the smaller offered side; its logic matches
 * SquareLayout.
 */
package com.garbevan.scanword;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayoutHorisontal  extends LinearLayout
{

    public SquareLayoutHorisontal (Context context){
        super(context);
    }

    public SquareLayoutHorisontal (Context context, AttributeSet attributeSet, int defsStyle){
        super(context, attributeSet, defsStyle);
    }

    public SquareLayoutHorisontal (Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    /**
     * For width 800 and height 600 the side is 600. The smaller side's spec is then passed to
     * super.onMeasure for both axes, which keeps both the children and the final measured size
     * inside that square.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int finalDimension =  width > height ? height : width;

        setMeasuredDimension(finalDimension, finalDimension);

        finalDimension =  width > height ? heightMeasureSpec : widthMeasureSpec;
        super.onMeasure(finalDimension, finalDimension);
    }

}
