/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer16Receiver : FenvaroMusicReceiver("media.musicplayer.audioplayer.videoplayer", "Music Player 16")
