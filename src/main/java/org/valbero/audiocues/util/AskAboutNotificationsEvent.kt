/*
 * Declares a memberless singleton object; every reference shares one instance.
 */
package org.valbero.audiocues.util

object AskAboutNotificationsEvent
