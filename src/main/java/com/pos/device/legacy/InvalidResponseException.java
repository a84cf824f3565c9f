/*
 * Checked exception that ResponseParser throws when a reply is too short to hold a status word.
 */
package com.pos.device.legacy;

final class InvalidResponseException extends Exception {

    public InvalidResponseException() {
        super();
    }

    InvalidResponseException(final String message) {
        super(message);
    }

}
