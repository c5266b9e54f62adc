/*
 * Shows one comment row: nickname, time, the body split into quote and plain blocks, a reply
 * button and like and dislike counters. bind fills the views from a CommentViewModel and must run
 * before any click, since the click paths read the stored comment, voteHandler and commentKey. A
 * vote click goes through requestVote to the VoteRequester; a numeric response larger than the
 * count at click time is posted to the main thread, where the result handler rewrites both
 * counters. updateLikes and updateDislikes write the same vote slot on the comment, so whichever
 * runs last decides the stored selection.
 */
package comments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.dalviria.android.R;
import by.dalviria.android.view.QuoteCommentView;

import androidx.core.content.ContextCompat;

import androidx.core.util.Consumer;

import util.VotePair;

public class CommentItemView extends RelativeLayout {
    public TextView nicknameView;
    public TextView timeView;
    public LinearLayout fullCommentLayout;
    public LinearLayout infoGroup;
    public TextView replyView;
    public TextView likesView;
    public ImageView likesIconView;
    public TextView dislikesView;
    public ImageView dislikesIconView;

    public CommentViewModel comment;
    public CommentsFragment.VoteRequester voteHandler;
    public CommentsFragment.QuoteListener replyHandler;
    /**
     * Copied from the comment in each bind and sent with every vote request.
     */
    public int commentId;
    public String commentKey;

    public CommentItemView(Context context) {
        super(context);
        // getLayoutId runs here, before any subclass field is initialised, so an override must not
        // depend on its own fields; the inflated layout needs every id looked up below, or the
        // matching field is null.
        inflate(context, getLayoutId(), this);
        nicknameView = findViewById(R.id.nickname);
        timeView = findViewById(R.id.time);
        fullCommentLayout = findViewById(R.id.full_comment);
        infoGroup = findViewById(R.id.info_group);
        replyView = findViewById(R.id.reply);
        likesView = findViewById(R.id.likes);
        likesIconView = findViewById(R.id.likesIcon);
        dislikesView = findViewById(R.id.dislikes);
        dislikesIconView = findViewById(R.id.dislikesIcon);
    }

    public int getLayoutId() {
        return R.layout.list_item_comment;
    }

    public void bind(
            final CommentViewModel comment,
            final int commentSize,
            final CommentTextRenderer commentTextRenderer,
            final CommentsFragment.VoteRequester voteHandler,
            final CommentsFragment.QuoteListener replyHandler) {
        this.comment = comment;
        this.voteHandler = voteHandler;
        this.replyHandler = replyHandler;
        this.commentId = comment.getId();
        this.commentKey = comment.getThreadId();
        nicknameView.setText(comment.getName());
        timeView.setText(comment.getFormattedTime());
        // Line count is known only after layout, so the check waits for a global layout pass. If
        // the time wraps onto two or more lines the info group stacks vertically, otherwise it
        // lays out side by side. Each bind registers a new listener, and removing it after its
        // first pass keeps the check to once per bind.
        timeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                DisplayMetrics metrics = getResources().getDisplayMetrics();


                // Logs the time's line count, the summed nickname and time widths and the screen
                // width in pixels.
                Log.i("CommentItemListView", "2# checkOut " +
                        "lines: " + getTimeView(CommentItemView.this).getLineCount()
                        + " w:" + (getNicknameView(CommentItemView.this).getWidth() + getTimeView(CommentItemView.this).getWidth())
                        + " d:" + metrics.widthPixels);

                if (getTimeView(CommentItemView.this).getLineCount() > 1) {
                    getInfoGroup(CommentItemView.this).setOrientation(LinearLayout.VERTICAL);
                } else {
                    getInfoGroup(CommentItemView.this).setOrientation(LinearLayout.HORIZONTAL);
                }


                // remove listener to prevent multiple calls
                getTimeView(CommentItemView.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Both updates store the same selection, so it ends as comment.getVote() whichever
        // runs first.
        updateLikes(comment.getLikes(), comment.getVote());
        likesIconView.setOnClickListener(v -> onLikeClick(comment, v));
        updateDislikes(comment.getDislikes(), comment.getVote());
        dislikesIconView.setOnClickListener(v -> onDislikeClick(comment, v));
        // A row can be bound again with another comment, so the old blocks are cleared first;
        // otherwise each bind would append another copy of the body.
        fullCommentLayout.removeAllViews();
        for (Quote quote: comment.getBlocks()) {
            // Quote blocks get a quote view, with the author's name when one is set, rendered from
            // the block's HTML; other blocks use their plain text.
            if (quote.isBlock()) {
                QuoteCommentView quoteLayout = new QuoteCommentView(getContext());
                if (quote.getAuthor() != null) {
                    quoteLayout.setName(quote.getAuthor());
                }
                commentTextRenderer.showComment(
                        quoteLayout.getText(),
                        quote.toHtml(getResources())
                );
                fullCommentLayout.addView(quoteLayout);
            } else {
                TextView commentBody = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.view_comment_body, null);
                // Set before showComment because the renderer reads the view's text size to scale
                // inline images; TextView.setTextSize(float) takes scaled pixels, so commentSize
                // is in sp.
                commentBody.setTextSize(commentSize);
                commentTextRenderer.showComment(commentBody, quote.getText());
                fullCommentLayout.addView(commentBody);
            }
        }
        replyView.setOnClickListener(v -> onReplyClick(comment, commentSize, v));
    }

    /**
     * Selection false means the user had disliked, and a new like takes that dislike away: 3 dislikes
     * with selection false shows 2 dislikes. The condition reads the selection before either call
     * overwrites it. Dislikes are updated first with null and likes last, so the stored selection
     * ends as r.second; swapping the calls would leave it null.
     */
    private void onLikeResult(VotePair<Integer, Boolean> r) {
        updateDislikes((
                comment.getVote() == null ||
                comment.getVote())? comment.getDislikes() : comment.getDislikes() - 1,
                null);

        updateLikes(r.first, r.second);
    }

