package widget;

import android.content.Context;
import android.view.View;

import by.dalviria.android.R;

/**
 * A no-connection message with a button that dismisses it.
 */
public class OfflineErrorView extends ErrorView {

	public OfflineErrorView(Context context, View.OnClickListener listener) {
		super(context, listener, R.string.title_no_connection);
	}
}
