/*
 * A BaseMusicReceiver fixed to one player package and its display name.
 */
package com.fenvaro.baseeffect.receiver.unique

import com.fenvaro.baseeffect.receiver.BaseMusicReceiver

class MIUIMusicReceiver : BaseMusicReceiver("com.miui.player", "MIUI Music")
