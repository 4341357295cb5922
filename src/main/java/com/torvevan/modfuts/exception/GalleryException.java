package com.torvevan.modfuts.exception;

/**
 * Thrown when a gallery item's image cannot be loaded.
 */
public class GalleryException extends Exception {
    public GalleryException(String message) {
        super(message);
    }
}
