/*
 * Receiver that labels generic-path results with a fixed package name.
 */
package com.fenvaro.baseeffect.receiver

class SpotifyMusicReceiver : BaseMusicReceiver("com.spotify.music", "Spotify")
