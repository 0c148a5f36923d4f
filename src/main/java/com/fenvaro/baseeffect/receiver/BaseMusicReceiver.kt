/*
 * Turns music-player broadcasts into MusicInfo objects and rebroadcasts them inside this app.
 * onReceive starts a new thread that runs parseAndBroadcast, which passes the intent's extras to
 * parseBundle. When parseBundle returns a non-null MusicInfo, it is sent as the "music" extra of a
 * broadcast limited to this app's own package. parseBundle picks a sender by joining the bundle's
 * key names into one string and comparing it with fixed strings, and each match has its own rules
 * for the fields. Unmatched key sets fall back to a generic read that uses the configurable keys,
 * and one branch caches the last track and artist between calls.
 */
package com.fenvaro.baseeffect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BadParcelableException
import android.os.Bundle
import android.util.Log
import app.equalizer.broadcast.EqActions

/**
 * Subclasses fix the package in the superclass constructor call; parseBundle reads the key fields
 * on every call, so setKeys affects every broadcast parsed after it.
 */
open class BaseMusicReceiver : BroadcastReceiver {
    private var trackKey: String
    private var artistKey: String
    private var playingKey: String
    private var idKey: String
    /**
     * These hold the previous metadata from the two-key branch; they start as "unknow" and are
     * returned when a later broadcast carries only a play state.
     */
    private var lastTrack = "unknow"
    private var lastArtist: String? = "unknow"
    /**
     * Written into MusicInfo.packageName on the generic path only; matched branches use their own
     * fixed package strings.
     */
    private val packageName: String

    constructor(packageName: String, appName: String) {
        trackKey = "track"
        artistKey = "artist"
        playingKey = "playing"
        idKey = "id"
        this.packageName = packageName
    }

    /**
     * The later assignment overwrites "playing", so playingKey ends up as the supplied value.
     */
    constructor(packageName: String, appName: String, playingKey: String) {
        trackKey = "track"
        artistKey = "artist"
        this.playingKey = "playing"
        idKey = "id"
        this.packageName = packageName
        this.playingKey = playingKey
    }

    fun getArtistKey(): String {
        return artistKey
    }

    fun getPlayingKey(): String {
        return playingKey
    }

    fun getIdKey(): String {
        return idKey
    }

    fun getTrackKey(): String {
        return trackKey
    }

    protected fun getPackageName(): String {
        return packageName
    }

    /**
     * idKey is left unchanged.
     */
    open fun setKeys(
        newTrackKey: String,
        newArtistKey: String,
        newPlayingKey: String
    ) {
        trackKey = newTrackKey
        artistKey = newArtistKey
        playingKey = newPlayingKey
    }

