/*
 * Registers broadcast receivers that listen for music-player state and metadata actions, plus the
 * app's own equalizer status actions, and later unregisters them. registerReceivers registers the
 * caller's state-change receiver on every API level, but registers the thirty per-player receivers
 * only on Android 8.0 (API 26) and above, each with its own filter built from the action array at
 * the same index. The receivers array records which ones were registered; unregisterReceivers
 * walks it and clears it, so register and unregister are meant to be paired on the same instance.
 * Every register and unregister failure is caught and printed, never thrown, and a companion check
 * tests a package name against a fixed list.
 */
package com.fenvaro.baseeffect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import app.equalizer.broadcast.EqActions
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer11Receiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer12Receiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer15Receiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer16Receiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer1Receiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer2Receiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer5ProReceiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer5Receiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer7Receiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer8ProReceiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer8Receiver
import com.fenvaro.baseeffect.receiver.fenvaro.MusicPlayer9Receiver
import com.fenvaro.baseeffect.receiver.other.AmazonMusicReceiver
import com.fenvaro.baseeffect.receiver.other.LgMusicReceiver
import com.fenvaro.baseeffect.receiver.other.MusicPlayerReceiver
import com.fenvaro.baseeffect.receiver.other.MyTouch4GMusicReceiver
import com.fenvaro.baseeffect.receiver.other.RdioMusicReceiver
import com.fenvaro.baseeffect.receiver.other.SEMCMusicReceiver
import com.fenvaro.baseeffect.receiver.other.SamsungMusicReceiver
import com.fenvaro.baseeffect.receiver.other.ScrobbleDroidMusicReceiver
import com.fenvaro.baseeffect.receiver.other.WalkmanReceiver
import com.fenvaro.baseeffect.receiver.unique.BanQuSamsungReceiver
import com.fenvaro.baseeffect.receiver.unique.HonorMusicReceiver
import com.fenvaro.baseeffect.receiver.unique.HtcMusicReceiver
import com.fenvaro.baseeffect.receiver.unique.JrtstudioMusicReceiver
import com.fenvaro.baseeffect.receiver.unique.MIUIMusicReceiver
import com.fenvaro.baseeffect.receiver.unique.MusixmatchReceiver
import com.fenvaro.baseeffect.receiver.unique.PlayerProReceiver

/**
 * Holds one instance of each per-player receiver for its whole lifetime, so the objects registered
 * by registerReceivers are the same ones unregisterReceivers later removes; two registries would
 * register separate copies.
 */
class MusicReceiverRegistry {
    // 与receivers按下标一一对应的action数组
    private val actionArrays = arrayOf(
        amazonActions,
        androidActions,
        htcActions,
        jrtstudioActions,
        lgActions,
        miuiActions,
        musicPlayerActions,
        musixmatchActions,
        realActions,
        playerProActions,
        rdioActions,
        samsungActions,
        scrobbleDroidActions,
        semcActions,
        spotifyActions,
        walkmanActions,
        androidMediaCenterActions,
        banQuActions,
        musicVisualizerEqActions,
        kxEqActions,
        kxProEqActions,
        equalizerBassBoostActions,
        nimblesoftEqActions,
        podmusicEqActions,
        musicPlayerBassBoostActions,
        audioPlayerBassBoostActions,
        multiPlaybackActions,
        musicPlayerAudioActions,
        themeBassEqualizerActions,
        videoPlayerEqActions
    )

