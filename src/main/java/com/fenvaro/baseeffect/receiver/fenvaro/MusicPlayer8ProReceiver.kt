/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer8ProReceiver : FenvaroMusicReceiver("kx.music.equalizer.player.pro", "Music Player 8 Pro")
