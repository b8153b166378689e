// Stand-in for the card terminal vendor's SDK (BAXI), which no registry serves and so can't be had here.
package eu.quamera.baxi.client;

public class JsonReceivedEventArgs {
    private final String jsonData;

    public JsonReceivedEventArgs(String jsonData) { this.jsonData = jsonData; }

    public String getJsonData() { return jsonData; }
}
