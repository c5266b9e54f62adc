/*
 * Bound service that plays one news audio at a time with MediaPlayer and exposes it through a
 * MediaSessionCompat and a foreground media notification. A client binds via LocalBinder, may
 * register session callbacks with addCallback, and then calls playNews. Preparation runs
 * asynchronously; once it finishes, playback is started through the session's transport controls,
 * so SessionCallback starts the player, updates the playback state and notification, and forwards
 * the event to the registered callbacks. Notification buttons send media-button intents that
 * onStartCommand hands to the same session. Listening time is summed between play and pause or
 * switch, and is reported to analytics on stop.
 */
package by.dalviria.android.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.media.session.MediaButtonReceiver
import app.tracking.AnalyticsEvent
import app.tracking.ScreenEventTracker
import by.melvono.core.data.Language
import by.melvono.core.data.news.Audio
import by.melvono.core.utils.HtmlCompat
import by.dalviria.android.R
import by.dalviria.android.activity.BaseMenuFragmentActivity
import by.dalviria.android.app.BaseApplication
import app.text.Log2
import io.reactivex.Single
import errors.ErrorConsumer
import news.fragment.NewsItem2
import common.AppContextProvider
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

public class AudioPlayerService : Service() {
    /**
     * These are external listeners that SessionCallback forwards each play, prepare, pause, skip
     * and stop event to. onStop empties the list, so clients must add their callbacks again after
     * a stop.
     */
    private val callbacks: MutableList<MediaSessionCompat.Callback> = Collections.synchronizedList(ArrayList())

    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var player: MediaPlayer
    /**
     * playNews sets this value. While it is null, SessionCallback.onPlay ignores play requests.
     */
    private var currentNews: NewsItem2? = null
    /**
     * This holds the wall-clock milliseconds at which playback last started. A value of 0 means no
     * span is open, and accumulateListeningTime resets it to 0 after adding a span.
     */
    private var resumeTime: Long = 0
    /**
     * This is the sum of closed play spans since the last report. reportListeningTime sends it and
     * sets it back to 0.
     */
    public var listeningMillis : Long = 0

    private lateinit var stateBuilder: PlaybackStateCompat.Builder

    companion object {
        const val CHANNEL_ID: String = "tut-by-notifications-audio"
        private const val NOTIFICATION_ID = 148
    }

    /**
     * The division truncates, so a position of 61999 ms gives 61.
     */
    public val currentPositionSeconds: Int
        get() = (player.currentPosition / TimeUnit.SECONDS.toMillis(1)).toInt()

    /**
     * Returns the duration of the current playback in seconds.
     */
    public val durationSeconds: Int
        get() = (player.duration / TimeUnit.SECONDS.toMillis(1)).toInt()



