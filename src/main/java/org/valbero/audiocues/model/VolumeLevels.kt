/*
 * Holds master, left and right volume values as integers.
 */
package org.valbero.audiocues.model

data class VolumeLevels(
    val master: Int,
    val left: Int,
    val right: Int
)
