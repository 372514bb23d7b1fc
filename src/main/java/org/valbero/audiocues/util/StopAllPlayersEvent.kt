package org.valbero.audiocues.util

/**
 * Carries no fields; only its type tells it apart from other commands.
 */
class StopAllPlayersEvent: CommandEvent()
