/*
 * Runs the full-screen news audio player on top of NewsAudioController. It passes the progress bar
 * and the current and maximum progress text views to the base class. Click subscriptions for
 * play/pause, next and previous are created during construction and disposed on ON_DESTROY through
 * the lifecycle observer registered in init. Track changes and start rebind the title, date and
 * Picasso artwork, and hide also collapses the separate shadow view.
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
import news.fragment.NewsItem2
import com.squareup.picasso.Picasso

private fun FullPlayerDisplay.togglePlayback(img: Any?) {
    try {
        when {
            player.isPlaying -> player.pauseViaController()
            else -> player.playViaController()
        }
    } catch (e: IllegalStateException) {
        e.printStackTrace()
    }
}

/**
 * Moves through the controller's playlist, which in turn reaches onCurrentChanged and rebinds the
 * screen.
 */
private fun FullPlayerDisplay.onNextClick(img: Any?) {
    playNext()
}

private fun FullPlayerDisplay.onPreviousClick(img: Any?) {
    playPrevious()
}

internal class FullPlayerDisplay(
    lifecycle: Lifecycle,
    player: AudioPlayerService,
    view: View,
    private val shadow: View
) : NewsAudioController(
    player,
    view,
    view.findViewById<ProgressBar>(R.id.progress),
    view.findViewById<TextView>(R.id.current_progress),
    view.findViewById<TextView>(R.id.max_progress)
), LifecycleObserver {

    private val mainActionImage = view.findViewById<ImageView>(R.id.main_action_image)!!
    private val mainActionClicks = com.jakewharton.rxbinding2.view.RxView.clicks(view.findViewById<View>(R.id.main_action)!!).subscribe { this.togglePlayback(it) }
    private val nextClicks = com.jakewharton.rxbinding2.view.RxView.clicks(view.findViewById<View>(R.id.next)!!).subscribe { this.onNextClick(it) }
    private val previousClicks = com.jakewharton.rxbinding2.view.RxView.clicks(view.findViewById<View>(R.id.previous)!!).subscribe { this.onPreviousClick(it) }

    init {
        lifecycle.addObserver(this)
        // The first icon matches the service state when the display is built. For example, if the
        // screen is opened mid-track, it shows the large pause image.
        if (player.isPlaying) {
            mainActionImage.setImageResource(R.drawable.ic_player_pause_large)
        } else {
            mainActionImage.setImageResource(R.drawable.ic_player_play_large)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun deactivate() {
        if (!mainActionClicks.isDisposed()) mainActionClicks.dispose()
        if (!nextClicks.isDisposed()) nextClicks.dispose()
        if (!previousClicks.isDisposed()) previousClicks.dispose()
    }

    override fun hide() {
        super.hide()
        // The shadow is managed outside view, so it has to be collapsed here as well.
        shadow.visibility = View.GONE
    }

    override fun onCurrentChanged(current: Pair<NewsItem2, List<Audio>>) {
        super.onCurrentChanged(current)
        bindTrack(current.first)
    }

    fun bindTrack(e: NewsItem2) {
        view.findViewById<TextView>(R.id.title)!!.text =
            HtmlCompat.fromHtml(
                if (language != Language.RUSSIAN && !TextUtils.isEmpty(e.localizedTitle)) e.localizedTitle
                else e.title
            )
        view.findViewById<TextView>(R.id.date)!!.text = Utils.getNewsDate(e.date, view.context.resources)

        val image = view.findViewById<ImageView>(R.id.image)

        // clear the previous image before loading the new one
        Picasso.get().load(null as android.net.Uri?).into(image)

        val url = e.imageUrl
        // The image is loaded only for a non-null, non-empty URL. Otherwise the view stays
        // cleared, so artwork from a previous track never lingers.
        if (!url.isNullOrEmpty()) {
            Picasso.get().load(e.imageUrl).into(image)
        }
    }

    override fun showPlayIcon() {
        mainActionImage.setImageResource(R.drawable.ic_player_play_large)
    }

    override fun start() {
        super.start()
        mainActionImage.setImageResource(R.drawable.ic_player_pause_large)
        // If there is no current item, the previous track's details are left as they are, and only
        // the icon changes.
        player.getCurrentNews()?.let {
            bindTrack(it)
        }
    }
}
