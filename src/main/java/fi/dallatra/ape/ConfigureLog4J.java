package fi.dallatra.ape;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Sends all log4j logging to a rolling file ape.log in <dataDir>/ape (AppGlobals.LogFileRoot),
 * where the server's FILE_GET can fetch it.
 */
public class ConfigureLog4J {

    public static final String LOG_FILE = "ape.log";

    public static void configure(Context context) {
        Logger root = Logger.getRootLogger();
        // Called on every LoginActivity start: the appender is replaced, not added again.
        root.removeAllAppenders();
        root.setLevel(Level.DEBUG);
        try {
            File dir = new File(context.getApplicationInfo().dataDir, "ape");
            dir.mkdirs();
            RollingFileAppender appender = new RollingFileAppender(
                    new PatternLayout("%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p [%t] %c: %m%n"),
                    new File(dir, LOG_FILE).getPath(), true);
            appender.setMaxFileSize("1MB");
            appender.setMaxBackupIndex(5);
            root.addAppender(appender);
        } catch (IOException e) {
            android.util.Log.e("ConfigureLog4J", "log file could not be opened", e);
        }
    }
}
