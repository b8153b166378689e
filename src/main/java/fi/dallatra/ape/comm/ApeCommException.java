package fi.dallatra.ape.comm;

/**
 * Error of an ApeComm operation. The message is an "apecomm_*" code (for example
 * "apecomm_notconnected") that callers map to a user text.
 */
public class ApeCommException extends Exception {
    public ApeCommException(String message) {
        super(message);
    }
}
