/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer2Receiver : FenvaroMusicReceiver("music.player.material.design.visualizer.equalizer.bass.boost", "Music Player 2")
