/*
 * Text view that, on every size change, sets its line count to the number of whole lines fitting
 * in the new height.
 */
package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class AdaptingLineTextView extends AppCompatTextView {

    public AdaptingLineTextView(Context context) {
        super(context);
    }

    public AdaptingLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptingLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division drops a partial line: height 100 with line height 32 gives 3.
        int lineCount = h/getLineHeight();

        // Below one line height the count is 0, and the previous line setting stays.
        if (lineCount > 0) {
            setLines(lineCount);
        }
    }
}
