// Stand-in for the card terminal vendor's SDK (BAXI), which no registry serves and so can't be had here.
package eu.quamera.baxi.client;

/** The result of a transaction: 0 financial OK, 1 administrative OK, 2 rejected. */
public class LocalModeEventArgs {
    private final int result;
    private final int totalAmount;
    private final String stanAuth;
    private final String rejectionReason;

    public LocalModeEventArgs(int result, int totalAmount, String stanAuth, String rejectionReason) {
        this.result = result;
        this.totalAmount = totalAmount;
        this.stanAuth = stanAuth;
        this.rejectionReason = rejectionReason;
    }

    public int getResult() { return result; }

    public int getTotalAmount() { return totalAmount; }

    public String getStanAuth() { return stanAuth; }

    public String getRejectionReason() { return rejectionReason; }
}
