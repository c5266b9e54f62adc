/*
 * A RecyclerView adapter that inflates one share row per ShareActivity. It fills each row's icon
 * and label from that entry and passes row taps to the supplied consumer.
 */
package news;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import by.dalviria.android.R;
import by.dalviria.android.share.ShareActivity;

/**
 * The installed apps an article can be shared to, in the given order; a tap hands the app on.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {

	private final Activity activity;
	/**
	 * The list is kept by reference, not copied, so changing it needs a notify call on this
	 * adapter before the rows update.
	 */
	private final List<ShareActivity> activities;
	private final Consumer<ShareActivity> onClick;

	public NewsListAdapter(Activity activity, List<ShareActivity> activities, Consumer<ShareActivity> onClick) {
		this.activity = activity;
		this.activities = activities;
		this.onClick = onClick;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the activity gives the row that activity's theme. attachToRoot is false
		// because RecyclerView attaches the row itself.
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_share_app, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ShareActivity shareActivity = activities.get(position);
		holder.icon.setImageDrawable(shareActivity.loadIcon(activity));
		holder.title.setText(shareActivity.loadLabel(activity));
		// A new listener is set on every bind, so a recycled row reports the entry it shows now,
		// not the one it held before.
		holder.itemView.setOnClickListener(v -> onClick.accept(shareActivity));
	}

	@Override
	public int getItemCount() {
		return activities.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView title;

		ViewHolder(View itemView) {
			super(itemView);
			// The views are looked up once per holder, not on each bind.
			icon = itemView.findViewById(R.id.icon);
			title = itemView.findViewById(R.id.title);
		}
	}
}
