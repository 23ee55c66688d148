/*
 * Text view that swaps its typeface for one of two app fonts from Globals, chosen once at
 * construction. The choice goes by the style of the typeface the base constructor set and by the
 * layout's textStyle attribute. Each constructor calls initTypeFace after super, so the attributes
 * are already applied.
 */
package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import net.evvotec.app.jarvis.Globals;

public class CustomFontSemiBoldTextView extends AppCompatTextView {

    public CustomFontSemiBoldTextView(Context context) {
        super(context);

        initTypeFace(null);
    }

    public CustomFontSemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initTypeFace(attrs);
    }

    public CustomFontSemiBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initTypeFace(attrs);
    }

    private void initTypeFace(AttributeSet attrs) {

        // skip the custom font in the layout preview on older platforms
        if (isInEditMode() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        int textStyle = Typeface.NORMAL;
        if (attrs != null) {
            int[] arr = new int[]{
                    android.R.attr.textStyle};

            // Only android:textStyle is requested, so index 0 below is that attribute; recycle
            // hands the TypedArray back right after reading it.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, arr);

            textStyle = ta.getInt(0, Typeface.NORMAL);
            ta.recycle();
        }

        Typeface t1 = getTypeface();
        Typeface tf = Globals.getFONT_MAIN_REGULAR(getContext());

        // With no typeface set, the regular font stays and textStyle is not consulted.
        if (t1 != null) {
            // Bold-italic (value 3) carries both the bold and the italic bit, so it is tested
            // first; bold|italic would otherwise stop at the italic branch. Bold and bold-italic
            // get the bold font, italic alone the regular one.
            if (((t1.getStyle() & Typeface.BOLD_ITALIC) ==  Typeface.BOLD_ITALIC)
                    || ((textStyle & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC)) {
                tf = Globals.getFONT_MAIN_BOLD( getContext() );
            } else if (((t1.getStyle() & Typeface.ITALIC) ==  Typeface.ITALIC)
                    || ((textStyle & Typeface.ITALIC) == Typeface.ITALIC)) {
                tf = Globals.getFONT_MAIN_REGULAR( getContext() );
            } else if (((t1.getStyle() & Typeface.BOLD) ==  Typeface.BOLD)
                    || ((textStyle & Typeface.BOLD) == Typeface.BOLD)) {
                tf = Globals.getFONT_MAIN_BOLD( getContext() );
            }
        }

        setTypeface(tf);
    }
}
