package fi.dallatra.ape.comm;

/**
 * Told once per connect attempt: success, or failure with the "apecomm_*" error code as info.
 */
public interface IConnectionHandler {
    void connectionEvent(boolean success, String info);
}
