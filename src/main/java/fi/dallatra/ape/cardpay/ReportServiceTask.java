package fi.dallatra.ape.cardpay;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Reports the terminal info to the payment card service: a GET of the URL given to execute().
 */
class ReportServiceTask extends AsyncTask<String, Void, Void> {

    private final Logger log = LogManager.getLogger("NETSS");

    @Override
    protected Void doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                log.info("Terminal info reported: HTTP " + conn.getResponseCode());
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            log.error("Terminal info report failed", e);
        }
        return null;
    }
}
