/*
 * Stateless singleton, so every reference is the same instance.
 */
package org.valbero.audiocues.util

object FlashScreenEvent
