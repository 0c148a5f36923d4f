/*
 * A BaseMusicReceiver fixed to one player package and its display name.
 */
package com.fenvaro.baseeffect.receiver.other

import com.fenvaro.baseeffect.receiver.BaseMusicReceiver

class AmazonMusicReceiver : BaseMusicReceiver("com.amazon.mp3", "Amazon Music")