    /**
     * Declaration order here does not matter; the position in allReceivers decides which action
     * array each receiver gets, e.g. index 8 pairs myTouch4GReceiver with realActions and index 16
     * pairs honorReceiver with androidMediaCenterActions.
     */
    private val amazonReceiver: AmazonMusicReceiver = AmazonMusicReceiver()
    private val androidReceiver: AndroidMusicReceiver = AndroidMusicReceiver()
    private val htcReceiver: HtcMusicReceiver = HtcMusicReceiver()
    private val jrtstudioReceiver: JrtstudioMusicReceiver = JrtstudioMusicReceiver()
    private val lgReceiver: LgMusicReceiver = LgMusicReceiver()
    private val miuiReceiver: MIUIMusicReceiver = MIUIMusicReceiver()
    private val musicPlayerReceiver: MusicPlayerReceiver = MusicPlayerReceiver()
    private val musixmatchReceiver: MusixmatchReceiver = MusixmatchReceiver()
    private val myTouch4GReceiver: MyTouch4GMusicReceiver = MyTouch4GMusicReceiver()
    private val playerProReceiver: PlayerProReceiver = PlayerProReceiver()
    private val rdioReceiver: RdioMusicReceiver = RdioMusicReceiver()
    private val samsungReceiver: SamsungMusicReceiver = SamsungMusicReceiver()
    private val scrobbleDroidReceiver: ScrobbleDroidMusicReceiver = ScrobbleDroidMusicReceiver()
    private val semcReceiver: SEMCMusicReceiver = SEMCMusicReceiver()
    private val spotifyReceiver: SpotifyMusicReceiver = SpotifyMusicReceiver()
    private val walkmanReceiver: WalkmanReceiver = WalkmanReceiver()
    private val honorReceiver: HonorMusicReceiver = HonorMusicReceiver()
    private val banQuSamsungReceiver: BanQuSamsungReceiver = BanQuSamsungReceiver()
    private val musicPlayer2Receiver: MusicPlayer2Receiver = MusicPlayer2Receiver()
    private val musicPlayer8Receiver: MusicPlayer8Receiver = MusicPlayer8Receiver()
    private val musicPlayer8ProReceiver: MusicPlayer8ProReceiver = MusicPlayer8ProReceiver()
    private val musicPlayer5Receiver: MusicPlayer5Receiver = MusicPlayer5Receiver()
    private val musicPlayer5ProReceiver: MusicPlayer5ProReceiver = MusicPlayer5ProReceiver()
    private val musicPlayer7Receiver: MusicPlayer7Receiver = MusicPlayer7Receiver()
    private val musicPlayer9Receiver: MusicPlayer9Receiver = MusicPlayer9Receiver()
    private val musicPlayer11Receiver: MusicPlayer11Receiver = MusicPlayer11Receiver()
    private val musicPlayer1Receiver: MusicPlayer1Receiver = MusicPlayer1Receiver()
    private val musicPlayer12Receiver: MusicPlayer12Receiver = MusicPlayer12Receiver()
    private val musicPlayer15Receiver: MusicPlayer15Receiver = MusicPlayer15Receiver()
    private val musicPlayer16Receiver: MusicPlayer16Receiver = MusicPlayer16Receiver()

    // 总Receiver数组
    private val allReceivers: Array<BaseMusicReceiver?> = arrayOf(
        amazonReceiver,
        androidReceiver,
        htcReceiver,
        jrtstudioReceiver,
        lgReceiver,
        miuiReceiver,
        musicPlayerReceiver,
        musixmatchReceiver,
        myTouch4GReceiver,
        playerProReceiver,
        rdioReceiver,
        samsungReceiver,
        scrobbleDroidReceiver,
        semcReceiver,
        spotifyReceiver,
        walkmanReceiver,
        honorReceiver,
        banQuSamsungReceiver,
        musicPlayer2Receiver,
        musicPlayer8Receiver,
        musicPlayer8ProReceiver,
        musicPlayer5Receiver,
        musicPlayer5ProReceiver,
        musicPlayer7Receiver,
        musicPlayer9Receiver,
        musicPlayer11Receiver,
        musicPlayer1Receiver,
        musicPlayer12Receiver,
        musicPlayer15Receiver,
        musicPlayer16Receiver
    )

    // The registered ones: registerReceivers fills a slot from allReceivers, unregisterReceivers
    // clears it, so a later registerReceivers registers them all again.
    private val receivers = arrayOfNulls<BaseMusicReceiver>(allReceivers.size)

