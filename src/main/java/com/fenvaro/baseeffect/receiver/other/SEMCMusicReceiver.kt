/*
 * Shares its package string with WalkmanReceiver; only the display name differs.
 */
package com.fenvaro.baseeffect.receiver.other

import com.fenvaro.baseeffect.receiver.BaseMusicReceiver

class SEMCMusicReceiver : BaseMusicReceiver("com.sonyericsson.music", "SEMC Music")
