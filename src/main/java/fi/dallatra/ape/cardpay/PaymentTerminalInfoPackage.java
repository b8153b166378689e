package fi.dallatra.ape.cardpay;

/**
 * Terminal id, serial number and software version of the connected NETS terminal.
 */
public class PaymentTerminalInfoPackage {

    public String TerminalID;
    public String TerminalSerialNo;
    public String TerminalVersion;

    @Override
    public String toString() {
        return "Pääte: " + TerminalID + "\nSarjanumero: " + TerminalSerialNo + "\nVersio: " + TerminalVersion;
    }
}
