/*
 * Follows music playback for the equalizer through two inputs: a polling thread that reads
 * AudioManager.isMusicActive every 600 ms, and broadcasts that carry a MusicInfo from players.
 * Info from dataReceiver goes to infoHandler on the main thread, first as message 0 to
 * handleMusicInfo. That method stores the title, broadcasts it inside the app and arms the clear
 * timers. A later message 1 applies the audio session to the EqualizerController or, without one,
 * to PlayerCallback. startChecking and stopChecking start or end the poller and register or
 * unregister musicReceiver.
 */
package app.equalizer.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.TextView
import app.audio.effect.EqualizerController
import app.core.shared.Logger
import com.fenvaro.baseeffect.receiver.MusicInfo
import com.fenvaro.baseeffect.receiver.MusicReceiverRegistry

/**
 * Either argument may be null. Without a context nothing is registered or broadcast, and without a
 * controller, session changes and status queries go to PlayerCallback instead.
 */
class MusicMonitor(context: Context?, equalizer: EqualizerController?) {

    interface SessionCallback {
        fun onSession(sessionId: Int)
    }

    /**
     * Called from the polling thread, not the main thread, each time isMusicActive changes.
     */
    interface PlayingCallback {
        fun onPlayingChanged(isPlaying: Boolean)
    }

    /**
     * Stands in for a missing controller for requests and sessions. onPause runs on every playback
     * stop, with or without a controller, and on the Samsung check.
     */
    interface PlayerCallback {
        fun onRequest()
        fun onSessionChanged(sessionId: Int)
        fun onPause()
    }

    private var context : Context?
    private var controller: EqualizerController?
    private var playingCallback : PlayingCallback? = null
    private var sessionCallback : SessionCallback? = null
    private var audioManager: AudioManager?
    private var wasPlaying = false
    /**
     * A Thread can be started only once, so startChecking makes a new one once this one has run.
     */
    @Volatile
    private var checkThread: Thread?

    private var running = true
    private val mainHandler: Handler
    private var playerCallback: PlayerCallback? = null

