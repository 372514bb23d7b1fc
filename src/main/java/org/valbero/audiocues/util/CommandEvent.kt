package org.valbero.audiocues.util

// base class for command events
open class CommandEvent
