// Stand-in for the card terminal vendor's SDK (BAXI), which no registry serves and so can't be had here.
package eu.quamera.baxi.client;

public class SendJsonArgs {
    final String json;

    public SendJsonArgs(String json) { this.json = json; }
}
