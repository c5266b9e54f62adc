/*
 * Extends ListBackedAdapter over the given items and builds each row as a TextView, from a reused
 * or a newly inflated view.
 */
package app.news.article;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import app.adapter.ListBackedAdapter;
import app.text.Strings;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;
import by.melvono.core.data.article.RelativeNews;

/**
 * Titles of the news related to an article, in the reader's language and the article's font size.
 */
public class RelativeNewsAdapter extends ListBackedAdapter<RelativeNews> {

	private final Activity activity;
	private final int fontSize;

	public RelativeNewsAdapter(Activity activity, int fontSize, List<RelativeNews> items) {
		super(items);
		this.activity = activity;
		this.fontSize = fontSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, since both reused and new views are cast to
		// one.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.list_item_relative_news, parent, false));
		RelativeNews news = getItem(position);
		// Read on every bind, so a language change shows as rows are bound again.
		boolean russian = Strings.areEqual("ru", BaseApplication.getInstance().getSettings().getLanguage());
		// The alternate title is used only when the language is not "ru" and that title is
		// non-empty; otherwise the main title is used.
		view.setText(russian || TextUtils.isEmpty(news.getTitleBel()) ? news.getTitle() : news.getTitleBel());
		// setTextSize with a plain number takes sp units.
		view.setTextSize(fontSize);
		return view;
	}
}
