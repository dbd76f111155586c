/*
 * Shows a clear icon as the right compound drawable while the box has focus and text.
 * updateDeleteIcon rechecks this after focus and text changes, and an ACTION_UP over the icon's
 * column empties the text.
 */
package com.bralemex.canteen.canteenuser.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An edit box that shows a clear icon at its right while it has focus and text. Tapping the icon
 * empties the box.
 */
public class EditTextWithDelete extends AppCompatEditText {

    private Drawable deleteDrawable;

    public EditTextWithDelete(Context context) {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A single drawable is kept in the field, and onTouchEvent compares it by identity to tell
        // whether the icon is showing.
        deleteDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // Sized to one line of text so the box keeps its height.
        int size = getLineHeight();
        deleteDrawable.setBounds(0, 0, size, size);
        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Both conditions must hold, so losing focus hides the icon even when there is text.
        Drawable right = isFocused() && length() > 0 ? deleteDrawable : null;
        // The other three drawables set in the layout are kept.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateDeleteIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == deleteDrawable) {
            // Only the x range is tested, so a tap at any height in that column clears the text;
            // with width 300, right padding 10 and a 40 px icon, x from 250 to 290 counts.
            int iconLeft = getWidth() - getPaddingRight() - deleteDrawable.getBounds().width();
            if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
                // setText fires onTextChanged, which removes the icon; returning true keeps the UP
                // from reaching the usual click and cursor handling.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the super constructor's setText, before init has run.
        if (deleteDrawable != null) {
            updateDeleteIcon();
        }
    }
}
