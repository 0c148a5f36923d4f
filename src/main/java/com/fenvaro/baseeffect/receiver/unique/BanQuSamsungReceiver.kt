/*
 * A BaseMusicReceiver fixed to one player package and its display name.
 */
package com.fenvaro.baseeffect.receiver.unique

import com.fenvaro.baseeffect.receiver.BaseMusicReceiver

class BanQuSamsungReceiver : BaseMusicReceiver("com.banqu.music", "BanQu Music")
