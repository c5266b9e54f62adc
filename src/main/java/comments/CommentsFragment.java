/*
 * Shows the comments of one news item in a RecyclerView, loading them page by page from the API
 * and wrapping the list in a CombinedAdapter that places ad rows between comments; it also posts
 * new comments, quoted replies and votes. On a fresh view, onViewCreated calls setSortOrder, which
 * calls reload: requestComments fetches a page, loadVotes attaches the stored vote to each item,
 * and loadComments counts items through CommentLoader to build the ad-aware adapter that
 * showAdapter attaches. Later pages come from the PagingScrollListener added in addScrollListener.
 * The fields lastCommentId, order, endReached, boundaryComment and comments are shared by the
 * loading, sorting and posting paths. Voting, quoting and sending first pass through
 * AuthManager.runAuthorized, and network results are handled on the main thread.
 */
package comments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import settings.AccountHelper;

import adapter.CombinedAdapter;

import decoration.ItemSelectionProvider;

import app.tracking.AnalyticsEvent;
import app.tracking.ScreenEventTracker;

import args.BundleBuilder;
import args.FragmentArgs;

import by.melvono.core.data.comments.Comment;
import by.melvono.core.data.comments.CommentItem;
import by.melvono.core.data.comments.CommentResult;
import by.melvono.core.data.comments.VoteResult;
import by.melvono.core.data.vote.Vote;
import by.melvono.core.service.TutByAPI;
import by.melvono.core.utils.Utils;
import by.dalviria.android.fragment.news.data.article.ads.AdItem;
import by.dalviria.android.R;
import by.dalviria.android.activity.articles.ArticlesActivity;
import by.dalviria.android.app.BaseApplication;
import by.dalviria.android.fragment.news.items.NewsLinearLayoutManager;

import common.AppContextProvider;

import news.fragment.NewsDividerDecoration;

import androidx.core.content.ContextCompat;

import executors.AppExecutors;

import base.BaseFragment;
import fragments.WebFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.SingleSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import app.fontsize.FontSize;

import data.comments.CommentLoader;

import logging.LogMessage;

import app.purchase.PurchaseProvider;

import news.base.BaseNewsActivity;

import app.prefs.SerializablePreference;

import app.logging.ErrorReporter;

import results.ResultListener;

import widget.paging.PagingScrollListener;

import text.TextWatcherAdapter;

import utils.KeyboardUtils;
import app.text.CollectionUtils;
import app.text.Log2;
import app.text.Strings;

public class CommentsFragment extends BaseFragment implements Hideable {
    /**
     * Bundle keys written by onSaveInstanceState; only SAVED_LIST_VIEW_STATE is read back here, in
     * onCreate.
     */
    public static final String SAVED_LIST_VIEW_STATE = "saved_list_view_state";
    public static final String SAVED_ADAPTER_COUNT = "saved_adapter_count";

    /**
     * Called by the comments adapter when a row is liked or disliked; the listener receives the
     * new count once the server answers.
     */
    public interface VoteRequester {
        void request(String threadId, int commentItemId, boolean vote, VoteCountListener listener);
    }

    /**
     * Receives the count string from VoteResult.getCount and the vote flag that was sent;
     * applyVote calls it only when that count is non-null.
     */
    public interface VoteCountListener {
        void onCountChanged(String count, Boolean vote);
    }

    /**
     * Respond callback of the adapter; the fragment uses only commentItemId, commentText and
     * replyTo from it.
     */
    public interface QuoteListener {
        void onQuote(int newsId, int commentItemId, String threadId, int textSize, String commentText, String replyTo);
    }

    /**
     * Hands each vote to AuthManager.runAuthorized with this fragment, which decides when vote()
     * is run.
     */
    public final VoteRequester voteRequester = new VoteRequester() {
        @Override
        public void request(final String threadId, final int commentItemId, final boolean vote, final VoteCountListener listener) {
            AuthManager.runAuthorized(CommentsFragment.this, () -> vote(threadId, commentItemId, vote, listener));
        }
    };


