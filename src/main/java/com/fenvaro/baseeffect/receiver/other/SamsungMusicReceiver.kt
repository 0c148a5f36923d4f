/*
 * A BaseMusicReceiver fixed to one player package and its display name.
 */
package com.fenvaro.baseeffect.receiver.other

import com.fenvaro.baseeffect.receiver.BaseMusicReceiver

class SamsungMusicReceiver : BaseMusicReceiver("com.sec.android.app.music", "Samsung Music")
