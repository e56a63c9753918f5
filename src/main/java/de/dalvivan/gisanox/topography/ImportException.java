/*
 * Unchecked exception, with message and cause, raised when basin WKT fails to parse.
 */
package de.dalvivan.gisanox.topography;

public class ImportException extends RuntimeException {

    public ImportException(String message, Throwable cause) {
        super(message, cause);
    }

}
