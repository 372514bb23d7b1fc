package org.valbero.audiocues.model

import java.util.UUID

/**
 * A show: a titled, ordered list of cues. The field names are the backup file format (Gson).
 */
data class Show(
        var showId: String = UUID.randomUUID().toString(),
        var showTitle: String = "",
        var description: String? = "",
        var cueList: List<Cue> = ArrayList()
) : Cloneable {

        // The copy gets a new id, so it can be stored beside the source show.
        public override fun clone(): Show {
                val show = super.clone() as Show
                show.showId = UUID.randomUUID().toString()
                return show
        }
}
