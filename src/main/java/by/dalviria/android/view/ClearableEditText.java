/*
 * EditText that shows a clear icon in its right drawable slot while it is focused and holds text.
 * A tap on that icon replaces the text with the strategy's result, which is an empty string by
 * default. Focus and text changes show or hide the icon through one helper. Touch handling treats
 * a filled right slot as meaning the icon is shown. The view is its own touch and focus listener,
 * so listeners set from outside are stored and called after its own handling.
 */
package by.dalviria.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

public class ClearableEditText extends EditText
		implements View.OnTouchListener, View.OnFocusChangeListener {
	
	/**
	 * Maps the current text to the text set after a tap on the clear icon.
	 */
	public interface TextChangeStrategy {
		String transform(CharSequence charSequence);
	}
	
	public static class EmptyTextStrategy implements TextChangeStrategy {
		
		@Override
		public String transform(CharSequence charSequence) {
			return "";
		}
	}
	
	/**
	 * Defaults to clearing the field; the field is public, so callers can also replace it
	 * directly.
	 */
	public TextChangeStrategy textChangeStrategy = new EmptyTextStrategy();
	public Drawable clearIcon;
	public View.OnTouchListener touchListener;
	public View.OnFocusChangeListener focusChangeListener;

	public ClearableEditText(Context context) {
		super(context);
		init();
	}
	
	public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public final void init() {
		final Drawable[] compoundDrawables = getCompoundDrawables();
		// Index 2 is the right drawable: one set in the layout becomes the clear icon, otherwise a
		// platform drawable is used.
		clearIcon = compoundDrawables[2];
		if (clearIcon == null) {
			clearIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.presence_offline);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so without this the icon
		// would have zero size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		// Goes to super because the overrides below only store outside listeners; this registers
		// the view itself.
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
	}
	
	public final void updateClearIcon(final String text) {
		// While unfocused the icon stays hidden whatever the text is.
		if (isFocused()) {
			setClearIconVisible(!isEmpty(text));
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(!isEmpty(getText()));
		}
		else {
			setClearIconVisible(false);
		}
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(v, hasFocus);
		}
	}
	
	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		updateClearIcon(text.toString());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final Drawable x = getCompoundDrawables()[2];

		if (x != null) {// only react while the clear icon is shown
			// Example: width 500, right padding 16 and an icon 48 wide give a threshold of 436, so
			// a touch at x 450 counts as hitting the icon.
			final boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
			// check that the X was touched.
			if (tappedX) {
				// Every event over the shown icon is consumed, but the text only changes when the
				// finger lifts.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setText(textChangeStrategy.transform(getText()));
				}
				return true;
			}
		}
		
		// The outside listener only sees touches that miss the shown icon.
		if (touchListener != null && touchListener.onTouch(v, event)) {
			return true;
		}
		return false;
	}
	
	private void setClearIconVisible(boolean visible) {
		Drawable x = visible ? clearIcon : null;
		// Only the right slot changes; the other three drawables are passed back unchanged.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
	}
	
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
		focusChangeListener = onFocusChangeListener;
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		touchListener = onTouchListener;
	}
	
	public void setTextChangeStrategy(TextChangeStrategy textChangeStrategy) {
		this.textChangeStrategy = textChangeStrategy;
	}
	
	/**
	 * Null counts as empty.
	 */
	public static boolean isEmpty(CharSequence sequence) {
		return sequence == null || sequence.length() == 0;
	}
}
