/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer12Receiver : FenvaroMusicReceiver("musicplayer.audio", "Music Player 12")
