/*
 * A BaseMusicReceiver fixed to one player package and its display name.
 */
package com.fenvaro.baseeffect.receiver.other

import com.fenvaro.baseeffect.receiver.BaseMusicReceiver

class MusicPlayerReceiver : BaseMusicReceiver("media.music.musicplayer", "Music Player")
