package com.torvevan.modfuts.exception;

/**
 * Thrown when an image source cannot be decoded.
 */
public class ImageFormatException extends Exception {
    public ImageFormatException(String message) {
        super(message);
    }
}
