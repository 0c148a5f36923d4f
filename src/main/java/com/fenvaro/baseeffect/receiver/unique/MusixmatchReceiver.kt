/*
 * A BaseMusicReceiver fixed to one player package and its display name.
 */
package com.fenvaro.baseeffect.receiver.unique

import com.fenvaro.baseeffect.receiver.BaseMusicReceiver

class MusixmatchReceiver : BaseMusicReceiver("com.musixmatch.android.lyrify", "Musixmatch")
