/*
 * Robolectric UI tests of CommentsFragment inside ArticlesActivity, run against a local
 * NewsServer, with accounts held by the SharedAccountManager shadow. openComments opens an
 * article, waits for its resumed article page to know its threadId, then opens the comments. rows
 * binds every adapter position into fresh holders so tests can read CommentItemViews whether or
 * not they are on screen. idle pumps the main looper until a condition holds or time runs out. The
 * tests cover paging and sort order, voting and replying behind a login, collapsing featured
 * comments, and an expired session.
 */
package comments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.RegistrationFragment;
import by.dalviria.android.R;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.dalviria.android.app.BaseApplication;
import by.melvono.core.data.comments.Comment;
import by.melvono.core.data.comments.CommentItem;
import by.melvono.core.service.TutByAPI;

import newsserver.AppServer;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow applies to every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharedAccountManager.class)
public class CommentsFragmentTest {

    private final NewsServer server = new NewsServer();
    private TutByAPI api;

    @Before
    public void startServer() throws Exception {
        server.start();
        AppServer.pointAppAt(server);
        api = BaseApplication.getInstance().getApi();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void articleOpensCommentsThatPageAndSort() throws Exception {
        String cookie = api.getTutByClientApi().authorize("editor", "editor-pass").blockingGet().getCookie();
        // Posts 42 comments as editor, 2 ms apart. Article 1001 already has 3 comments, so there
        // are 45 in all.
        for (int i = 1; i <= 42; i++) {
            assertEquals("OK", api.submitComment(new Comment(1001, "Комментарий " + i), cookie, "rus").blockingGet().getStatus());
            Thread.sleep(2);
        }
        CommentsFragment comments = openComments(1001);
        List<String> texts = texts(comments);
        // The first page holds 20 rows, and in the default order it starts with an existing
        // comment.
        assertEquals(20, texts.size());
        assertEquals("Хорошая новость для заёмщиков.", texts.get(0));

        // Index 39 holds "Комментарий 37". With 40 rows loaded, that is the 3 existing comments
        // followed by posted comments 1 to 37, oldest first.
        scrollDown(comments, 40);
        assertEquals("Комментарий 37", texts(comments).get(39));

        // After switching to latest-first, comment 42 is on top, the button is selected, and the
        // "order.key" preference holds 1.
        comments.latestButton.performClick();
        idle(() -> texts(comments).get(0).equals("Комментарий 42"));
        assertEquals("Комментарий 42", texts(comments).get(0));
        assertTrue(comments.latestButton.isSelected());
        assertEquals(1, (int) new app.prefs.SerializablePreference<>(BaseApplication.getInstance(), "order.key", 0).getValue());
        // Pages to 40 and then 45 rows. 45 distinct texts mean no page repeated a row, and the
        // oldest existing comment ends the list.
        scrollDown(comments, 40);
        scrollDown(comments, 45);
        texts = texts(comments);
        assertEquals(45, new java.util.HashSet<>(texts).size());
        assertEquals("Хорошая новость для заёмщиков.", texts.get(44));
        comments.recyclerView.scrollToPosition(44);
        // A fixed 300 ms of looper time so the layout settles before the last visible position is
        // read.
        idle(() -> false, 300);
        assertEquals(44, ((LinearLayoutManager) comments.recyclerView.getLayoutManager()).findLastVisibleItemPosition());
    }

    /**
     * Scrolling to the last item triggers loading of the next page. The wait stops once at least
     * loaded rows exist, and the exact assert then catches an overshoot.
     */
    private static void scrollDown(CommentsFragment comments, int loaded) throws Exception {
        comments.recyclerView.scrollToPosition(comments.recyclerView.getAdapter().getItemCount() - 1);
        idle(() -> texts(comments).size() >= loaded, 3000);
        assertEquals(loaded, texts(comments).size());
    }

    @Test
    public void voteAndPostNeedALoginThenCount() throws Exception {
        // Article 1018 has 3 comments, and the first one starts with 20 likes.
        CommentsFragment comments = openComments(1018);
        ArticlesActivity activity = (ArticlesActivity) comments.requireActivity();
        CommentItemView first = row(comments, 0);
        assertEquals("20", first.likesView.getText().toString());
        // Voting without an account must open RegistrationFragment.
        first.likesIconView.performClick();
        idle(() -> activity.getCurrentFragment() instanceof RegistrationFragment);
        RegistrationFragment login = (RegistrationFragment) activity.getCurrentFragment();

        login.loginView.setText("reader");
        // With a wrong password the login fails: the error toast appears, the login screen stays,
        // and no account is stored.
        login.passwordView.setText("wrong");
        login.getView().findViewById(R.id.sign_in).performClick();
        idle(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getCurrentFragment() instanceof RegistrationFragment);
        assertEquals(0, AccountManager.get(activity).getAccountsByType("by.dalviria.android.news").length);

        // A correct password returns to the comments, and the vote made before login is counted
        // (20 becomes 21). The account is stored as "reader" with the second cookie in its user
        // data.
        login.passwordView.setText("reader-pass");
        login.getView().findViewById(R.id.sign_in).performClick();
        idle(() -> activity.getCurrentFragment() instanceof CommentsFragment && "21".equals(row(comments, 0).likesView.getText().toString()));
        Account account = AccountManager.get(activity).getAccountsByType("by.dalviria.android.news")[0];
        assertEquals("reader", account.name);
        assertNotNull(AccountManager.get(activity).getUserData(account, "by.dalviria.android.USER_DATA_COOKIE2"));
        assertEquals("21", row(comments, 0).likesView.getText().toString());

        // Replying to the second row opens a quote of that comment, written by "coach".
        row(comments, 1).replyView.performClick();
        idle(() -> comments.quoteParent.getVisibility() == View.VISIBLE);
        assertEquals("coach", comments.quoteAuthor.getText().toString());
        comments.commentEdit.setText("Согласен");
        comments.sendButton.performClick();
        // Four rows after posting, one more than the article had.
        idle(() -> rows(comments).size() == 4);
        assertEquals("Комментарий добавлен", ShadowToast.getTextOfLatestToast());
        CommentItemView posted = row(comments, 3);
        assertEquals("reader", posted.comment.getName());
        assertEquals("coach", posted.comment.getBlocks().get(0).getAuthor());
        assertEquals("Защита сыграла отлично.", posted.comment.getBlocks().get(0).getText());
        // The new row keeps the quoted text in its first block, while joinText gives back only the
        // reply "Согласен".
        assertEquals("Согласен", Quote.joinText(posted.comment.getBlocks()));
        List<CommentItem> stored = api.getComments(1018, 20, 0, 0).blockingGet();
        // On the server the reply is stored with the quote inlined as a [QUOTE=author;id] prefix.
        assertEquals("[QUOTE=coach;9]Защита сыграла отлично.[/QUOTE]Согласен", stored.get(3).getText());
    }

    @Test
    public void featuredCommentsLeadAndCollapse() throws Exception {
        CommentsFragment comments = openComments(1005);
        // Article 1005 shows two comments, and the first one is drawn as a FeaturedCommentView
        // under a header titled for featured comments.
        assertEquals(java.util.Arrays.asList("Шины уже поменял!", "Рано ещё для снега."), texts(comments));
        assertTrue(row(comments, 0) instanceof FeaturedCommentView);
        View header = comments.recyclerView.getLayoutManager().findViewByPosition(0);
        assertEquals(comments.getString(R.string.title_header_featured_comments),
                ((TextView) header.findViewById(R.id.title)).getText().toString());

        // Clicking the header collapses the featured block. One comment row remains, and the
        // adapter then has 3 items.
        header.performClick();
        idle(() -> texts(comments).size() == 1);
        assertEquals(java.util.Collections.singletonList("Рано ещё для снега."), texts(comments));
        assertEquals(3, comments.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void staleSessionIsRefusedAndAsksForALoginAgain() throws Exception {
        // Seeds an account whose two session cookies are no longer accepted.
        Bundle userData = new Bundle();
        userData.putString("by.dalviria.android.USER_DATA_COOKIE", "session=expired");
        userData.putString("by.dalviria.android.USER_DATA_COOKIE2", "session=expired");
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("reader", "by.dalviria.android.news"), null, userData);
        CommentsFragment comments = openComments(1001);
        ArticlesActivity activity = (ArticlesActivity) comments.requireActivity();

        // A dislike with the expired session shows the auth-required toast and leaves the count at
        // 1.
        row(comments, 0).dislikesIconView.performClick();
        idle(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_auth_required), ShadowToast.getTextOfLatestToast());
        assertEquals("1", row(comments, 0).dislikesView.getText().toString());

        // Posting with the expired session opens RegistrationFragment and removes the account. The
        // server still has its 3 comments.
        comments.commentEdit.setText("Проверка");
        comments.sendButton.performClick();
        idle(() -> activity.getCurrentFragment() instanceof RegistrationFragment);
        assertTrue(String.valueOf(activity.getCurrentFragment()), activity.getCurrentFragment() instanceof RegistrationFragment);
        assertEquals(0, AccountManager.get(activity).getAccountsByType("by.dalviria.android.news").length);
        assertEquals(3, api.getComments(1001, 20, 0, 0).blockingGet().size());
    }

    private CommentsFragment openComments(int articleId) throws Exception {
        // The article id goes in the "id" extra of the ArticlesActivity intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticlesActivity.class).putExtra("id", articleId);
        ArticlesActivity activity = Robolectric.buildActivity(ArticlesActivity.class, intent).setup().get();
        // Waits until a resumed article page exists and has its threadId, before asking it to open
        // the comments.
        idle(() -> page(activity) != null && page(activity).threadId != null);
        page(activity).openComments();
        // The fragment is returned only after its adapter is set, so callers can read rows at
        // once.
        idle(() -> activity.getCurrentFragment() instanceof CommentsFragment
                && ((CommentsFragment) activity.getCurrentFragment()).commentsAdapter != null);
        return (CommentsFragment) activity.getCurrentFragment();
    }

    private static app.news.article.ArticleFragment page(ArticlesActivity activity) {
        if (activity.getCurrentFragment() != null) {
            // Searches the current fragment's children for the first ArticleFragment that is
            // resumed. It returns null if there is no current fragment or no such child.
            for (Fragment fragment : activity.getCurrentFragment().getChildFragmentManager().getFragments()) {
                if (fragment instanceof app.news.article.ArticleFragment && fragment.isResumed()) {
                    return (app.news.article.ArticleFragment) fragment;
                }
            }
        }
        return null;
    }

    /** Binds each comment row of the list through its adapter, in list order. */
    private static List<CommentItemView> rows(CommentsFragment comments) {
        RecyclerView.Adapter adapter = comments.recyclerView.getAdapter();
        List<CommentItemView> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Fresh holders are created and bound for every position, so this costs a full bind on
            // each call. Rows whose view is not a CommentItemView, such as headers, are skipped.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(comments.recyclerView, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            if (holder.itemView instanceof CommentItemView) {
                rows.add((CommentItemView) holder.itemView);
            }
        }
        return rows;
    }

    private static CommentItemView row(CommentsFragment comments, int index) {
        // The index counts comment rows only, not header rows.
        return rows(comments).get(index);
    }

    private static List<String> texts(CommentsFragment comments) {
        List<String> texts = new ArrayList<>();
        for (CommentItemView row : rows(comments)) {
            // Each row's text is joined from its blocks by Quote.joinText.
            texts.add(Quote.joinText(row.comment.getBlocks()));
        }
        return texts;
    }

    static void idle(BooleanSupplier done) throws Exception {
        // Waits at most 5 seconds.
        idle(done, 5000);
    }

    static void idle(BooleanSupplier done, long millis) throws Exception {
        // Each round advances the main looper by 100 ms, checks the condition, then sleeps 20 ms
        // so server threads can progress. On timeout it returns silently, leaving the caller's
        // assert to fail. A condition that is always false makes it a fixed wait.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
