/*
 * Uses the same package string as SEMCMusicReceiver, under another display name.
 */
package com.fenvaro.baseeffect.receiver.other

import com.fenvaro.baseeffect.receiver.BaseMusicReceiver

class WalkmanReceiver : BaseMusicReceiver("com.sonyericsson.music", "Walkman")
