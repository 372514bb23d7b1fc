/*
 * Stateless singleton object, so every use refers to the same instance.
 */
package org.valbero.audiocues.util

object UpdateControlPanelEvent
