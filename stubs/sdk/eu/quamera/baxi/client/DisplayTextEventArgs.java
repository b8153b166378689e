// Stand-in for the card terminal vendor's SDK (BAXI), which no registry serves and so can't be had here.
package eu.quamera.baxi.client;

public class DisplayTextEventArgs {
    private final String displayText;

    public DisplayTextEventArgs(String displayText) { this.displayText = displayText; }

    public String getDisplayText() { return displayText; }
}
