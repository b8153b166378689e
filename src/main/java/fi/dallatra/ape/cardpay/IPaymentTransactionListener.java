package fi.dallatra.ape.cardpay;

/**
 * Notifications from NetsCardPaymentService to the UI. They come on the terminal's thread.
 */
public interface IPaymentTransactionListener {

    void onCardPaymentFinished(boolean success, String stanAuth);

    void onDisplayCardPaymentText(String text);

    void onTerminalReady();
}