    init {
        this.context = context
        controller = equalizer
        // A null context leaves audioManager null, so the poller does nothing and every
        // isMusicActive read counts as false.
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        Thread {
            initPlaying()
        }.start()

        // Created but not started; the first startChecking starts this same thread because its
        // state is still NEW.
        checkThread = Thread(Runnable { pollPlayingState() }, "checkThread")
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Reapplies effects only when the controller's master switch is on. checkRunnable runs this on
     * the main thread after playback starts.
     */
    private fun checkEqualizer(equalizer: EqualizerController?) {
        if (equalizer != null) {
            if (equalizer.isTotalEnable()) {
                Logger.trace()
                equalizer.reapplyEffects()
            }
        }
    }

    private val checkRunnable = Runnable { checkEqualizer(controller) }

    private var currentPackage: String? = ""
    private var isMusicPlayer = false
    /**
     * songName is the title, and artistName is filled from the album field. Both go out in the
     * child broadcast, and clearSongInfo resets both to unknow.
     */
    var songName: String? = "unknow"
        private set
    var artistName: String? = "unknow"
        private set

    /**
     * Last title, artist and album seen from the Samsung Music package, kept to rebuild songName
     * from that player's later info.
     */
    private var savedTitle: String? = "unknow"
    private var albumName: String? = "unknow"
    private var savedArtist: String? = ""

    private val delayHandler = Handler(Looper.getMainLooper())
    private val delayRunnable = Runnable { clearSongInfo(context) }

    /**
     * Message 0 carries dataReceiver's info into handleMusicInfo. Message 1 is sent 600 ms later
     * by handleMusicInfo for known music packages and applies the session.
     */
    private val infoHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> handleMusicInfo(msg)
                1 -> {
                    val bundle = msg.data
                    val info = bundle.getParcelable<MusicInfo>("music_info") ?: return
                    val sessionId = info.sessionId
                    val active = audioManager?.isMusicActive ?: false
                    Logger.log("isMusicActive=${active}_sessionId=$sessionId")
                    // Session 0 while music plays is ignored, so the equalizer keeps its current
                    // session.
                    if (active && sessionId == 0) return
                    if (controller != null) {
                        controller!!.setSessionId(sessionId)
                    } else {
                        playerCallback?.onSessionChanged(sessionId)
                    }
                    sessionCallback?.onSession(sessionId)
                }
            }
        }
    }

    /**
     * While this is false, clearSongInfo does nothing. handleMusicInfo sets it false, and
     * clearRunnable sets it back to true 1600 ms after the latest info.
     */
    private var pendingClear = true
    private val clearHandler = Handler(Looper.getMainLooper())
    private val clearRunnable = Runnable { cancelClear() }

    private val musicReceiver: BroadcastReceiver

    init {
        // Kept and registered for the app's own receive action, so a player's session reaches the
        // equalizer at once.
        musicReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent?) {
                if (intent == null) return
                try {
                    val action = intent.action
                    // Any other action is handled only if it is the status query; everything else
                    // is dropped.
                    if (EqActions.getReceiveAction(ctx) != action) {
                        if ("ask.com.kuxun.equalizer.eq.status" == action) {
                            if (equalizer != null) {
                                EqStatusSender.instance.sendEqStatus(ctx, equalizer.isTotalEnable())
                                return
                            }
                            playerCallback?.onRequest()
                        }
                        return
                    }
                    // A missing or unreadable extra leaves info null, and then nothing is applied.
                    var info: MusicInfo? = null
                    try {
                        info = intent.getParcelableExtra("music")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (info != null) {
                        val pkg = info.packageName
                        // On Samsung devices at API 28 or newer with ten-band support on, a
                        // playing report from either listed player calls onPause before the
                        // session is applied.
                        if (EqSupport.instance.enabled && Build.VERSION.SDK_INT >= 28 && "samsung" == Build.BRAND && (pkg == "com.samsung.android.app.music.chn" || pkg == "com.google.android.music") && info.playing == true) {
                            playerCallback?.onPause()
                        }
                        if (equalizer != null) {
                            equalizer.setSessionId(info.sessionId)
                        } else {
                            playerCallback?.onSessionChanged(info.sessionId)
                        }
                        sessionCallback?.onSession(info.sessionId)
                    }
                } catch (e: ClassCastException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Registered for the receive action only. The running flag in startChecking keeps it from
        // being registered a second time.
        context?.registerReceiver(musicReceiver, IntentFilter(EqActions.getReceiveAction(context)))
    }

    /**
     * Not registered by this class. It handles the same receive action as musicReceiver but passes
     * the info to infoHandler after 100 ms, and it answers the status query with the controller
     * state or onRequest.
     */
    val dataReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent?) {
            try {
                val action = intent?.action
                if (EqActions.getReceiveAction(ctx) == action) {
                    isMusicPlayer = true
                    intent?.setExtrasClassLoader(MusicInfo::class.java.classLoader)
                    val info = try {
                        intent?.getParcelableExtra<MusicInfo>("music")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    val msg = Message.obtain().apply {
                        val bundle = Bundle()
                        // A null info is still posted, so handleMusicInfo keeps the last package
                        // and can send isMusicNull true.
                        bundle.putParcelable("music_info", info)
                        data = bundle
                        what = 0
                    }
                    infoHandler.sendMessageDelayed(msg, 100)
                }
                if ("ask.com.kuxun.equalizer.eq.status" == action) {
                    if (equalizer != null) {
                        EqStatusSender.instance.sendEqStatus(ctx, equalizer.isTotalEnable())
                    } else {
                        playerCallback?.onRequest()
                    }
                }
            } catch (e: ClassCastException) {
                Log.e("TAGF", "dataReceiver ClassCastException !")
                e.printStackTrace()
            } catch (e: Exception) {
                Log.e("TAGF", "dataReceiver Exception !")
                e.printStackTrace()
            }
        }
    }

    fun setPlayingCallback(callback: PlayingCallback?) {
        playingCallback = callback
    }

    fun setSessionCallback(callback: SessionCallback?) {
        sessionCallback = callback
    }

    fun setPlayerCallback(callback: PlayerCallback?) {
        playerCallback = callback
    }

    fun startChecking() {
        // Interrupting wakes the sleep; a thread that has been started ends its loop once a new
        // one replaces it, so one thread polls.
        val thread = checkThread
        if (thread != null && !thread.isInterrupted) {
            checkThread?.interrupt()
        }
        // After stopChecking the receiver is registered again.
        if (!running) context?.registerReceiver(musicReceiver, IntentFilter(EqActions.getReceiveAction(context)))
        // Set before the new thread starts, so its loop condition holds from the first check.
        running = true
        if (thread?.state != Thread.State.NEW) checkThread = Thread(Runnable { pollPlayingState() }, "checkThread")
        checkThread?.start()
    }

    /**
     * Cancels the pending reapply, clear and re-arm callbacks and empties the shared player
     * package. Unregistering twice throws, and the exception is caught.
     */
    fun stopChecking() {
        mainHandler.removeCallbacks(checkRunnable)
        // Stops the loop after its current sleep; startChecking starts a new thread.
        running = false
        val thread = checkThread
        if (thread != null && !thread.isInterrupted) {
            checkThread?.interrupt()
        }
        delayHandler.removeCallbacks(delayRunnable)
        clearHandler.removeCallbacks(clearRunnable)
        try {
            context?.unregisterReceiver(musicReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SongNameHolder.instance.playerPackage = ""
    }

    private fun initPlaying() {
        wasPlaying = audioManager?.isMusicActive ?: false
    }

    // Polls the playback state every 600 ms while running.
    private fun pollPlayingState() {
        while (running && checkThread === Thread.currentThread()) {
            checkPlaybackState()
            try {
                // An interrupt only cuts the sleep short; the loop condition then decides whether
                // to poll again.
                Thread.sleep(600L)
            } catch (e: InterruptedException) {
            }
        }
    }

    /**
     * Runs on the main thread 200 ms after playback starts. Only when pendingClear is true does it
     * reset the shown info and send the unknown-song broadcast, limited to this app's package.
     */
    private fun clearSongInfo(ctx: Context?) {
        if (pendingClear) {
            songName = "unknow"
            artistName = "unknow"
            SongNameHolder.instance.playerPackage = ""
            if (ctx != null) {
                try {
                    val intent = Intent(EqActions.getSongInfoUnknownAction(ctx))
                        .setPackage(ctx.packageName)
                    ctx.sendBroadcast(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Runs 1600 ms after the latest info. It re-arms clearing and drops any clear still waiting,
     * so the next clear needs a later playback start.
     */
    private fun cancelClear() {
        pendingClear = true
        delayHandler.removeCallbacks(delayRunnable)
    }

    /**
     * Acts only when the state differs from wasPlaying, and a failing read counts as not playing.
     * For example, a change from false to true posts the 200 ms clear, reapplies effects on the
     * main thread and broadcasts isPlaying true.
     */
    private fun checkPlaybackState() {
        val audio = audioManager
        if (audio != null) {
            var playing = false
            try {
                playing = audio.isMusicActive
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (playing != wasPlaying) {
                if (!playing) {
                    val eq = controller
                    if (eq != null) {
                        if (eq.getSessionId() == 0 && eq.getEqualizerEnable()) {
                            eq.setEqualizerEnable(true)
                        }
                        playerCallback?.onPause()
                    } else {
                        playerCallback?.onPause()
                    }
                }
                wasPlaying = playing
                playingCallback?.onPlayingChanged(wasPlaying)
                if (wasPlaying) {
                    // Clears the old song info unless info from the player arrives first or
                    // pendingClear is false.
                    delayHandler.postDelayed(delayRunnable, 200L)
                    mainHandler.post(checkRunnable)
                }
                try {
                    val ctx = context
                    if (ctx != null) {
                        val intent = Intent(EqActions.getSoundStateChangeAction(ctx))
                            .setPackage(ctx.packageName)
                            .putExtra("isPlaying", wasPlaying)
                        ctx.sendBroadcast(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Runs on the main thread 100 ms after dataReceiver gets info. It returns early at the
     * Samsung, lyrify or inactive-player checks, and each return skips the steps after it.
     */
    private fun handleMusicInfo(msg: Message) {
        val bundle = msg.data
        val info = bundle.getParcelable<MusicInfo>("music_info")
        if (info != null) {
            currentPackage = info.packageName
        }
        // For this package, a title with a null artist keeps the old saved artist, and an explicit
        // not-playing report stops here before anything is shown or sent.
        if (info != null && "com.samsung.android.app.music.chn" == currentPackage) {
            if (info.title != null) {
                savedTitle = info.title
                Log.v("TAGF", "savedTitle value = $savedTitle")
                if (info.artist != null) {
                    savedArtist = info.artist
                }
            }
            if (info.album != null) {
                albumName = info.album
            }
            if (info.playing == false) return
        }

        // Session 0 from a known music package means no session, so its title is not shown or
        // sent.
        val isUnknown = info != null && info.sessionId == 0 && MusicReceiverRegistry.isMusicPackage(currentPackage)
        // A null title or album keeps the previous value.
        if (info != null && !isUnknown) {
            if (info.title != null) {
                songName = info.title
            }
            if (info.album != null) {
                artistName = info.album
            }
            delayHandler.removeCallbacks(delayRunnable)
        }

        if ("com.samsung.android.app.music.chn" == currentPackage) {
            // songName shows savedTitle only if artistName, taken from the album, equals the saved
            // album and the saved artist contains the reported artist. Otherwise it is unknow.
            songName = if (artistName == albumName && savedArtist.orEmpty().contains(info?.artist.orEmpty())) {
                savedTitle
            } else {
                "unknow"
            }
        }

        if ("com.musixmatch.android.lyrify" == currentPackage) {
            Log.e("TAGF", "_______________________" + !((audioManager?.isMusicActive) ?: false))
            // For this package, info that arrives while nothing plays is neither sent nor allowed
            // to restart the clear timer.
            if (!(((audioManager?.isMusicActive) ?: false))) {
                return
            }
        }

        val ctx = context
        if (ctx != null && !isUnknown) {
            val intent = Intent(EqActions.getReceiveChildAction(ctx))
            intent.setPackage(ctx.packageName)
            intent.putExtra("isMusicNull", info == null)
            intent.putExtra("name", songName)
            intent.putExtra("artist", artistName)
            intent.putExtra("isStatePlayer", info?.playing)
            intent.putExtra("currentPackageName", currentPackage)
            try {
                ctx.sendBroadcast(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.v("TAGF", "send song info ---> $songName" + "_" + artistName)
            currentPackage?.let { pkg ->
                SongNameHolder.instance.playerPackage = orDefault(pkg, SongNameHolder.instance.playerPackage)
            }
        }

        // Blocks clearing for 1600 ms after each info. Restarting the timer makes the window count
        // from the latest message.
        pendingClear = false
        clearHandler.removeCallbacks(clearRunnable)
        clearHandler.postDelayed(clearRunnable, 1600L)

        // Unlisted packages go on to the session step only while music is active.
        if (!MusicReceiverRegistry.isMusicPackage(currentPackage)) {
            if (!((audioManager?.isMusicActive ?: false))) {
                return
            }
        }

        info?.let {
            val pkg = it.packageName
            if (EqSupport.instance.enabled && Build.VERSION.SDK_INT >= 28 && "samsung" == Build.BRAND && (pkg == "com.samsung.android.app.music.chn" || pkg == "com.google.android.music") && it.playing == true) {
                playerCallback?.onPause()
            }

            // Only listed music packages get message 1. For example, info received at 0 ms reaches
            // this method at about 100 ms and applies its session at about 700 ms.
            if (MusicReceiverRegistry.isMusicPackage(pkg)) {
                val out = Message.obtain()
                val outBundle = Bundle()
                outBundle.putParcelable("music_info", it)
                out.data = outBundle
                out.what = 1
                infoHandler.sendMessageDelayed(out, 600L)
            }
        }
    }

    companion object {
        fun hasMusicInfo(flags: Array<String>): Boolean {
            // Reads index 1 of extractInfo's result, which holds whether music data was present;
            // a shorter array throws.
            return flags[1] == "1"
        }

        /**
         * Returns defaultValue only for an empty value. For example, orDefault("", "p") gives "p"
         * and orDefault("q", "p") gives "q".
         */
        fun orDefault(value: String, defaultValue: String?): String? {
            return if (value == "") defaultValue else value
        }

        /**
         * Reads a child broadcast from handleMusicInfo into package, music-present flag and
         * playing flag, each flag "1" or "0". With no extras, all three keep their defaults. With
         * isMusicNull true, only the package is read and the views are left untouched.
         */
        fun extractInfo(intent: Intent, songView: TextView?, artistView: TextView?): Array<String> {
            val result = arrayOf("", "0", "0")
            val bundle = intent.extras
            if (bundle != null) {
                result[0] = bundle.getString("currentPackageName") ?: ""
                if (!bundle.getBoolean("isMusicNull")) {
                    val name = bundle.getString("name")
                    val artist = bundle.getString("artist")
                    result[2] = if (bundle.getBoolean("isStatePlayer", false)) "1" else "0"
                    if (songView != null) {
                        // A null name keeps the current view text unless that text is empty, in
                        // which case it becomes unknow.
                        if (name != null) {
                            songView.text = name
                        } else if (songView.text == null || songView.text.toString().isEmpty()) {
                            songView.text = "unknow"
                        }
                    }
                    if (artistView != null) {
                        if (artist != null) {
                            artistView.text = artist
                        } else if (artistView.text == null || artistView.text.toString().isEmpty()) {
                            artistView.text = "unknow"
                        }
                    }
                    result[1] = "1"
                }
            }
            return result
        }

        /**
         * Puts the same unknow placeholder that clearSongInfo uses back into both views.
         */
        fun resetViews(songView: TextView?, artistView: TextView?) {
            songView?.text = "unknow"
            artistView?.text = "unknow"
        }
    }
}
