/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer1Receiver : FenvaroMusicReceiver("multiPlayback.musicplayer", "Music Player 1")
