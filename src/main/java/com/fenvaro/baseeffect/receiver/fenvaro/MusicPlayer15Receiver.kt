/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer15Receiver : FenvaroMusicReceiver("musicplayer.theme.bass.equalizer", "Music Player 15")
