/*
 * Cue holds one cue's settings as mutable data-class properties with defaults, and passes through
 * Android Parcels by implementing Parcelable. writeToParcel writes every property in constructor
 * order, and the nested Creator reads them back positionally into the primary constructor, so the
 * two lists must always change together. clone yields a duplicate meant for the next slot, while
 * update copies editable settings from another Cue into this instance. The companion holds the
 * type strings and the static CREATOR that Android looks up.
 */
package org.valbero.audiocues.model

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * Cue represents a single action within a "show", a group of cues.
 * The type tells whether the cue plays its target as audio or is a
 * STOP, FADE, PAUSE_PLAY or GO_TO command.
 */
data class Cue (
        var cueId: String = UUID.randomUUID().toString(),
        var showId : String = "",
        var cueIndex : Int = 0,
        var cueNumber: String = "",
        var title: String = "",
        var target: String = "",
        var type: String = CUE_TYPE_AUDIO,
        var masterVolume: Int = 70,
        var leftVolume: Int = 70,
        var rightVolume: Int = 70,
        var duration: Float = 0f,
        var fadeInDuration : Float = 0f,
        var triggerType: String = TriggerType.ON_GO_BUTTON.dbValue,
        var delay: Float = 0f,
        var loopTimes: Int = 0,
        var stopTarget : Int = 0,
        var startTime: Float = 0f,
        var shortcut: Int = -1,
        var playNow: Int = 0,
        var stopTime: Float = 0f,
        var fadeOutDuration : Float = 0f,
        var cueNote : String = "",
        var flicAddress : String = "",
        var flicEvent : String = "",
        var delayRemaining : Long = 0
) : Parcelable, Cloneable {

        // The copy gets a new id and the next index, without number, shortcut or Flic binding.
        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Cue {
                // Object.clone gives a shallow field copy; every property is a primitive or an
                // immutable String, so the copy shares nothing mutable with the source.
                val cue : Cue = super.clone() as Cue
                cue.cueId = UUID.randomUUID().toString()
                cue.cueNumber = ""
                // The copy takes the slot after its source, e.g. cloning a cue at index 3 gives
                // index 4; other cues' indices are not shifted here.
                cue.cueIndex = cueIndex +1
                // Resetting to -1, the default shortcut, along with clearing the Flic fields,
                // keeps one key or button event from being bound to both copies.
                cue.shortcut = -1
                cue.flicAddress = ""
                cue.flicEvent = ""

                return cue
        }

        /**
         * Writes all 25 properties; Parcel values are read back by position only, so reordering,
         * adding or dropping a line here without the same change in Creator assigns values to the
         * wrong fields.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(cueId)
                dest.writeString(showId)
                dest.writeInt(cueIndex)
                dest.writeString(cueNumber)
                dest.writeString(title)
                dest.writeString(target)
                dest.writeString(type)
                dest.writeInt(masterVolume)
                dest.writeInt(leftVolume)
                dest.writeInt(rightVolume)
                dest.writeFloat(duration)
                dest.writeFloat(fadeInDuration)
                dest.writeString(triggerType)
                dest.writeFloat(delay)
                dest.writeInt(loopTimes)
                dest.writeInt(stopTarget)
                dest.writeFloat(startTime)
                dest.writeInt(shortcut)
                dest.writeInt(playNow)
                dest.writeFloat(stopTime)
                dest.writeFloat(fadeOutDuration)
                dest.writeString(cueNote)
                dest.writeString(flicAddress)
                dest.writeString(flicEvent)
                dest.writeLong(delayRemaining)
        }

        /**
         * Zero flags that the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Sets all three volume values in one call; no range checks are made.
         */
        fun setVolume(master:Int, left: Int, right: Int) {
                this.masterVolume = master
                this.leftVolume = left
                this.rightVolume = right
        }

        /**
         * Copies only the editable settings; cueId, showId, cueIndex, type, cueNote and
         * delayRemaining keep this instance's values.
         */
        fun update(cue: Cue) {
                title = cue.title
                cueNumber = cue.cueNumber
                masterVolume = cue.masterVolume
                leftVolume = cue.leftVolume
                rightVolume = cue.rightVolume
                target = cue.target
                duration = cue.duration
                fadeInDuration = cue.fadeInDuration
                fadeOutDuration = cue.fadeOutDuration
                triggerType = cue.triggerType
                delay = cue.delay
                startTime = cue.startTime
                stopTime = cue.stopTime
                loopTimes = cue.loopTimes
                stopTarget = cue.stopTarget
                shortcut = cue.shortcut
                playNow = cue.playNow
                flicAddress = cue.flicAddress
                flicEvent = cue.flicEvent
        }

        class Creator : Parcelable.Creator<Cue> {
                override fun createFromParcel(parcel: Parcel): Cue {
                        // Arguments follow the constructor's parameter order, which matches
                        // writeToParcel; each readString()!! throws NullPointerException if the
                        // parcel yields a null string there.
                        return Cue(
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readInt(),
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readInt(),
                                parcel.readInt(),
                                parcel.readInt(),
                                parcel.readFloat(),
                                parcel.readFloat(),
                                parcel.readString()!!,
                                parcel.readFloat(),
                                parcel.readInt(),
                                parcel.readInt(),
                                parcel.readFloat(),
                                parcel.readInt(),
                                parcel.readInt(),
                                parcel.readFloat(),
                                parcel.readFloat(),
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readString()!!,
                                parcel.readLong()
                        )
                }

                /**
                 * Needed by Parcelable.Creator so Android can build typed arrays of Cue; slots
                 * start null.
                 */
                override fun newArray(size: Int): Array<Cue?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                /**
                 * These strings are the values stored in the type property; AUDIO is the
                 * constructor default.
                 */
                const val CUE_TYPE_AUDIO = "AUDIO"
                const val CUE_TYPE_STOP = "STOP"
                const val CUE_TYPE_FADE = "FADE"
                const val CUE_TYPE_PAUSE_PLAY = "PAUSE_PLAY"
                const val CUE_TYPE_GO_TO = "GO_TO"
                const val FADE_ALL = "[FADE_ALL]"

                const val INFINITE_LOOP = -1
                @JvmField
                val CREATOR: Parcelable.Creator<Cue> = Creator()
        }
}
