// Stand-in for the card terminal vendor's SDK (BAXI), which no registry serves and so can't be had here.
package eu.quamera.baxi.client;

/** The stand-in uses the first type and amount and the auth code; the other settings it has no use for. */
public class TransferAmountArgs {
    int type1;
    int amount1;
    String authCode = "";

    public void setType1(int type1) { this.type1 = type1; }
    public void setAmount1(int amount1) { this.amount1 = amount1; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }

    public void setOperID(String operID) { }
    public void setType2(int type2) { }
    public void setAmount2(int amount2) { }
    public void setType3(int type3) { }
    public void setAmount3(int amount3) { }
    public void setHostData(String hostData) { }
    public void setArticleDetails(String articleDetails) { }
    public void setPaymentConditionCode(String paymentConditionCode) { }
}
