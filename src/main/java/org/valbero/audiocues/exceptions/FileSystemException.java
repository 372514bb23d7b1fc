package org.valbero.audiocues.exceptions;

/**
 * A show's storage folder could not be read or written.
 */
public class FileSystemException extends Exception {
    private final String showTitle;

    public FileSystemException(String message, String showTitle) {
        super(message);
        this.showTitle = showTitle;
    }

    public String getShowTitle() {
        return showTitle;
    }
}
