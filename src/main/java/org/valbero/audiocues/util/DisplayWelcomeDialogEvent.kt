/*
 * Data-free singleton event; its one instance is the signal.
 */
package org.valbero.audiocues.util

object DisplayWelcomeDialogEvent
