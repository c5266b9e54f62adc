/*
 * Layout that inflates a quoted-comment layout into itself and holds its name and text views, with
 * setters for the name, line limit and size.
 */
package by.dalviria.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.dalviria.android.R;

public class QuoteCommentView extends LinearLayout {
	
	public TextView nameView;
	public TextView textView;
	
	public QuoteCommentView(Context context) {
		super(context);
		initViews(context);
	}
	
	public QuoteCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}
	
	public final void initViews(Context context) {
		// Inflates with this view as parent, so the children are attached here and can be looked
		// up right after.
		View.inflate(context, R.layout.view_comment_quote, this);
		nameView = findViewById(R.id.name);
		textView = findViewById(R.id.text);
	}
	
	/**
	 * Returns the text view itself, not its text.
	 */
	public TextView getText() {
		return textView;
	}
	
	public void setMaxLines(int lines) {
		// Limits only the quoted text; the name line is left as is.
		textView.setMaxLines(lines);
	}
	
	public void setName(String name) {
		// Appends a colon, so "guest" shows as "guest:".
		nameView.setText(String.format("%s:", name));
	}
	
	public void setTextSize(int size) {
		// Both lines get the same size, in the TextView's default scaled-pixel unit.
		nameView.setTextSize(size);
		textView.setTextSize(size);
	}
	
}
