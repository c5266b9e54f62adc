package widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.dalviria.android.R;

import common.ViewSource;

/**
 * A no-connection message with a button that dismisses it.
 */
public class OfflineErrorView implements ViewSource<View> {

	private final Context context;
	private final View.OnClickListener listener;

	public OfflineErrorView(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View get() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundResource(android.R.color.background_light);
		TextView message = new TextView(context);
		message.setText(R.string.title_no_connection);
		message.setGravity(Gravity.CENTER);
		layout.addView(message);
		Button button = new Button(context);
		button.setText(R.string.title_retry);
		button.setOnClickListener(listener);
		layout.addView(button);
		return layout;
	}
}
