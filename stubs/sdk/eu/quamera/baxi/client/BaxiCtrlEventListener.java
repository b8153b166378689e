// Stand-in for the card terminal vendor's SDK (BAXI), which no registry serves and so can't be had here.
package eu.quamera.baxi.client;

/** Events from the terminal; BaxiCtrl calls them on its own thread. */
public interface BaxiCtrlEventListener {
    void OnPrintText(PrintTextEventArgs args);
    void OnDisplayText(DisplayTextEventArgs args);
    void OnLocalMode(LocalModeEventArgs args);
    void OnTerminalReady(TerminalReadyEventArgs args);
    void OnBaxiError(BaxiErrorEventArgs args);
    void OnBarcodeReader(BarcodeReaderEventArgs args);
    void OnLastFinancialResult(LastFinancialResultEventArgs args);
    void OnStdRspReceived(StdRspReceivedEventArgs args);
    void OnTLDReceived(TLDReceivedEventArgs args);
    void OnJsonReceived(JsonReceivedEventArgs args);
    void OnConnected();
    void OnDisconnected();
}
