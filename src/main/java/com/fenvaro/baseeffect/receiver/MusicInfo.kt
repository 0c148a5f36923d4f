/*
 * Carries one track's title, album, artist, play state, session id, package name and a private
 * track id between components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and the Parcel constructor, reached through CREATOR.createFromParcel, reads them back in that
 * same order, so the two must change together.
 */
package com.fenvaro.baseeffect.receiver

import android.os.Parcel
import android.os.Parcelable

class MusicInfo() : Parcelable {
    var title: String? = "unknow"
    var album: String? = "unknow"
    var artist: String? = ""
    var playing: Boolean? = false
    /**
     * trackId has no accessor here, so it is set only from a parcel and only travels through one.
     */
    private var trackId = 0
    var sessionId = 0
    var packageName: String? = null

    constructor(`in`: Parcel) : this() {
        trackId = `in`.readInt()
        title = `in`.readString()
        album = `in`.readString()
        artist = `in`.readString()
        sessionId = `in`.readInt()
        packageName = `in`.readString()
        // 2 reads back as null, any other nonzero byte as true.
        playing = `in`.readByte().toInt().let { if (it == 2) null else it != 0 }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(trackId)
        dest.writeString(title)
        dest.writeString(album)
        dest.writeString(artist)
        dest.writeInt(sessionId)
        dest.writeString(packageName)
        dest.writeByte(if (playing != null) (if (playing!!) 1 else 0) else 2.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MusicInfo> {
        override fun createFromParcel(p: Parcel): MusicInfo {
            return MusicInfo(p)
        }

        override fun newArray(size: Int): Array<MusicInfo?> {
            return arrayOfNulls(size)
        }
    }
}
