/*
 * Runs the compact news-audio bar on top of NewsAudioController. Click streams for the bar, its
 * action button and its close button are subscribed when the object is built, and each goes to one
 * of the private extension handlers below. onCurrentChanged and start refresh the title and date,
 * and the action icon switches between the play and pause images. The instance registers itself as
 * a lifecycle observer so that the three subscriptions are disposed on ON_DESTROY.
 */
package by.dalviria.android.ui.displays

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import audio.player.ui.NewsAudioController
import by.melvono.core.data.Language
import by.melvono.core.data.news.Audio
import by.melvono.core.utils.HtmlCompat
import by.melvono.core.utils.Utils
import by.dalviria.android.R
import by.dalviria.android.services.AudioPlayerService
import errors.ErrorConsumer
import news.fragment.NewsItem2

private fun AudioPlayerDisplay.togglePlayback(img: Any?) {
    try {
        when {
            // Pauses when the service reports that it is playing, and otherwise starts playback.
            // An IllegalStateException from the service is printed and swallowed, so a click never
            // crashes the screen.
            player.isPlaying -> player.pauseViaController()
            else -> player.playViaController()
        }
    } catch (e: IllegalStateException) {
        e.printStackTrace()
    }
}

private fun AudioPlayerDisplay.onViewClick(
    view: View,
    lifecycle: Lifecycle,
    showFull: io.reactivex.functions.BiConsumer<MutableListIterator<Pair<NewsItem2, List<Audio>>>, Pair<NewsItem2, List<Audio>>?>,
    img: Any?
) {
    // Opens the full player only while the bar is visible and the host is at least RESUMED, so
    // clicks on a hidden bar or a paused screen do nothing. It passes the controller's playlist
    // and current, which stays null until onCurrentChanged has run.
    if (view.visibility == View.VISIBLE && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
        showFull.accept(playlist, current)
    }
}

private fun AudioPlayerDisplay.onCloseClick(img: Any?) {
    hideDisplay()
}

internal class AudioPlayerDisplay(
    lifecycle: Lifecycle,
    player: AudioPlayerService,
    view: View,
    showFull: io.reactivex.functions.BiConsumer<MutableListIterator<Pair<NewsItem2, List<Audio>>>, Pair<NewsItem2, List<Audio>>?>,
    private val onDisconnect: io.reactivex.Completable
) : NewsAudioController(player, view, view.findViewById<ProgressBar>(R.id.progress)), LifecycleObserver {

    /**
     * Holds the last item reported by onCurrentChanged and is handed to showFull on bar clicks.
     */
    var current: Pair<NewsItem2, List<Audio>>? = null

    private val mainActionImage = view.findViewById<ImageView>(R.id.main_action_image)!!

    /**
     * These property initializers run in declaration order, before the init block, and each
     * subscription is kept so that deactivate can dispose it.
     */
    private val actionClicks = com.jakewharton.rxbinding2.view.RxView.clicks(view.findViewById<View>(R.id.action)!!).subscribe { this.togglePlayback(it) }
    private val viewClicks = com.jakewharton.rxbinding2.view.RxView.clicks(view).subscribe { this.onViewClick(view, lifecycle, showFull, it) }
    private val closeClicks = com.jakewharton.rxbinding2.view.RxView.clicks(view.findViewById<View>(R.id.close)!!).subscribe { this.onCloseClick(it) }

    init {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun deactivate() {
        if (!closeClicks.isDisposed()) closeClicks.dispose()
        if (!actionClicks.isDisposed()) actionClicks.dispose()
        if (!viewClicks.isDisposed()) viewClicks.dispose()
    }

    override fun hide() {
        super.hide()
        // Every call to hide subscribes onDisconnect again. Completion does nothing, and errors go
        // to ErrorConsumer.
        onDisconnect.subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumer())
    }

    override fun onCurrentChanged(current: Pair<NewsItem2, List<Audio>>) {
        super.onCurrentChanged(current)
        this.current = current
        bindTrackInfo(current.first)
    }

    fun hideDisplay() {
        try {
            // A failure to stop is printed and ignored, so the bar is still collapsed below.
            player.stopViaController()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (view.visibility == View.VISIBLE) view.visibility = View.GONE
    }

    override fun showPlayIcon() {
        mainActionImage.setImageResource(R.drawable.ic_player_play)
    }

    fun bindTrackInfo(e: NewsItem2) {
        view.findViewById<TextView>(R.id.title)!!.text =
            HtmlCompat.fromHtml(
                if (language != Language.RUSSIAN && !TextUtils.isEmpty(e.localizedTitle)) e.localizedTitle
                else e.title
            )
        view.findViewById<TextView>(R.id.date)!!.text = Utils.getNewsDate(e.date, view.context.resources)
    }

    override fun start() {
        super.start()
        mainActionImage.setImageResource(R.drawable.ic_player_pause)
        // The !! requires getCurrentNews to return an item whenever start runs.
        bindTrackInfo(player.getCurrentNews()!!)
    }
}
