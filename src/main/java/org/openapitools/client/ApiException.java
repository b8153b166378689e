package org.openapitools.client;

/**
 * Failure of an API call: the HTTP status code of the reply (or 400/500 for a call that could not be
 * made or a reply that could not be read) and its message.
 */
public class ApiException extends Exception {
    private int code = 0;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
