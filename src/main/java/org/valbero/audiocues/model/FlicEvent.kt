/*
 * Three button events, each with a display label. The lookups scan the entries by label or by enum
 * name, and return null when nothing matches.
 */
package org.valbero.audiocues.model

enum class FlicEvent(val label: String) {
    ON_CLICK("On click"),
    ON_HOLD("On hold"),
    RESTART("Restart");

    override fun toString(): String {
        return label
    }

    companion object {
        fun getByLabel(label: String): FlicEvent? {
            for (ev in entries) {
                if (ev.label == label) return ev
            }
            return null
        }

        /**
         * A null name matches no entry, so it yields null.
         */
        fun getByName(name: String?): FlicEvent? {
            for (ev in entries) {
                if (ev.name == name) return ev
            }
            return null
        }
    }
}
