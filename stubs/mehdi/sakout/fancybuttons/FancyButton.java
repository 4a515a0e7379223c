/*
 * Replacement for the FancyButtons library, which no registry serves: a rounded, coloured button
 * with a text and an icon glyph beside it, holding only the setters that the app calls. The glyph is
 * drawn in Font Awesome, from the app's assets/fontawesome.ttf.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {

    /** Read from the assets once, for every button's icon. */
    private static Typeface iconFont;

    private final TextView iconView;
    private final TextView textView;
    private int backgroundColor = 0xFF37474F;
    private int focusBackgroundColor = 0xFF607D8B;
    private int radius;

    public FancyButton(Context context) {
        this(context, null);
    }

    /**
     * A layout gives the button its word with android:text.
     */
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getAssets(), "fontawesome.ttf");
        }
        iconView = new TextView(context);
        iconView.setTypeface(iconFont);
        textView = new TextView(context);
        addView(iconView);
        addView(textView);
        // Only android:text is read from the layout. The library's own attributes for colours,
        // radius and icon are ignored here and take effect only through the setters.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        textView.setText(a.getText(0));
        a.recycle();
        setTextColor(0xFFFFFFFF);
        updateBackground();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        iconView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
        iconView.setTextSize(size);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        updateBackground();
    }

    /**
     * The colour shown while the button is pressed or focused.
     */
    public void setFocusBackgroundColor(int color) {
        focusBackgroundColor = color;
        updateBackground();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // Keeps the glyph and the text inside the rounded ends.
        setPadding(radius / 2, radius / 4, radius / 2, radius / 4);
        updateBackground();
    }

    /**
     * The icon is a glyph, drawn as text beside the button's text.
     */
    public void setIconResource(String icon) {
        iconView.setText(icon);
    }

    /**
     * 1 puts the icon left of the text, 2 right, 3 above and 4 below.
     */
    public void setIconPosition(int position) {
        setOrientation(position > 2 ? VERTICAL : HORIZONTAL);
        removeView(iconView);
        addView(iconView, position % 2 == 1 ? 0 : 1);
    }

    public void setIconPadding(int left, int top, int right, int bottom) {
        iconView.setPadding(left, top, right, bottom);
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, shape(focusBackgroundColor));
        states.addState(new int[] {android.R.attr.state_focused}, shape(focusBackgroundColor));
        states.addState(new int[] {}, shape(backgroundColor));
        setBackground(states);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