    public View loadingView;
    public RecyclerView recyclerView;
    public View emptyView;
    public View sendButton;
    public View quoteParent;
    public TextView quoteAuthor;
    public TextView quoteText;
    public View closeQuote;
    public EditText commentEdit;
    public ArticlesActivity activity;
    public View latestButton;
    public View earliestButton;
    /**
     * Read from the "id" argument in onCreate, -1 when absent; sent with every page request and
     * new comment.
     */
    public int newsId;
    public String threadId;
    public CombinedAdapter<CommentsAdapter> wrapperAdapter;
    public CommentsAdapter commentsAdapter;
    public AuthManager authManager;
    /**
     * Text size for the adapter rows; index 1 is only a default, and onViewCreated replaces it
     * from the app settings before any adapter is built.
     */
    public FontSize orderType = FontSize.values()[1];
    /**
     * Persisted sort order, 0 by default; setSortOrder writes it and onViewCreated reads it for
     * the first load.
     */
    public final SerializablePreference<Integer> orderPref = new SerializablePreference<>(BaseApplication.getInstance(), "order.key", 0);
    /**
     * Current sort order: 1 is set by the latest button and 0 by the earliest button. It picks the
     * boundary item in onPageLoaded, what getCommentsList returns and which tab is selected.
     */
    public int order = orderPref.getValue();
    public PagingScrollListener scrollListener;
    /**
     * Paging cursor passed to getComments; -1 starts from the beginning. toCommentItem sets it to
     * each converted item's id, so after a page it holds the id of the page's last item.
     */
    public int lastCommentId = -1;
    /**
     * True once a page came back shorter than requested or failed; together with order it decides
     * whether getCommentsList exposes the locally added comments.
     */
    public boolean endReached;
    /**
     * Comments posted from this screen, appended in onActivityResult. Each loaded page drops the
     * ones not newer than boundaryComment, so only posts later than the loaded comments are kept.
     */
    public List<CommentViewModel> comments = new ArrayList<>();
    /**
     * Reference item of the last non-empty page: its last item when order is 0, its first
     * otherwise. isNewer compares timestamps against it.
     */
    public CommentViewModel boundaryComment;
    /**
     * Layout manager state from onCreate, applied once by restoreScroll and then cleared so a
     * later reload does not jump back.
     */
    public Parcelable savedListState;


    public static RecyclerView getRecyclerView(final CommentsFragment fragment) {
        return fragment.recyclerView;
    }

    public static CombinedAdapter getWrapperAdapter(final CommentsFragment fragment) {
        return fragment.wrapperAdapter;
    }

    public static CommentsAdapter getCommentsAdapter(final CommentsFragment fragment) {
        return fragment.commentsAdapter;
    }

    public static View getSendButton(final CommentsFragment fragment) {
        return fragment.sendButton;
    }

    public static View getLoadingView(final CommentsFragment fragment) {
        return fragment.loadingView;
    }

    /**
     * Passed to the adapter as a method reference, so the adapter reads the current order at each
     * call rather than the value at creation.
     */
    private Integer getSortOrder() {
        return order;
    }

    /**
     * Clamps any count to at most -1: a count of 5 gives -1 and -3 stays -3. The result reaches
     * createAdPlacement, where any value at or below 0 makes getSelectionType return 0.
     */
    public static Integer limitToMinusOne(final Integer integer) {
        return Math.min(integer, -1);
    }

    /**
     * Supplier for the adapter. With order 0, the posted comments stay hidden until the last page
     * has arrived (endReached); with any other order they are always returned.
     */
    private List getCommentsList() {
        if (order == 0 && !endReached)
            return new ArrayList<>();
        return comments;
    }

    /**
     * The reply-to name is passed on as the author shown in the quote box.
     */
    private void onQuoteRequested(final int newsId, final int commentItemId, final String threadId, final int textSize, final String commentText, final String replyTo) {
        showQuoteLater(commentItemId, commentText, replyTo);
    }

    /**
     * An error while counting becomes Integer.MAX_VALUE, so createAdPlacement gets a positive
     * count and computes selection types by position.
     */
    public static SingleSource<Integer> fallbackCount(final Throwable e) {
        return Single.just(Integer.MAX_VALUE);
    }

    private void sendComment() {
        // Without a quote, the sent text and the text kept for the local copy are the same.
        submitComment(commentEdit.getText().toString(), commentEdit.getText().toString());
    }

