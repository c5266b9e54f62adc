/*
 * Keeps a playback view, made of a bar and optional elapsed and total time texts, in step with
 * AudioPlayerService for a playlist of news items and their audio tracks. show or attachPlaylist
 * stores the playlist iterator, registers one session callback per controller and resets the
 * progress. startPlayback makes this controller the leader in a weak reference shared by all
 * instances, then plays the item's audios; when they end, it moves on or pauses at the end.
 * Session callbacks drive a once-a-second position refresh, and only the leader answers skip
 * requests.
 */
package audio.player.ui

import android.support.v4.media.session.MediaSessionCompat
import android.text.format.DateUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import by.melvono.core.data.Language
import by.melvono.core.data.news.Audio
import by.dalviria.android.app.BaseApplication
import by.dalviria.android.services.AudioPlayerService
import errors.ErrorConsumer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import news.fragment.NewsItem2
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Shows one playlist of news audio played by AudioPlayerService. The controller that started the
 * playback moves through the playlist; every controller follows the session state.
 */
@JvmSuppressWildcards
abstract class NewsAudioController(
    val player: AudioPlayerService,
    val view: View,
    private val progress: ProgressBar?,
    private val currentProgress: TextView?,
    private val maxProgress: TextView?
) {

    /**
     * Secondary constructor for views without time texts; both stay null, so only the bar is
     * updated.
     */
    constructor(player: AudioPlayerService, view: View, progress: ProgressBar?) : this(player, view, progress, null, null)

    /**
     * Must be set through show or attachPlaylist before playNext, playPrevious or a
     * playback-completion callback runs, or lateinit access throws.
     */
    lateinit var playlist: MutableListIterator<Pair<NewsItem2, List<Audio>>>

    /**
     * Read once when the controller is built, so a later settings change is not seen by this
     * instance.
     */
    val language: Language = Language.Defaults.fromCode(BaseApplication.getInstance().settings.language)

    /**
     * True only while the shared leader reference points at this very instance. It becomes false
     * once another controller calls startPlayback or the reference is cleared.
     */
    private val leading: Boolean
        get() = leader?.get() === this
    private var progressUpdates: Disposable? = null
    private var sessionListener: SessionListener? = null

    private companion object {
        /**
         * One value for all instances. It is weak so that holding the leader here does not keep a
         * discarded controller in memory.
         */
        var leader: WeakReference<NewsAudioController>? = null
    }

    init {
        // Only a SeekBar can be dragged. start and showPosition fill the bar with the player's
        // seconds values, and its value on release is passed unchanged to seekTo.
        if (progress is SeekBar) {
            progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {}

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    player.seekTo(seekBar.progress.toLong())
                }
            })
        }
    }

    fun show(playlist: MutableListIterator<Pair<NewsItem2, List<Audio>>>, current: Pair<NewsItem2, List<Audio>>) {
        attachPlaylist(playlist, current)
        view.visibility = View.VISIBLE
    }

    fun attachPlaylist(playlist: MutableListIterator<Pair<NewsItem2, List<Audio>>>, current: Pair<NewsItem2, List<Audio>>) {
        this.playlist = playlist
        // The session callback is added only on the first attach. Later calls only swap the
        // playlist and reset the progress view.
        if (sessionListener == null) {
            sessionListener = SessionListener().also { player.addCallback(it) }
        }
        onCurrentChanged(current)
    }

    fun startPlayback(news: NewsItem2, audios: Iterator<Audio>) {
        // The lambda runs when the item's audios are done. It plays the next playlist item if
        // there is one, otherwise it pauses the player.
        leader = WeakReference(this)
        player.playNews(news, audios) {
            if (playlist.hasNext()) playNext() else player.pauseViaController()
        }
    }

    fun playNext() {
        if (playlist.hasNext()) {
            play(playlist.next())
        }
    }

    /**
     * The playlist cursor stays right after the current item, so the item before it is two steps
     * back.
     */
    fun playPrevious() {
        // Example: with the cursor after index 2, previous returns item 2, previous returns item
        // 1, and next returns item 1 again. This leaves the cursor right after the item being
        // played. With previousIndex 0 there is no earlier item, so nothing happens.
        if (playlist.previousIndex() > 0) {
            playlist.previous()
            val previous = playlist.previous()
            playlist.next()
            play(previous)
        }
    }

    fun isVisible(): Boolean = view.visibility == View.VISIBLE

    open fun hide() {
        stopProgressUpdates()
        view.visibility = View.GONE
    }

    open fun onCurrentChanged(current: Pair<NewsItem2, List<Audio>>) {
        // Only the position is reset here; max and total time are set later by start, once the
        // player reports its duration.
        progress?.progress = 0
        currentProgress?.text = DateUtils.formatElapsedTime(0)
    }

    abstract fun showPlayIcon()

    open fun start() {
        // The duration is read on each play event, so max and the total text follow the track now
        // playing.
        val duration = player.durationSeconds
        progress?.max = duration
        maxProgress?.text = DateUtils.formatElapsedTime(duration.toLong())
        // Any earlier ticker is disposed first, so repeated play events never leave two intervals
        // updating the view.
        stopProgressUpdates()
        // Ticks at once, then every second, on the main thread; each tick copies the player
        // position into the bar and text.
        progressUpdates = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe({ showPosition() }, ErrorConsumer())
    }

    private fun play(item: Pair<NewsItem2, List<Audio>>) {
        onCurrentChanged(item)
        startPlayback(item.first, item.second.iterator())
    }

    private fun showPosition() {
        val position = player.currentPositionSeconds
        progress?.progress = position
        currentProgress?.text = DateUtils.formatElapsedTime(position.toLong())
    }

    private fun stopProgressUpdates() {
        // Nulling after dispose makes repeated calls harmless.
        progressUpdates?.dispose()
        progressUpdates = null
    }

    /**
     * An inner class, so session events can reach this controller's view methods; it is registered
     * through player.addCallback.
     */
    private inner class SessionListener : MediaSessionCompat.Callback() {
        override fun onPlay() {
            start()
        }

        override fun onPause() {
            stopProgressUpdates()
            showPlayIcon()
        }

        override fun onSkipToNext() {
            // Only the leader reacts, so one skip advances one playlist even when several
            // controllers listen to the same session.
            if (leading) playNext()
        }

        override fun onSkipToPrevious() {
            if (leading) playPrevious()
        }

        /**
         * Stop hides the view, which also ends the position updates.
         */
        override fun onStop() {
            hide()
        }
    }
}
