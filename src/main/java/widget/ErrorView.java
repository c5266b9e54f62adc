/*
 * Builds a centred vertical layout with a message and a retry-captioned button whose click goes to
 * the caller's listener. The public constructor uses the generic error text; subclasses pass
 * another message through the protected one.
 */
package widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.dalviria.android.R;

import common.ViewSource;

/**
 * A load error message with a retry button.
 */
public class ErrorView implements ViewSource<View> {

	private final Context context;
	private final View.OnClickListener listener;
	private final int messageRes;

	public ErrorView(Context context, View.OnClickListener listener) {
		this(context, listener, R.string.error_message);
	}

	protected ErrorView(Context context, View.OnClickListener listener, int messageRes) {
		this.context = context;
		this.listener = listener;
		this.messageRes = messageRes;
	}

	@Override
	public View get() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Background and text take the theme's colours, as the list rows do.
		TypedValue color = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.tutSwipeRefreshBackground, color, true);
		layout.setBackgroundColor(color.data);
		TextView message = new TextView(context);
		// The same TypedValue is overwritten by this lookup, so the background colour has to be
		// applied before it.
		context.getTheme().resolveAttribute(R.attr.tutPrimaryTextColor, color, true);
		message.setTextColor(color.data);
		message.setText(messageRes);
		message.setGravity(Gravity.CENTER);
		layout.addView(message);
		Button button = new Button(context);
		// The caption is the retry title in every case; what a click does depends only on the
		// listener.
		button.setText(R.string.title_retry);
		button.setOnClickListener(listener);
		layout.addView(button);
		return layout;
	}
}
