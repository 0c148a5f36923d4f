/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer11Receiver : FenvaroMusicReceiver("audioplayer.musicplayer.bassboost", "Music Player 11")
