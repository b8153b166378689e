package fi.dallatra.ape.util;

import java.io.Serializable;

/**
 * A length of time in seconds. It is kept as a double so that many small additions (one per
 * location update) don't lose the fractions a float would drop on long trips.
 */
public class TimeSpan implements Serializable {

    private double seconds = 0;

    public static TimeSpan FromSeconds(float seconds) {
        TimeSpan ts = new TimeSpan();
        ts.addSeconds(seconds);
        return ts;
    }

    public void addSeconds(float s) {
        seconds += s;
    }

    public float TotalSeconds() {
        return (float) seconds;
    }

    /**
     * Whole seconds as hours, minutes and seconds, the hours only when there are any:
     * 3725.4 s gives "1 h 2 min 5 s", 90 s gives "1 min 30 s".
     */
    public String toStringDisplayLong() {
        long s = Math.round(seconds);
        if (s >= 3600)
            return (s / 3600) + " h " + (s % 3600 / 60) + " min " + (s % 60) + " s";
        return (s / 60) + " min " + (s % 60) + " s";
    }
}
