/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer5Receiver : FenvaroMusicReceiver("equalizer.music.player.bassboost", "Music Player 5")
