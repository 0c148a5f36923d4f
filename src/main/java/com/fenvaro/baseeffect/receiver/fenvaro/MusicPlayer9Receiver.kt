/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer9Receiver : FenvaroMusicReceiver("music.player.equalizer.bass.boost", "Music Player 9")
