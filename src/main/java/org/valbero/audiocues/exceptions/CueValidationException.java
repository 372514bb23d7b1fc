/*
 * Checked exception with a no-message and a message constructor, both passing straight to
 * Exception.
 */
package org.valbero.audiocues.exceptions;

public class CueValidationException extends Exception {
    public CueValidationException() {
        super();
    }

    public CueValidationException(String message) {
        super(message);
    }
}
