/*
 * A BaseMusicReceiver bound to one player's package and display name.
 */
package com.fenvaro.baseeffect.receiver

class AndroidMusicReceiver : BaseMusicReceiver("com.android.music", "Android Music")
