/*
 * A LinearLayout that makes itself square, with the side equal to the smaller of the two sizes it
 * is offered.
 */
package com.garbevan.scanword;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {
    public SquareLayout (Context context){
        super(context);
    }

    public SquareLayout (Context context, AttributeSet attributeSet, int defsStyle){
        super(context, attributeSet, defsStyle);
    }

    public SquareLayout (Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    /**
     * For width 1080 and height 1500 the side is 1080. super.onMeasure sets the size again from
     * the specs it receives, so passing the smaller side's spec for both axes keeps the final
     * result square. The spec mode is ignored, so an UNSPECIFIED size of 0 gives 0.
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
