/*
 * Describes an audio item to import by its Uri, file name and size, and makes it Parcelable so it
 * can pass between Android components. Unparceling rebuilds objects through the constructor, so
 * the file name is normalized there too.
 */
package org.valbero.audiocues.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File

data class AudioImportInfo(val uri: Uri, var fileName: String, val size: Int) : Parcelable {
    init {
        val extension = File(fileName).extension
        // For example, "beep.x-wav" has the extension "x-wav" and becomes "beep.wav", while any
        // other name stays as given.
        if (extension.startsWith("x-"))
        // Drop the experimental "x-" prefix from the file extension.
            fileName =
                "${File(fileName).nameWithoutExtension}.${extension.substring(2)}"
    }

    class Creator : Parcelable.Creator<AudioImportInfo> {
        /**
         * Reads the fields in the order writeToParcel writes them (Uri, name, size); any mismatch
         * would misread the parcel.
         */
        override fun createFromParcel(parcel: Parcel): AudioImportInfo {
            return AudioImportInfo(
                parcel.readParcelable(AudioImportInfo::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<AudioImportInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        dest.writeString(fileName)
        dest.writeInt(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioImportInfo> = Creator()
    }
}
