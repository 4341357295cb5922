package com.torvevan.modfuts.exception;

/**
 * Thrown when an encrypted material file cannot be decoded.
 */
public class CryptoException extends RuntimeException {
    public CryptoException(String message) {
        super(message);
    }
}
