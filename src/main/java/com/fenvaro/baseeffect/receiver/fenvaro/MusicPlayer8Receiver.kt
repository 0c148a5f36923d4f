/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer8Receiver : FenvaroMusicReceiver("kx.music.equalizer.player", "Music Player 8")
