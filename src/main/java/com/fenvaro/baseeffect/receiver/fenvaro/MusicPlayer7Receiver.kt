/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer7Receiver : FenvaroMusicReceiver("podmusic.player.equalizer.bassbooster", "Music Player 7")
