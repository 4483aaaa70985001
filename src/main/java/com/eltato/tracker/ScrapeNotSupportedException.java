package com.eltato.tracker;

/**
 * An unchecked exception thrown when a scrape is not supported.
 *
 */
public class ScrapeNotSupportedException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public ScrapeNotSupportedException(String message) {
        super(message);
    }
}
