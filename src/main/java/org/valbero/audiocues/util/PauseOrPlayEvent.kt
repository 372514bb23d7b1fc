/*
 * Subclass of CommandEvent that adds no members of its own.
 */
package org.valbero.audiocues.util

class PauseOrPlayEvent : CommandEvent()
