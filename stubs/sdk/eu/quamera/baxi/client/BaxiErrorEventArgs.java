// Stand-in for the card terminal vendor's SDK (BAXI), which no registry serves and so can't be had here.
package eu.quamera.baxi.client;

public class BaxiErrorEventArgs {
    private final int errorCode;
    private final String errorString;

    public BaxiErrorEventArgs(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorString() { return errorString; }
}
