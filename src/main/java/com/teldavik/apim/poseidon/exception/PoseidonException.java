/*
 * Unchecked exception the library raises for its own failures, such as a download reply that was
 * not redirected or too many redirects. Every constructor except the no-argument one writes the
 * current local date and time to Poseidon.debug, so each such exception leaves a timestamp in the
 * debug output. Only the cause-and-response constructor attaches a PoseidonResponse.
 */
package com.teldavik.apim.poseidon.exception;

import com.teldavik.apim.poseidon.core.Poseidon;
import com.teldavik.apim.poseidon.core.PoseidonResponse;

import java.text.DateFormat;
import java.util.Date;

public class PoseidonException extends RuntimeException {
    /**
     * Null unless the cause-and-response constructor was used.
     */
    PoseidonResponse poseidonResponse;

    public PoseidonException() {
    }

    public PoseidonException(String message) {
        super(message);
        Poseidon.debug(DateFormat.getDateTimeInstance().format(new Date()));
    }

    public PoseidonException(String message, Throwable cause) {
        super(message, cause);
        Poseidon.debug(DateFormat.getDateTimeInstance().format(new Date()));
    }

    public PoseidonException(Throwable cause) {
        super(cause);
        Poseidon.debug(DateFormat.getDateTimeInstance().format(new Date()));
    }

    public PoseidonException(Throwable cause, PoseidonResponse poseidonResponse) {
        super(cause);
        Poseidon.debug(DateFormat.getDateTimeInstance().format(new Date()));
        this.poseidonResponse = poseidonResponse;
    }

    public PoseidonException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
        Poseidon.debug(DateFormat.getDateTimeInstance().format(new Date()));
    }

    public PoseidonResponse getPoseidonResponse() {
        return poseidonResponse;
    }
}
