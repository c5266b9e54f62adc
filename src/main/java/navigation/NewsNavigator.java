/*
 * Opens an article in ArticlesActivity, with or without waiting for a result, and opens its
 * comments as a fragment inside the hosting news activity.
 */
package navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import by.dalviria.android.activity.articles.ArticlesActivity;
import comments.CommentsFragment;
import news.base.BaseNewsActivity;

public class NewsNavigator {

    public static void openNews(Fragment fragment, int newsId, int categoryId) {
        Intent intent = new Intent(fragment.getContext(), ArticlesActivity.class);
        // Both openNews variants put the same two extras, so their keys must stay in step.
        intent.putExtra("id", newsId);
        intent.putExtra("category_id", categoryId);
        fragment.startActivity(intent);
    }

    public static void openNews(Fragment fragment, int newsId, int categoryId, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ArticlesActivity.class);
        intent.putExtra("id", newsId);
        intent.putExtra("category_id", categoryId);
        // Calling this on the fragment delivers the result to that fragment's onActivityResult
        // with requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void openComments(Fragment fragment, int articleId, String threadId) {
        Bundle arguments = new Bundle();
        arguments.putInt("id", articleId);
        arguments.putString("threadId", threadId);
        // requireActivity throws if the fragment is detached, and the cast throws if the host is
        // not a BaseNewsActivity.
        BaseNewsActivity activity = (BaseNewsActivity) fragment.requireActivity();
        // The same arguments bundle goes both to finding or creating the fragment and to showing
        // it.
        activity.showFragment(activity.findOrCreateFragment(CommentsFragment.class, arguments), arguments);
    }
}
