/*
 * Unchecked exception with a message and cause, thrown when generated polygons cannot be
 * translated.
 */
package de.dalvivan.gisanox.generator;

/**
 * Generator specific exception
 *
 */
public class GeneratorException extends RuntimeException {

    public GeneratorException(String message, Throwable cause) {
        super(message, cause);
    }

}