    /**
     * Each bind returns a new LocalBinder, but every binder's getService yields this same service
     * instance.
     */
    public override fun onBind(intent: Intent?): IBinder? {
        return LocalBinder()
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("AudioPlayerService", "onCreate $this")

        player = MediaPlayer()
        mediaSession = MediaSessionCompat(baseContext, "AudioPlayerService").apply {
            setFlags(3)

            // stateBuilder is kept as a field so that onPlay and onPause can change only the state
            // and reuse the actions set here.
            stateBuilder = PlaybackStateCompat.Builder().setActions(55L)

            // SessionCallback() has methods that handle callbacks from a media controller
            setPlaybackState(stateBuilder.build())
            // Transport-control calls and media-button events both arrive in SessionCallback.
            setCallback(SessionCallback())

            setActive(true)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("AudioPlayerService", "onStartCommand $this")
        // Notification actions are built with buildMediaButtonPendingIntent, so their intents land
        // here and are dispatched to the session. START_STICKY asks the system to recreate the
        // service if it is killed.
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        return Service.START_STICKY
    }

    override fun onDestroy() {
        Log.d("AudioPlayerService", "onDestroy $this")
        // Going through the controller runs SessionCallback.onStop, which reports listening time
        // and clears the callbacks before the session and player are released.
        stopViaController()
        stopForeground(true)
        // The session goes first: releasing it drops its pending callbacks, so none of them reaches
        // the released player.
        mediaSession.release()
        player.release()
    }

    public fun getCurrentNews(): NewsItem2? {
        return currentNews
    }

    public fun addCallback(callback: MediaSessionCompat.Callback) {
        callbacks.add(callback)
    }

    public fun playNews(news: NewsItem2, iterator: Iterator<Audio>, onCompleteListener: MediaPlayer.OnCompletionListener) {
        Log.d("AudioPlayerService", "play $this$news")

        // The notification is posted first, which puts the service in the foreground before the
        // asynchronous preparation starts.
        showNotification(news, true)

        // After 5 s, a listening event is sent only if the player is playing and the current news
        // still has the same id. A later playNews call for another item suppresses the event.
        Single.timer(5, TimeUnit.SECONDS)
                .subscribe({
                    if (player.isPlaying && currentNews != null && news.id == currentNews!!.id) {
                        Log2.getHelper(ScreenEventTracker::class.java).trackEvent(AppContextProvider.empty(),
                            AnalyticsEvent(
                                "listening",
                                ""))
                    }
                }, ErrorConsumer())

        currentNews = news
        mediaSession.setMetadata(MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, news.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, news.imageUrl)
                .build())

        // This closes the previous item's open play span before the player is reset. The new span
        // starts only when onPlay runs.
        accumulateListeningTime()

        try {
            try {
                player.stop()
            } catch (e: IllegalStateException) {
                // Idle or preparing player cannot be stopped; reset() below handles any state.
            }
            // reset() returns the player to idle from any state, and setDataSource is accepted
            // only in that state.
            player.reset()
            // Only the first audio from the iterator is used. An empty iterator makes next() throw
            // NoSuchElementException, which the catch clauses below do not handle.
            player.setDataSource(this, Uri.parse(iterator.next().path))
            // Playback starts through the session instead of player.start(), so the playback
            // state, notification and callbacks stay in step.
            player.setOnPreparedListener { playViaController() }

            player.setOnCompletionListener(onCompleteListener)
            player.prepareAsync()

        } catch (e: IOException) {
            // On failure the trace is printed, but currentNews, the metadata and the playing
            // notification set above are kept.
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Reports accumulated listening time to analytics server, if there is any
     */
    private fun reportListeningTime()
    {
        // This closes the open span first, so time up to now counts. For example, resuming at
        // 10000 ms and stopping at 75500 ms gives 65500 ms, which is reported as 65 s because
        // toSeconds truncates.
        accumulateListeningTime()

        if (listeningMillis > 0)
        {
            Log2.getHelper(ScreenEventTracker::class.java)
                .trackEvent(
                    AppContextProvider.empty(),
                    AnalyticsEvent(
                        "listening",
                        "session",
                        "",
                        TimeUnit.MILLISECONDS.toSeconds(listeningMillis)))

            // final point: reset it
            listeningMillis = 0
        }
    }

    public fun seekTo(time: Long) {
        // The argument is in seconds: for example, 90 becomes 90000 ms.
        player.seekTo(TimeUnit.SECONDS.toMillis(time).toInt())
    }

    /**
     * Every call rebuilds the notification and passes it to startForeground under the same ID. The
     * notification is replaced in place, and the service stays in the foreground.
     */
    public fun showNotification(news: NewsItem2, isPlaying: Boolean) {
        val language = Language.Defaults.fromCode(BaseApplication.getInstance().settings.language)
        Log.d("AudioPlayerService", "showNotification $this$news")
        val flags = if (Build.VERSION.SDK_INT >= 23)
            // FLAG_IMMUTABLE is only available from API 23, so older versions use
            // FLAG_UPDATE_CURRENT alone.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        val b: androidx.core.app.NotificationCompat.Builder = androidx.core.app.NotificationCompat.Builder(this, CHANNEL_ID)
        // localizedTitle is used only when the language is not Russian and that title is
        // non-empty. Otherwise the plain title is used, and either way HTML is decoded.
        b.setContentTitle(HtmlCompat.fromHtml(if (language != Language.RUSSIAN && !TextUtils.isEmpty(news.localizedTitle)) news.localizedTitle else news.title))
        b.setContentIntent(PendingIntent.getActivity(this, 1,
                Intent(this, BaseMenuFragmentActivity::class.java), flags))
        // Swiping the notification away sends ACTION_STOP, which ends playback through
        // SessionCallback.onStop.
        b.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
        b.setVisibility(1)
        b.setSmallIcon(R.mipmap.ic_launcher)

        // Action 0 toggles between pause and play according to isPlaying, and action 1 is close.
        // setShowActionsInCompactView(0, 1) keeps both visible in the collapsed view.
        if (isPlaying)
        {
            b.addAction(androidx.core.app.NotificationCompat.Action(R.drawable.ic_player_pause, getString(R.string.title_pause), MediaButtonReceiver.buildMediaButtonPendingIntent(
                    this,
                    PlaybackStateCompat.ACTION_PAUSE
            )))
        }
        else
        {
            b.addAction(androidx.core.app.NotificationCompat.Action(R.drawable.ic_player_play,
                    getString(R.string.title_play),
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY)))
        }

        // close
        b.addAction(androidx.core.app.NotificationCompat.Action(R.drawable.ic_player_close, getString(
                R.string.close), MediaButtonReceiver.buildMediaButtonPendingIntent(this,
                PlaybackStateCompat.ACTION_STOP)))

        b.setStyle(androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.sessionToken).setShowActionsInCompactView(0, 1))

        if (Build.VERSION.SDK_INT >= 26) {
            // The channel must exist before startForeground on API 26+. Creating it again with the
            // same ID does not add a second channel.
            createNotificationChannel2()
        }

        startForeground(NOTIFICATION_ID, b.build())
    }