    /**
     * The current like count is the threshold: the count in the response is applied only if it is
     * larger, so a response that does not raise the count leaves both counters unchanged.
     */
    private void onLikeClick(CommentViewModel comment, View v) {
        requestVote(
                comment.getLikes(),
                true,
                this::onLikeResult
        );
    }

    /**
     * Mirror of onLikeResult: a prior like (selection true) takes one from the likes.
     * updateDislikes runs last so its selection is the one kept.
     */
    private void onDislikeResult(VotePair<Integer, Boolean> r) {
        updateLikes((
                comment.getVote() != null &&
                comment.getVote())? comment.getLikes() - 1 : comment.getLikes(),
                null);

        updateDislikes(r.first, r.second);
    }

    /**
     * Same as onLikeClick, with the dislike count as threshold.
     */
    private void onDislikeClick(CommentViewModel comment, View v) {
        requestVote(
                comment.getDislikes(),
                false,
                this::onDislikeResult
        );
    }

    /**
     * Does nothing without a reply listener; the listener gets the whole body as one string joined
     * from all blocks, the author name and the ids of the news item, comment and thread.
     */
    private void onReplyClick(CommentViewModel comment, int textSize, View v) {
        if (replyHandler != null) {
            replyHandler.onQuote(
                    comment.getNewsId(),
                    comment.getId(),
                    comment.getThreadId(),
                    textSize,
                    Quote.joinText(comment.getBlocks()),
                    comment.getName()
            );
        }
    }

    public static void postVoteResult(
            Consumer<VotePair<Integer, Boolean>> handler,
            int state,
            Boolean selected
    ) {
        handler.accept(new VotePair<>(state, selected));
    }

    /**
     * key is the new count as text, read with Integer.decode, which also takes forms such as 0x1F.
     * Example: rank 3 and key "5" post (5, selected) to the main looper, so the view updates run
     * on the UI thread whichever thread delivers the response; key "3" posts nothing. A key that
     * is not a number prints a stack trace and changes nothing.
     */
    private void handleVoteResponse(int rank,
                                    Consumer<VotePair<Integer, Boolean>> handler,
                                    String key,
                                    Boolean selected
    ) {
        try {
            int newCount = Integer.decode(key);
            if (rank < newCount) {
                new Handler(Looper.getMainLooper()).post(() -> postVoteResult(handler, newCount, selected));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no vote handler is bound. rank is captured now, so the later comparison
     * uses the count at click time.
     */
    public final void requestVote(int rank, boolean like, Consumer<VotePair<Integer, Boolean>> handler) {
        if (voteHandler != null) {
            this.voteHandler.request(
                    commentKey,
                    commentId,
                    like,
                    (key, selected) -> handleVoteResponse(rank, handler, key, selected)
            );
        }
    }

    /**
     * Dislikes are active only when the selection is false. A zero count with an active dislike is
     * raised to 1 so the user's own vote shows: state 0 with selected false stores and shows 1. A
     * count of zero or less hides the number.
     */
    public final void updateDislikes(int state, Boolean selected) {
        comment.setVote(selected);
        boolean active = selected != null && !selected;
        if (state == 0 && active) {
            state = 1;
        }
        comment.setDislikes(state);
        if (state > 0) {
            dislikesView.setVisibility(VISIBLE);
            dislikesView.setText(Integer.toString(state));
        } else {
            dislikesView.setVisibility(GONE);
        }
        if (active) {
            dislikesIconView.setImageResource(R.drawable.red_down);
            dislikesView.setTextColor(ContextCompat.getColor(getContext(), R.color.news_dislikes_text_color_active));
        } else {
            // The inactive icon and text color come from theme attributes, so they follow the
            // current theme.
            TypedValue downDrawable = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.newsGrayDown, downDrawable, true);
            dislikesIconView.setImageResource(downDrawable.resourceId);
            TypedValue textColor = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.tutSecondaryTextColor, textColor, true);
            dislikesView.setTextColor(ContextCompat.getColor(getContext(), textColor.resourceId));
        }
    }

    /**
     * Mirror of updateDislikes: likes are active only when the selection is true, and rank 0 with
     * an active like becomes 1.
     */
    public final void updateLikes(int rank, Boolean selected) {
        comment.setVote(selected);
        boolean active = selected != null && selected;
        if (rank == 0 && active) {
            rank = 1;
        }
        comment.setLikes(rank);
        if (rank > 0) {
            likesView.setVisibility(VISIBLE);
            likesView.setText(Integer.toString(rank));
        } else {
            likesView.setVisibility(GONE);
        }
        if (active) {
            likesIconView.setImageResource(R.drawable.green_up);
            likesView.setTextColor(ContextCompat.getColor(getContext(), R.color.news_likes_text_color_active));
        } else {
            TypedValue upDrawable = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.newsGrayUp, upDrawable, true);
            likesIconView.setImageResource(upDrawable.resourceId);
            TypedValue textColor = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.tutSecondaryTextColor, textColor, true);
            likesView.setTextColor(ContextCompat.getColor(getContext(), textColor.resourceId));
        }
    }

    /**
     * Static accessors the layout listener in bind uses to reach this row's views.
     */
    public static TextView getTimeView(CommentItemView commentItemView) {
        return commentItemView.timeView;
    }

    public static TextView getNicknameView(CommentItemView commentItemView) {
        return commentItemView.nicknameView;
    }

    public static LinearLayout getInfoGroup(CommentItemView commentItemView) {
        return commentItemView.infoGroup;
    }
}
