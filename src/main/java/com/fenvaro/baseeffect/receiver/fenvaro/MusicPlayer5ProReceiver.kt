/*
 * Player receiver whose parse, via FenvaroMusicReceiver, also reads the session id.
 */
package com.fenvaro.baseeffect.receiver.fenvaro

class MusicPlayer5ProReceiver : FenvaroMusicReceiver("com.nimblesoft.equalizerplayer", "Music Player 5 Pro")
