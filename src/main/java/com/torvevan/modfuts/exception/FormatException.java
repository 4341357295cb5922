package com.torvevan.modfuts.exception;

/**
 * Thrown when an image cannot be written in the requested format.
 */
public class FormatException extends Exception {
    public FormatException(String message) {
        super(message);
    }
}