    /**
     * These three methods use the session's own transport controls, so the commands take the same
     * path through SessionCallback as media-button presses.
     */
    public fun playViaController() {
        val controllers = mediaSession.controller?.transportControls
        controllers?.play()
    }

    public fun stopViaController() {
        val controllers = mediaSession.controller?.transportControls
        controllers?.stop()
    }

    public fun pauseViaController() {
        val controllers = mediaSession.controller?.transportControls
        controllers?.pause()
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel2() {
        val name = BaseApplication.getInstance().getString(R.string.app_name)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel = NotificationChannel(CHANNEL_ID, name, importance)
        channel.enableLights(true)
        channel.lightColor = Color.RED
        // The channel is silent: it has no sound and no vibration.
        channel.setSound(null, null)
        channel.enableVibration(false)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Adds the time passed since the last resume to the listening time.
     */
    private fun accumulateListeningTime() {
        // Because of this guard, a second call adds nothing. For example, with resumeTime 1000 and
        // the current time 4000, the first call adds 3000 and resets resumeTime, and the next call
        // adds 0.
        if (resumeTime > 0)
        {
            listeningMillis += System.currentTimeMillis() - resumeTime
            resumeTime = 0
        }
    }

    /**
     * The binder gives in-process clients direct access to this service instance.
     */
    inner class LocalBinder : Binder() {

        public fun getService(): AudioPlayerService {
            return this@AudioPlayerService
        }
    }

    public val isPlaying: Boolean
        get() = player.isPlaying

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlay() {
            Log.d("AudioPlayerService", "onPlay")
            if (getCurrentNews() == null) return
            // Any span still open is closed first, so a second onPlay without a pause does not
            // count the same time twice.
            accumulateListeningTime()
            resumeTime = System.currentTimeMillis()
            for (callback in callbacks) {
                callback.onPlay()
            }

            mediaSession.setActive(true)
            // A position of -1 is PLAYBACK_POSITION_UNKNOWN, and 1F is the normal playback speed.
            mediaSession.setPlaybackState(stateBuilder.setState(PlaybackStateCompat.STATE_PLAYING, -1, 1F).build())

            player.start()
            // getCurrentNews() is non-null here, as checked at the start of onPlay.
            showNotification(getCurrentNews()!!, true)
        }

        override fun onPrepare() {
            for (callback in callbacks) {
                callback.onPrepare()
            }
        }

        override fun onPause() {
            Log.d("AudioPlayerService", "onPause")
            // Closing the span here leaves resumeTime at 0, so time spent paused is not counted.
            accumulateListeningTime()
            for (callback in callbacks) {
                callback.onPause()
            }
            mediaSession.setPlaybackState(stateBuilder.setState(PlaybackStateCompat.STATE_PAUSED, -1, 1F).build())

            player.pause()
            showNotification(getCurrentNews()!!, false)
        }

        /**
         * The skip handlers only forward the event: the service itself does not change the track.
         */
        override fun onSkipToNext() {
            Log.d("AudioPlayerService", "onNext")
            for (callback in callbacks) {
                callback.onSkipToNext()
            }
        }

        override fun onSkipToPrevious() {
            Log.d("AudioPlayerService", "onPrevious")
            for (callback in callbacks) {
                callback.onSkipToPrevious()
            }
        }

        override fun onStop() {
            Log.d("AudioPlayerService", "onStop")

            // The report goes out before the callbacks are notified and cleared.
            reportListeningTime()
            for (callback in callbacks) {
                callback.onStop()
            }

            player.stop()
            // Removing the listeners keeps a late prepare or completion event from restarting
            // playback after the stop.
            player.setOnPreparedListener(null)
            player.setOnCompletionListener(null)
            mediaSession.setActive(false)
            callbacks.clear()

            stopForeground(true)
            // stopSelf ends the started state, but the service is destroyed only when no clients
            // remain bound.
            stopSelf()

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(NOTIFICATION_ID)
        }
    }
}