    /**
     * Builds a two-action filter for the state-change receiver before any null check, then
     * registers that receiver only when both context and receiver are non-null.
     */
    fun registerReceivers(context: Context?, musicStateChangeReceiver: BroadcastReceiver?) {
        val filter = IntentFilter().apply {
            // The first action is derived from the context by EqActions; the second is a fixed
            // literal.
            addAction(EqActions.getReceiveAction(context))
            addAction("ask.com.kuxun.equalizer.eq.status")
        }
        context?.let {
            musicStateChangeReceiver?.let { receiver ->
                try {
                    // Any exception from registration is printed and swallowed, so the vendor loop
                    // below still runs.
                    it.registerReceiver(receiver, filter)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Below API 26 the loop is skipped entirely, receivers stays all null, and
        // unregisterReceivers then has nothing to remove.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The loop runs over receivers.indices and reads actionArrays[i] outside the try, so
            // actionArrays must be at least as long as allReceivers; both hold 30 entries in
            // matching order, and adding a receiver means adding its action array at the same
            // index.
            for (i in receivers.indices) {
                // A fresh filter per receiver binds each receiver only to its own actions; e.g.
                // index 0 gets the three com.amazon.mp3 actions.
                val vendorFilter = IntentFilter()
                val actions = actionArrays[i]
                for (s in actions) {
                    vendorFilter.addAction(s)
                }
                // With a null context the filter is still built but nothing is registered and the
                // slot stays null.
                context?.let {
                    try {
                        // The slot is filled before the call, so if registerReceiver throws the
                        // slot is still set and unregisterReceivers will try to unregister it,
                        // catching the resulting failure.
                        receivers[i] = allReceivers[i]
                        it.registerReceiver(receivers[i], vendorFilter)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Registers one caller receiver for three actions all derived from the context by EqActions;
     * it runs on any API level, is independent of registerReceivers, and records nothing in
     * receivers, so the unregister loop does not cover it.
     */
    fun registerStatusReceiver(context: Context?, receiver: BroadcastReceiver?) {
        val filter = IntentFilter()
        filter.addAction(EqActions.getReceiveChildAction(context))
        filter.addAction(EqActions.getSoundStateChangeAction(context))
        filter.addAction(EqActions.getSongInfoUnknownAction(context))
        context?.let {
            receiver?.let { receiver ->
                try {
                    it.registerReceiver(receiver, filter)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reverses registerReceivers: first the state-change receiver, then on API 26 and above every
     * non-null slot.
     */
    fun unregisterReceivers(context: Context?, musicStateChangeReceiver: BroadcastReceiver?) {
        context?.let {
            musicStateChangeReceiver?.let { receiver ->
                try {
                    // Context.unregisterReceiver throws IllegalArgumentException for a receiver
                    // that is not registered; that is caught here, so a second call only prints a
                    // stack trace.
                    it.unregisterReceiver(receiver)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (i in receivers.indices) {
                // Null slots are skipped, which covers both a registration that never happened and
                // an earlier unregister.
                if (receivers[i] != null) {
                    context?.let {
                        try {
                            it.unregisterReceiver(receivers[i])
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The slot is cleared even when context is null or unregistering threw, so the
                    // registry forgets the receiver either way and a later registerReceivers fills
                    // it again.
                    receivers[i] = null
                }
            }
        }
    }

    /**
     * Holds the fixed action strings and the package list shared by all instances; each new
     * registry reads these arrays in its actionArrays initializer.
     */
    companion object {
        /**
         * Each array lists the action strings that the receiver at the same index in allReceivers
         * is registered for; IntentFilter matches actions exactly, so the spelling must be
         * identical to what the sender broadcasts.
         */
        private val amazonActions = arrayOf(
            "com.amazon.mp3.playstatechanged",
            "com.amazon.mp3.metachanged",
            "com.amazon.mp3.playbackcomplete"
        )
        private val androidActions = arrayOf(
            "com.android.music.playstatechanged",
            "com.android.music.metachanged",
            "com.android.music.playbackcomplete"
        )
        private val htcActions = arrayOf(
            "com.htc.music.metachanged",
            "com.htc.music.playbackcomplete",
            "com.htc.music.playstatechanged"
        )
        private val jrtstudioActions = arrayOf(
            "com.jrtstudio.AnotherMusicPlayer.playstatechanged",
            "com.jrtstudio.AnotherMusicPlayer.metachanged",
            "com.jrtstudio.AnotherMusicPlayer.playbackcomplete",
            "music.musicplayer.metachanged",
            "music.musicplayer.playstatechanged",
            "music.musicplayer.playbackcomplete",
            "com.jrtstudio.music.metachanged",
            "com.jrtstudio.music.playstatechanged",
            "com.jrtstudio.music.playbackcomplete"
        )
        private val lgActions = arrayOf(
            "com.lge.music.metachanged",
            "com.lge.music.playstatechanged",
            "com.lge.music.endofplayback"
        )
        private val miuiActions = arrayOf(
            ".player.metachanged",
            "com.miui.player.playstatechanged",
            "com.miui.player.playbackcomplete"
        )
        private val musicPlayerActions = arrayOf(
            "media.music.musicplayer.action.STATUS_CHANGED",
            "media.music.musicplayer.action.music_changed"
        )
        private val musixmatchActions = arrayOf(
            "com.musixmatch.android.lyrify.playstatechanged",
            "com.musixmatch.android.lyrify.metachanged",
            "com.musixmatch.android.lyrify.playbackcomplete"
        )
        private val realActions = arrayOf(
            "com.real.IMP.metachanged",
            "com.real.IMP.playbackcomplete",
            "com.real.IMP.playstatechanged"
        )
        private val playerProActions = arrayOf(
            "com.tbig.playerprotrial.metachanged",
            "com.tbig.playerprotrial.playstatechanged",
            "com.tbig.playerprotrial.playbackcomplete"
        )
        private val rdioActions = arrayOf(
            "com.rdio.android.playstatechanged",
            "com.rdio.android.metachanged"
        )
        /**
         * All fourteen actions go into one filter, and a broadcast matching any one of them
         * reaches this receiver; an action listed in two arrays would be delivered to both
         * receivers.
         */
        private val samsungActions = arrayOf(
            "com.samsung.sec.android.MusicPlayer.metachanged",
            "com.samsung.sec.android.MusicPlayer.playbackcomplete",
            "com.samsung.sec.android.MusicPlayer.playstatechanged",
            "com.samsung.music.metachanged",
            "com.samsung.music.playbackcomplete",
            "com.samsung.music.playstatechanged",
            "com.samsung.sec.metachanged",
            "com.samsung.sec.playbackcomplete",
            "com.samsung.sec.playstatechanged",
            "com.samsung.sec.android.metachanged",
            "com.samsung.sec.android.playstatechanged",
            "com.samsung.MusicPlayer.metachanged",
            "com.samsung.MusicPlayer.playbackcomplete",
            "com.samsung.MusicPlayer.playstatechanged"
        )
        private val scrobbleDroidActions = arrayOf(
            "net.jjc1138.android.scrobbler.action.MUSIC_STATUS"
        )
        private val semcActions = arrayOf(
            "com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY",
            "com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PAUSE",
            "com.sonyericsson.music.metachanged",
            "com.sonyericsson.music.playbackcomplete",
            "com.sonyericsson.music.playstatechanged"
        )
        private val spotifyActions = arrayOf(
            "com.spotify.mobile.android.metadatachanged",
            "com.spotify.mobile.android.playbackstatechanged",
            "com.spotify.mobile.android.playbackcomplete",
            "com.spotify.music.metadatachanged",
            "com.spotify.music.playbackstatechanged",
            "com.spotify.music.playbackcomplete"
        )
        private val walkmanActions = arrayOf(
            "com.sonyericsson.music.TRACK_COMPLETED",
            "com.sonyericsson.music.playbackcontrol.ACTION_SKIPPED",
            "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED",
            "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED"
        )
        private val androidMediaCenterActions = arrayOf(
            "com.android.mediacenter.playstatechanged",
            "com.andriod.mediacenter.PLAY_MUSIC"
        )
        private val banQuActions = arrayOf(
            "com.banqu.music.metachanged",
            "com.banqu.music.notify.play_state"
        )

        /**
         * From here on, each array's actions are the matching packageNames entry plus
         * .action.TOGGLE_PLAY_ACTION_EQ, and for all but two of them also .action.STOP_ACTION_EQ;
         * these twelve arrays and packageNames are in the same order.
         */
        private val musicVisualizerEqActions = arrayOf(
            "music.player.material.design.visualizer.equalizer.bass.boost.action.TOGGLE_PLAY_ACTION_EQ"
        )
        private val kxEqActions = arrayOf(
            "kx.music.equalizer.player.action.TOGGLE_PLAY_ACTION_EQ",
            "kx.music.equalizer.player.action.STOP_ACTION_EQ"
        )
        private val kxProEqActions = arrayOf(
            "kx.music.equalizer.player.pro.action.TOGGLE_PLAY_ACTION_EQ",
            "kx.music.equalizer.player.pro.action.STOP_ACTION_EQ"
        )
        private val equalizerBassBoostActions = arrayOf(
            "equalizer.music.player.bassboost.action.TOGGLE_PLAY_ACTION_EQ",
            "equalizer.music.player.bassboost.action.STOP_ACTION_EQ"
        )
        private val nimblesoftEqActions = arrayOf(
            "com.nimblesoft.equalizerplayer.action.TOGGLE_PLAY_ACTION_EQ",
            "com.nimblesoft.equalizerplayer.action.STOP_ACTION_EQ"
        )
        private val podmusicEqActions = arrayOf(
            "podmusic.player.equalizer.bassbooster.action.TOGGLE_PLAY_ACTION_EQ"
        )
        private val musicPlayerBassBoostActions = arrayOf(
            "music.player.equalizer.bass.boost.action.TOGGLE_PLAY_ACTION_EQ",
            "music.player.equalizer.bass.boost.action.STOP_ACTION_EQ"
        )
        private val audioPlayerBassBoostActions = arrayOf(
            "audioplayer.musicplayer.bassboost.action.TOGGLE_PLAY_ACTION_EQ",
            "audioplayer.musicplayer.bassboost.action.STOP_ACTION_EQ"
        )
        private val multiPlaybackActions = arrayOf(
            "multiPlayback.musicplayer.action.TOGGLE_PLAY_ACTION_EQ",
            "multiPlayback.musicplayer.action.STOP_ACTION_EQ"
        )
        private val musicPlayerAudioActions = arrayOf(
            "musicplayer.audio.action.TOGGLE_PLAY_ACTION_EQ",
            "musicplayer.audio.action.STOP_ACTION_EQ"
        )
        private val themeBassEqualizerActions = arrayOf(
            "musicplayer.theme.bass.equalizer.action.TOGGLE_PLAY_ACTION_EQ",
            "musicplayer.theme.bass.equalizer.action.STOP_ACTION_EQ"
        )
        private val videoPlayerEqActions = arrayOf(
            "media.musicplayer.audioplayer.videoplayer.action.TOGGLE_PLAY_ACTION_EQ",
            "media.musicplayer.audioplayer.videoplayer.action.STOP_ACTION_EQ"
        )

        /**
         * Exact package names checked by isMusicPackage; only the twelve equalizer-player packages
         * appear and none of the vendor players above, so for example com.android.music is not
         * listed.
         */
        private val packageNames = arrayOf(
            "music.player.material.design.visualizer.equalizer.bass.boost",
            "kx.music.equalizer.player",
            "kx.music.equalizer.player.pro",
            "equalizer.music.player.bassboost",
            "com.nimblesoft.equalizerplayer",
            "podmusic.player.equalizer.bassbooster",
            "music.player.equalizer.bass.boost",
            "audioplayer.musicplayer.bassboost",
            "multiPlayback.musicplayer",
            "musicplayer.audio",
            "musicplayer.theme.bass.equalizer",
            "media.musicplayer.audioplayer.videoplayer",
        )

        /**
         * Linear scan with exact, case-sensitive String equality and no prefix matching, so
         * kx.music.equalizer.player and kx.music.equalizer.player.pro each match only themselves,
         * and kx.music.equalizer returns false. A null argument returns false because no entry is
         * null.
         */
        fun isMusicPackage(packageName: String?): Boolean {
            var b = false
            val size = packageNames.size
            for (i in 0 until size) {
                if (packageNames[i] == packageName) {
                    b = true
                    // Stops at the first match; the entries are distinct, so their order does not
                    // change the result.
                    break
                }
            }
            return b
        }
    }
}