    protected open fun parseBundle(action: String?, bundle: Bundle): MusicInfo? {
        var musicInfo: MusicInfo? = null
        try {
            // The loader is set before keySet or any getter reads the bundle; unparceling failures
            // are caught below as BadParcelableException.
            bundle.classLoader = javaClass.classLoader
            var track: String?
            var artist: String?
            var playing: Boolean
            // An empty bundle skips every sender check and goes straight to the generic path.
            if (bundle.keySet().isNotEmpty()) {
                // The concatenated extra keys identify which player sent the broadcast
                val keys = StringBuilder()
                // Keys are joined with no separator in keySet iteration order, so the match
                // depends on that order: "artist","playing","id","position","track","Length" gives
                // "artistplayingidpositiontrackLength", and the same keys in another order fall
                // through to the generic path.
                for (key in bundle.keySet()) {
                    keys.append(key)
                }
                Log.v("TAGF", "---->${keys}")
                if ("artistplayingidpositiontrackLength" == keys.toString() || "artistalbumIdplayingidalbumtrackvi_directionlistPositionmediaCount" == keys.toString()) {
                    Log.v("TAGF", "三星音乐播放器的廣播")
                    playing = bundle.getBoolean(playingKey)
                    track = bundle.getString(trackKey)
                    // Returns null only if there is no track and playback is off; a null track
                    // with playing true still yields a MusicInfo with a null title.
                    if (track == null && !playing) {
                        return null
                    }
                    artist = bundle.getString(artistKey)
                    // Read with the literal key "id", not idKey, and stored as musicInfo.artist,
                    // while the artist extra goes to album.
                    val id = bundle.getString("id")
                    musicInfo = MusicInfo()
                    // Empty becomes "unknow" and null stays null; for example track "" gives title
                    // "unknow". The same rule is repeated in the branches below.
                    if (track != null) {
                        if (track == "") {
                            track = "unknow"
                        }
                    } else {
                        track = null
                    }
                    musicInfo.title = track
                    if (artist == null) {
                        artist = null
                    } else {
                        artist = if (artist != "") {
                            artist
                        } else {
                            "unknow"
                        }
                    }
                    musicInfo.album = artist
                    musicInfo.playing = playing
                    musicInfo.artist = id
                    musicInfo.packageName = "com.samsung.android.app.music.chn"
                    return musicInfo
                }
                if ("durationartistplayingalbumtrackplayerStateposition" == keys.toString() || "durationcurrentContainerNameartistdomainsongIdcurrentContainerTypeValuecurrentContainerIdplayingcurrentContainerExtDataalbumtrackisCurrentTrackFullyBufferedpositioncurrentContainerExtIdtrackMetajamIdListPosition" == keys.toString()) {
                    Log.v("TAGF", "Google音乐播放器的廣播")
                    playing = bundle.getBoolean(playingKey)
                    // A paused or stopped broadcast from this sender produces no MusicInfo, so
                    // nothing is rebroadcast.
                    if (!playing) {
                        return null
                    }
                    track = bundle.getString(trackKey)
                    artist = bundle.getString(artistKey)
                    musicInfo = MusicInfo()
                    if (track != null) {
                        if (track == "") {
                            track = "unknow"
                        }
                    } else {
                        track = null
                    }
                    musicInfo.title = track
                    if (artist == null) {
                        artist = null
                    } else {
                        artist = if (artist != "") {
                            artist
                        } else {
                            "unknow"
                        }
                    }
                    musicInfo.album = artist
                    musicInfo.playing = playing
                    musicInfo.packageName = "com.google.android.music"
                    return musicInfo
                }
                if ("durationplaystateartistlengthalbumIdplayingplaybackPositionidalbumtrackposition" == keys.toString() || "durationartistlengthalbumIdplayingplaybackPositionidalbumtrackposition" == keys.toString()) {
                    Log.v("TAGF", "Spotify音乐播放器的廣播")
                    // Play state comes from the fixed key "playstate" rather than playingKey; a
                    // missing key reads as false and the method returns null.
                    playing = bundle.getBoolean("playstate")
                    if (!playing) {
                        return null
                    }
                    track = bundle.getString(trackKey)
                    artist = bundle.getString(artistKey)
                    musicInfo = MusicInfo()
                    if (track != null) {
                        if (track == "") {
                            track = "unknow"
                        }
                    } else {
                        track = null
                    }
                    musicInfo.title = track
                    if (artist == null) {
                        artist = null
                    } else {
                        artist = if (artist != "") {
                            artist
                        } else {
                            "unknow"
                        }
                    }
                    musicInfo.album = artist
                    musicInfo.playing = playing
                    musicInfo.packageName = "com.spotify.music"
                    return musicInfo
                }
                // Metadata-only bundles are cached and return null, and a later bundle without
                // track or artist returns the cache. For example, track "A" with artist null
                // stores "A" and "unknow"; then a bundle with playing true gives title "A" and
                // album "unknow".
                if ("playing" == keys.toString() || "durationartistidtrack" == keys.toString()) {
                    Log.v("TAGF", "SoundCloud音乐播放器的廣播")
                    track = bundle.getString(trackKey)
                    artist = bundle.getString(artistKey)
                    return if (track == null && artist == null) {
                        playing = bundle.getBoolean(playingKey)
                        if (!playing) {
                            return null
                        }
                        musicInfo = MusicInfo()
                        musicInfo.title = lastTrack
                        musicInfo.album = lastArtist
                        musicInfo.playing = playing
                        musicInfo.packageName = "com.soundcloud.android"
                        musicInfo
                    } else {
                        // Here a null is cached as "unknow", but an empty string is stored
                        // unchanged.
                        lastTrack = if (track == null) "unknow" else track
                        lastArtist = if (artist == null) "unknow" else artist
                        null
                    }
                }
                // There is no play-state check: playing is always set true for this key set.
                if ("durationartistplayingidalbumtrackpositionListSize" == keys.toString()) {
                    Log.v("TAGF", "QQ音乐播放器的廣播")
                    track = bundle.getString(trackKey)
                    artist = bundle.getString(artistKey)
                    musicInfo = MusicInfo()
                    if (track != null) {
                        if (track == "") {
                            track = "unknow"
                        }
                    } else {
                        track = null
                    }
                    musicInfo.title = track
                    if (artist == null) {
                        artist = null
                    } else {
                        artist = if (artist != "") {
                            artist
                        } else {
                            "unknow"
                        }
                    }
                    musicInfo.album = artist
                    musicInfo.playing = true
                    musicInfo.packageName = "com.tencent.qqmusic"
                    return musicInfo
                }
            }
            // This is the generic path for any unmatched key set, including an empty bundle. A
            // null track or artist stays null, an empty one becomes "unknow", and the package is this
            // receiver's own package.
            track = bundle.getString(trackKey)
            artist = bundle.getString(artistKey)
            // An absent play key reads as false, and a MusicInfo is still returned.
            playing = bundle.getBoolean(playingKey)
            musicInfo = MusicInfo()
            if (track != null) {
                if (track == "") {
                    track = "unknow"
                }
            } else {
                track = null
            }
            musicInfo.title = track
            if (artist == null) {
                artist = null
            } else {
                artist = if (artist != "") {
                    artist
                } else {
                    "unknow"
                }
            }
            musicInfo.album = artist
            musicInfo.playing = playing
            musicInfo.packageName = packageName
        } catch (e: BadParcelableException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return musicInfo
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null) {
            try {
                // onReceive returns at once while parsing runs on a new thread per broadcast; the
                // receiver itself is passed so a subclass's parseBundle override and keys are
                // used.
                val parseThread = Thread({ parseAndBroadcast(intent, this, context) }, "parseThread")
                parseThread.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private fun parseAndBroadcast(
            intent: Intent,
            receiver: BaseMusicReceiver,
            context: Context
        ) {
            val action = intent.action
            val extras: Bundle? = intent.extras
            // Intents without extras are ignored, and no broadcast is sent.
            if (null != extras) {
                val musicInfo: MusicInfo? = receiver.parseBundle(action, extras)
                if (null != musicInfo) {
                    // setPackage restricts delivery to this app, on the action EqActions derives
                    // from the context.
                    val intentB = Intent(EqActions.getReceiveAction(context))
                    intentB.setPackage(context.packageName)
                    intentB.putExtra("music", musicInfo)
                    context.sendBroadcast(intentB)
                }
            }
        }
    }
}