    private CombinedAdapter<CommentsAdapter> createPagedAdapter(final Integer non_ads_count, final CommentsAdapter adapter) {
        // Stored as a side effect because createAdPlacement, the divider decoration and the pager
        // all read commentsAdapter directly.
        commentsAdapter = adapter;
        // Math.min with Integer.MAX_VALUE returns the count unchanged; a new AdItem is created for
        // each ad view requested.
        return new CombinedAdapter<>(adapter, createAdPlacement(Math.min(Integer.MAX_VALUE, non_ads_count)), () -> createAdView(),
                Collections.singletonList(activity.getAdProviders()));
    }

    private SingleSource<CombinedAdapter<CommentsAdapter>> loadAdapter(final List<CommentViewModel> items, final Integer non_ads_count) {
        // Single.just takes an already built value, so createAdapter runs as soon as loadAdapter
        // is called; only the map into createPagedAdapter runs after subscription on the main
        // thread.
        return Single.just(createAdapter(items))
                .map(adapter -> createPagedAdapter(non_ads_count, adapter))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void onSendClick(final View view) {
        AuthManager.runAuthorized(this, () -> sendComment());
    }

    /**
     * Strictly greater, so a posted comment with the same timestamp as the boundary item is
     * dropped. boundaryComment is set before this is called in onPageLoaded.
     */
    private boolean isNewer(final CommentViewModel comment) {
        return comment.getTimestamp() > boundaryComment.getTimestamp();
    }

    private SingleSource<CombinedAdapter<CommentsAdapter>> loadComments(final List<CommentViewModel> items) {
        // Counts the items CommentLoader returns without forcing, clamps the count, falls back to
        // Integer.MAX_VALUE on error, then builds the adapter from the loaded page.
        return countComments(false)
                .map(integer -> limitToMinusOne(integer))
                .onErrorResumeNext(throwable -> fallbackCount(throwable))
                .flatMap(non_ads_count -> loadAdapter(items, non_ads_count))
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background));
    }

    private void onPageLoaded(final int pageSize, final List<CommentViewModel> items) {
        // With a page size of 20, a page of 13 items sets endReached and a page of 20 clears it.
        endReached = items.size() < pageSize;
        // An empty page leaves boundaryComment and the posted comments unchanged.
        if (items.size() > 0) {
            if (order == 0) {
                boundaryComment = items.get(items.size() - 1);
            } else {
                boundaryComment = items.get(0);
            }
            comments = CollectionUtils.filter(comments, comment -> isNewer(comment));
        }
    }

    private void onPageError(final Throwable throwable) {
        // After a failed page getCommentsList treats the list as complete and exposes the posted
        // comments.
        endReached = true;
    }

    /**
     * Looks up the vote recorded for this thread, comment and login. It returns null when not
     * authorized or when the lookup throws SQLException, and the row then shows no vote.
     */
    public final Vote fetchVote(final boolean authorized, final int commentId) {
        Vote vote = null;
        if (authorized) {
            try {
                final TutByAPI api = getApi();
                vote = api.getVote(threadId, commentId, authManager.getLogin());
            } catch (final SQLException e1) {
                e1.printStackTrace();
            }
        }
        return vote;
    }

    private void onVoteLoaded(final Boolean authorized, final CommentItem commentItem, final SingleEmitter<CommentViewModel> emitter) {
        // Converting the item also advances lastCommentId, so each page moves the cursor even if
        // no vote is found.
        final Vote vote = fetchVote(authorized, commentItem.getId());
        emitter.onSuccess(toCommentItem(commentItem, vote != null ? Boolean.valueOf(vote.vote) : null));
    }

    private SingleSource<CommentViewModel> loadVote(final Boolean authorized, final CommentItem commentItem) {
        // Single.create defers the vote lookup until subscription, on the thread that subscribes.
        return Single.create(emitter -> onVoteLoaded(authorized, commentItem, emitter));
    }

    private SingleSource<List<CommentViewModel>> loadVotes(final List<CommentItem> comment_items, final Boolean authorized) {
        // Each inner Single completes during its own subscription, so flatMapSingle emits the
        // items in input order and toList keeps the page order.
        return io.reactivex.Observable.fromIterable(comment_items)
                .flatMapSingle(commentItem -> loadVote(authorized, commentItem))
                .toList();
    }

    // The offset is not sent: the next page continues after lastCommentId.
    public Single<List<CommentViewModel>> requestComments(final int offset, final int pageSize) {
        return fetchPage(pageSize)
                .doOnSuccess(items -> onPageLoaded(pageSize, items))
                .doOnError(throwable -> onPageError(throwable));
    }

    public final Single<List<CommentViewModel>> fetchPage(final int pageSize) {
        // lastCommentId and order are read when fetchPage is called, so setSortOrder resets the
        // cursor before reload requests the first page.
        return getApi()
                .getComments(newsId, pageSize, lastCommentId, order)
                .flatMap(comment_items -> loadCommentsPage(comment_items));
    }

    private SingleSource<List<CommentViewModel>> loadCommentsPage(final List<CommentItem> comment_items) {
        // Authorization is read once per page and the same flag is used for every item on it.
        return Single.just(authManager.isAuthorized())
                .flatMap(authorized -> loadVotes(comment_items, authorized));
    }

    public final Single<Integer> countComments(final boolean force) {
        // Fails with ClassCastException when the host is not an ArticlesActivity; loadComments
        // then uses the Integer.MAX_VALUE fallback count.
        return Single.just(getBaseActivity())
                .cast(ArticlesActivity.class)
                .map(ArticlesActivity::getAdProviders)
                .flatMap(article -> loadItems(force, article))
                .map(List::size);
    }

    public static SingleSource<? extends List<?>> loadItems(final boolean force, final PurchaseProvider provider) {
        return CommentLoader.loadComments(provider, force);
    }

    private void onCommentFocus(final View v, final boolean hasFocus) {
        // Losing focus hides the soft keyboard; gaining focus does nothing here.
        if (!hasFocus) {
            KeyboardUtils.hide(getContext(), commentEdit);
        }
    }

    private void onSortLatest(final View v) {
        // setSortOrder persists the choice and reloads before the analytics event is sent.
        setSortOrder(1);
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("comment", "change_sort", "Свежие"));
    }

    private void onSortEarliest(final View v) {
        setSortOrder(0);
        Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("comment", "change_sort", "С начала"));
    }

    private void cancelQuote(final View v) {
        // hideQuote also restores the plain send listener, so the next send no longer carries the
        // quote.
        quoteParent.setVisibility(View.GONE);
        commentEdit.setHint(R.string.comment_hint);
        hideQuote();
    }

    private void sendQuotedReply(final String author, final int commentItemId, final String commentText, final View v) {
        // The server gets a BB-style quote block in front of the typed text; the wrapQuote form is
        // kept for the local copy built in handleCommentResult.
        submitComment(Quote.formatBbQuote(author, commentItemId, commentText) + commentEdit.getText().toString(),
                Quote.wrapQuote(author, commentItemId, commentText, commentEdit.getText().toString()));
    }

    private void showQuote(final String author, final int commentItemId, final String commentText) {
        // Replaces the send listener so every send carries this quote until the quote is closed or
        // hideQuote runs.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                sendQuotedReply(author, commentItemId, commentText, view);
            }

        });
        KeyboardUtils.show(getActivity(), commentEdit);
        commentEdit.setHint(R.string.respond_hint);
        quoteParent.setVisibility(View.VISIBLE);
        quoteAuthor.setText(author);
        quoteText.setText(commentText);
        closeQuote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                cancelQuote(view);
            }
        });
    }

    public final void showQuoteLater(final int commentItemId, final String commentText, final String author) {
        AuthManager.runAuthorized(this, () -> showQuote(author, commentItemId, commentText));
    }

    private void restoreScroll() {
        // Runs after the adapter is set (posted from showAdapter), so the layout manager has rows
        // to restore against.
        if (savedListState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        hideProgress();
    }

    public static boolean hasResult(final VoteResult result) {
        return result != null;
    }

    // Loads the first page, wraps it into the ad adapter and shows it.
    public final void reload() {
        // Reset so the first page decides again whether the list is complete.
        endReached = false;
        // The previous list's pager would load its next page into the new list.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        // Errors of the first page become an empty list, so an adapter is still built; later
        // errors go to onLoadFailed and onLoadError.
        addDisposable(requestComments(0, 20)
                .doOnError(Throwable::printStackTrace)
                .onErrorResumeNext(Single.just(new ArrayList<>()))
                .flatMap(this::loadComments)
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading(disposable))
                .doOnSuccess(adapter -> onAdapterReady(adapter))
                .doOnError(throwable -> onLoadFailed(throwable))
                .subscribe(this::showAdapter, this::onLoadError));
    }

    private void showLoading(final io.reactivex.disposables.Disposable disposable) {
        showProgress();
    }

    private void onAdapterReady(final CombinedAdapter<CommentsAdapter> combinedAdapter) {
        hideProgress();
    }

    private void onLoadFailed(final Throwable throwable) {
        hideProgress();
    }

    public final io.reactivex.Maybe<VoteResult> submitVote(final String threadId, final int commentItemId, final boolean vote, final VoteCountListener listener) {
        // Without authorization no request is made and the Maybe completes empty.
        if (!authManager.isAuthorized())
            return io.reactivex.Maybe.empty();
        // "be" as the app language selects "bel", any other language "rus"; submitComment makes
        // the same choice.
        return getApi().submitVote(authManager.getLogin(), threadId, commentItemId, authManager.getCookie(), vote, Strings.areEqual("be", BaseApplication.getInstance().getSettings().getLanguage()) ? "bel" : "rus")
                .doOnSuccess(result -> applyVote(listener, vote, threadId, commentItemId, result))
                .filter(result -> hasResult(result));
    }

    public final void addScrollListener() {
        // The field is assigned in the same expression, so reload can remove this listener before
        // loading a new list.
        recyclerView.addOnScrollListener(scrollListener = new PagingScrollListener() {
            @Override
            public void onLoadMore(final int page) {
                loadingView.setVisibility(View.VISIBLE);
                // The offset (page - 1) * 20 is computed, but paging follows lastCommentId; page 3
                // gives an offset of 40.
                addDisposable(applySchedulers(requestComments((page - 1) * 20, 20))
                        .subscribe(this::handleItems, this::handleError));
            }

            private void handleItems(final List<CommentViewModel> news) {
                if (!CollectionUtils.isEmpty(news)) {
                    commentsAdapter.addItems(news);
                    // Only a full page of 20 calls setLoading(false); after a shorter or empty
                    // page nothing clears the flag, and handleError sets it to true.
                    if (news.size() == 20) {
                        scrollListener.setLoading(false);
                    }
                }
                loadingView.setVisibility(View.GONE);
            }

            private void handleError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                scrollListener.setLoading(true);
                throwable.printStackTrace();
            }
        });
    }

    public final void vote(final String threadId, final int commentItemId, final boolean vote, final VoteCountListener listener) {
        // The request runs on the background executor; the result and any error are handled on the
        // main thread.
        addDisposable(submitVote(threadId, commentItemId, vote, listener)
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::handleVoteResult, this::onLoadError));
    }

    private void handleVoteResult(VoteResult result) {
        // A vote sent after the login screen updated the rows of the list shown before it.
        wrapperAdapter.notifyDataSetChanged();
        // Status 405 opens a WebFragment with the returned url, targeted back to this fragment
        // with request code 405.
        if (405 == result.getStatus()) {
            final androidx.fragment.app.Fragment fragment = FragmentArgs.withArguments(new WebFragment(),
                    new BundleBuilder().putString("url", result.getUrl()).build());
            fragment.setTargetFragment(this, 405);
            ((BaseNewsActivity) getActivity()).replaceFragment(fragment);

        } else if (403 == result.getStatus() || TextUtils.isEmpty(result.getResult())) {
            showError(getString(R.string.error_auth_required));
            Log2.getHelper(ErrorReporter.class).logError(new LogMessage("authorization missed"));
        } else {
            showError(result.getResult());
        }
    }

    /**
     * Runs in doOnSuccess before vote() switches to the main thread, so on the thread the API call
     * emits on.
     */
    private void applyVote(final VoteCountListener listener, final boolean vote, final String threadId, final int commentItemId, final VoteResult result) {
        final String count = result.getCount();
        // Only when a count is returned is the listener updated and the vote recorded through
        // setVote, which is what fetchVote reads on later loads.
        if (count != null) {
            if (listener != null) {
                listener.onCountChanged(count, vote);
            }
            try {
                getApi().setVote(threadId, commentItemId, authManager.getLogin(), vote);
            } catch (final SQLException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Expects the views to be bound, since updateSortButtons touches both tabs; the cursor reset
     * makes reload start from the first page.
     */
    public final void setSortOrder(int order) {
        this.order = order;
        orderPref.setValue(order);
        lastCommentId = -1;
        updateSortButtons();
        reload();
    }

    public final void showError(final String error_message) {
        // Null or empty messages are ignored; otherwise the first letter is upper-cased, so
        // "error" becomes "Error".
        if (!TextUtils.isEmpty(error_message)) {
            Toast.makeText(BaseApplication.getInstance(), error_message.substring(0, 1).toUpperCase() + error_message.substring(1), Toast.LENGTH_LONG).show();
        }
    }

    public final CommentViewModel toCommentItem(final CommentItem vo, final Boolean vote) {
        // Side effect the paging depends on: every converted item moves the cursor to its id.
        lastCommentId = vo.getId();
        return new CommentViewModel(newsId,
                vo.getId(),
                vo.getDate(),
                vo.getLikes(),
                vo.getDislikes(),
                vote,
                vo.getAuthor(),
                Utils.getNewsDate(vo.getDate(), getResources()),
                Quote.parseQuotes(vo.getText()),
                threadId,
                vo.getPriority());
    }

    /**
     * Decides where ads go in the combined list. A count at or below 0 makes getSelectionType
     * return 0 for every position.
     */
    public final ItemSelectionProvider createAdPlacement(final int non_ads_count) {
        return new ItemSelectionProvider() {

            @Override
            public int getSelectionType(final int listPosition) {
                // For position 3 and beyond the type is 1 + (position - 3) / 13: position 3 gives
                // 1, 15 gives 1, 16 gives 2. Below 3 only the slot right after the last of fewer
                // comments gets 1; with 2 comments, position 2 gives 1.
                return non_ads_count <= 0 ? 0 : (listPosition >= 3 ? 1 + (listPosition - 3) / 13 : (listPosition > 0 && listPosition == commentsAdapter.getItemCount() ? 1 : 0));
            }

            @Override
            public boolean isAdPosition(final int listPosition) {
                // With more than 3 comments ads sit at positions 3, 16, 29 and so on; otherwise
                // the only ad slot is right after the last comment.
                if (commentsAdapter.getItemCount() > 3)
                    return listPosition % 13 == 3;
                return listPosition == commentsAdapter.getItemCount();
            }

        };
    }

    private View createAdView() {
        return new AdItem(getContext());
    }

    public final CommentsAdapter createAdapter(final List<CommentViewModel> comments) {
        // Uses suppliers for the order and the posted comments, so the adapter always sees the
        // current values of both fields.
        final CommentsAdapter adapter = new LocalCommentsAdapter(orderType.getPointSize(), comments, CommentsFragment.this::getSortOrder, CommentsFragment.this::getCommentsList);
        adapter.setLikesCallback(voteRequester);
        adapter.setRespondCallback(new QuoteListener() {
            @Override
            public void onQuote(final int newsId, final int commentItemId, final String threadId, final int textSize, final String commentText, final String replyTo) {
                CommentsFragment.this.onQuoteRequested(newsId, commentItemId, threadId, textSize, commentText, replyTo);
            }

        });
        return adapter;
    }

    public final void submitComment(final String fullText, final String quotedText) {
        final TutByAPI api = getApi();
        // fullText is what gets posted; quotedText is used only for the local copy on success.
        final Comment account = new Comment(newsId, fullText);
        // Joins the AuthManager cookie and the AccountHelper cookie with "; ".
        final String cookie = authManager.getCookie() + "; " + AccountHelper.getCookie(getContext());
        final String domain = Strings.areEqual("be", BaseApplication.getInstance().getSettings().getLanguage()) ? "bel" : "rus";
        addDisposable(api.submitComment(account, cookie, domain)
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(commentResult -> handleCommentResult(commentResult, fullText, quotedText), this::onLoadError));
    }

    public void onCommentSent(final String successMessage) {
        // commentEdit is null until onViewCreated has run. Clearing the text also fires the text
        // watcher, which disables the send button.
        if (commentEdit != null) {
            commentEdit.setText("");
            commentEdit.invalidate();
            KeyboardUtils.hide(getContext(), commentEdit);
        }
        Toast.makeText(getAppContext(), successMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * The login callback's argument is not used; after login the same text is submitted again.
     */
    private void retryComment(final String commentText, final String quotedText, final Void v) {
        AuthManager.runAuthorized(this, () -> sendCommentWithText(commentText, quotedText));
    }

    private void sendCommentWithText(final String commentText, final String quotedText) {
        submitComment(commentText, quotedText);
    }

    public final void handleCommentResult(final CommentResult result, final String commentText, final String quotedText) {
        // On "OK" a local CommentItem is built from quotedText, the lower-cased login (or a fixed
        // fallback name) and the current time, then passed to onActivityResult with request code
        // 17 to append it to comments.
        if ("OK".equals(result.getStatus())) {
            onCommentSent(result.getMessage());
            Log2.getHelper(ScreenEventTracker.class).trackEvent(getAnalyticsScreen(), new AnalyticsEvent("news", "add_comment", String.valueOf(newsId)), "firebase_analytics", "epica");
            final Intent data = new Intent();
            data.putExtra("comment", new CommentItem(quotedText, AppContextProvider.ofNullable(authManager.getLogin()).orElse("Вы").toLowerCase(), System.currentTimeMillis()));
            onActivityResult(17, Activity.RESULT_OK, data);
            if (wrapperAdapter != null) wrapperAdapter.notifyDataSetChanged();
        } else if ("FAIL".equals(result.getStatus())) {
            // A 405 failure opens the returned url only when the result carries data and the host
            // is a BaseNewsActivity; otherwise nothing happens.
            if (405 == result.getCode()) {
                if (result.getData() != null && getActivity() instanceof BaseNewsActivity) {
                    final androidx.fragment.app.Fragment fragment = FragmentArgs.withArguments(new WebFragment(),
                            new BundleBuilder().putString("url", result.getData().getUrl()).build());
                    fragment.setTargetFragment(this, 405);
                    ((BaseNewsActivity) getActivity()).replaceFragment(fragment);
                }
            } else if (403 == result.getCode()) {
                Log2.getHelper(ErrorReporter.class).logError(new LogMessage("account exists but cookie is invalid. Result: " + result.getStatus() + " - " + result.getMessage()));
                authManager.requestLogin(getActivity(), v -> retryComment(commentText, quotedText, v));
            } else {
                // Other failures and unknown statuses are reported and the server message is
                // shown; onCommentSent clears the typed text in these cases too.
                Log2.getHelper(ErrorReporter.class).logError(new LogMessage("account exists but cookie is invalid. Result: " + result.getStatus() + " - " + result.getMessage()));
                onCommentSent(result.getMessage());
            }
        } else {
            Log2.getHelper(ErrorReporter.class).logError(new LogMessage("unknown status. Result: " + result.getStatus() + " - " + result.getMessage()));
            onCommentSent(result.getMessage());
        }
    }

    public final void updateSortButtons() {
        // Order 0 selects the earliest tab; any other value selects the latest tab.
        if (order == 0) {
            selectTab(earliestButton, latestButton);
        } else {
            selectTab(latestButton, earliestButton);
        }
    }

    public final void selectTab(final View selected, final View anotherTab) {
        selected.setSelected(true);
        anotherTab.setSelected(false);
    }

    public final void hideQuote() {
        // Installs the plain send listener; onViewCreated calls this so the button works before
        // any quote is shown.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                onSendClick(view);
            }

        });
        quoteParent.setVisibility(View.GONE);
    }

    @Override
    public AppContextProvider<String> getAnalyticsScreen() {
        return AppContextProvider.of("Comments");
    }

    @Override
    public int getTitleRes() {
        return R.string.article;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comments;
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 is the one handleCommentResult passes itself; the posted item is shown
        // with no vote.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            // A posted comment has no server id yet, so the next page still starts after the last loaded one.
            final int lastLoadedId = lastCommentId;
            comments.add(toCommentItem((CommentItem) data.getParcelableExtra("comment"), null));
            lastCommentId = lastLoadedId;
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must be an ArticlesActivity, otherwise the cast throws; createPagedAdapter
        // takes the ad providers from it.
        this.activity = (ArticlesActivity) context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Only the list position is restored; the adapter item count saved alongside it is not
        // read.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_LIST_VIEW_STATE)) {
            savedListState = savedInstanceState.getParcelable(SAVED_LIST_VIEW_STATE);
        }
        // getArguments() must not be null here; the id and thread id come only from the arguments.
        newsId = getArguments().getInt("id", -1);
        threadId = getArguments().getString("threadId");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        getBaseActivity().unregisterListener(ResultListener.class, this);
        super.onDetach();
        // Cleared after unregistering, so createPagedAdapter must not run after detach.
        activity = null;
    }

    @Override
    public int getRootViewId() {
        return R.id.indicator;
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows; the tabs are only refreshed once an adapter exists.
        if (wrapperAdapter != null)
            wrapperAdapter.notifyDataSetChanged();
        if (commentsAdapter != null)
            updateSortButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        final Bundle bundle = outState != null ? outState : new Bundle();
        // Saves the scroll state and item count only when both the list and the adapter exist.
        if (recyclerView != null && commentsAdapter != null) {
            bundle.putParcelable(SAVED_LIST_VIEW_STATE, recyclerView.getLayoutManager().onSaveInstanceState());
            bundle.putInt(SAVED_ADAPTER_COUNT, commentsAdapter.getItemCount());
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loading);
        recyclerView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);
        final LinearLayoutManager layoutManager = new NewsLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        final NewsDividerDecoration itemDecoration = new NewsDividerDecoration(getActivity(), layoutManager.getOrientation()) {
            @Override
            public boolean shouldDrawDivider(final View child) {
                // Positions and view types are those of the combined adapter, ads included.
                final int position = recyclerView.getChildAdapterPosition(child);
                int adapterItemCount = wrapperAdapter.getItemCount();
                // While featured items exist, positions up to dataCount + 1 get no divider: with 2
                // featured items, positions 0 to 3 get none.
                int dataCount = commentsAdapter.getFeaturedCount();

                // No divider around ad items (view type -15) and at the ends of the list.
                if ((position > dataCount + 1 || commentsAdapter.getFeaturedCount() == 0)
                        && position < adapterItemCount - 1
                        && wrapperAdapter.getItemViewType(position) != -15) {
                    int next = position + 1;
                    // No divider is drawn above an ad row; the last row never gets one because of
                    // the position check above.
                    return next >= adapterItemCount || wrapperAdapter.getItemViewType(next) != -15;
                }
                return false;
            }

        };
        final TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.newsListDivider, typedValue, true);
        itemDecoration.setDivider(ContextCompat.getDrawable(getActivity(), typedValue.resourceId));
        recyclerView.addItemDecoration(itemDecoration);

        sendButton = view.findViewById(R.id.send_comment);
        // Stays disabled until the text watcher sees non-empty text.
        sendButton.setEnabled(false);
        quoteParent = view.findViewById(R.id.quote_parent);
        quoteAuthor = view.findViewById(R.id.quote_author);
        quoteText = view.findViewById(R.id.quote_text);
        closeQuote = view.findViewById(R.id.close_quote);
        commentEdit = view.findViewById(R.id.comment_text);
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                CommentsFragment.this.onCommentFocus(v, hasFocus);
            }

        });
        commentEdit.addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(final Editable editable) {
                sendButton.setEnabled(editable != null && !TextUtils.isEmpty(editable.toString()));
            }
        });

        latestButton = view.findViewById(R.id.latest);
        latestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                onSortLatest(view);
            }
        });
        earliestButton = view.findViewById(R.id.earliest);
        earliestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                onSortEarliest(view);
            }
        });
        hideQuote();
        authManager = new AuthManager(getAppContext());
        // The shrift setting is an index into FontSize.values(), read before the first adapter is
        // built.
        orderType = FontSize.values()[BaseApplication.getInstance().getSettings().getShrift()];

        // On a first view the stored order triggers the first load; when the fragment keeps its
        // adapter across a new view, that adapter is reattached without loading again.
        if (wrapperAdapter == null) {
            final Integer identifier = orderPref.getValue();
            setSortOrder(identifier);
        } else
            showAdapter(wrapperAdapter);
    }

    public final void showAdapter(final CombinedAdapter<CommentsAdapter> adapter) {
        // The count is that of the combined adapter, ads included. With no items the empty view is
        // shown and the adapter is not attached.
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            wrapperAdapter = adapter;
            recyclerView.setAdapter(wrapperAdapter);
            wrapperAdapter.notifyDataSetChanged();

            // The pager is added only when the first page filled 20 rows, so a short list never
            // requests more.
            if (adapter.getItemCount() >= 20) {
                addScrollListener();
            }
            // Posted so the saved position is applied after the list lays out its new adapter.
            recyclerView.post(() -> restoreScroll());

        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
