/*
 * Posts a report's JSON body to one fixed URL. Each send opens its own connection, writes the text
 * as UTF-8 and disconnects in the finally block, even when writing fails; any IOException goes to
 * the caller.
 */
package com.admarvel.android.ads.internal.crash;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one report's JSON to the metrics endpoint.
 */
class ReportSender
{
  private final URL url;

  ReportSender(URL url)
  {
    this.url = url;
  }

  void send(String json) throws IOException
  {
    HttpURLConnection connection = (HttpURLConnection) this.url.openConnection();
    try
    {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      OutputStream out = connection.getOutputStream();
      out.write(json.getBytes("UTF-8"));
      out.close();
      // Reading the status completes the exchange; the code itself is not checked.
      connection.getResponseCode();
    }
    finally
    {
      connection.disconnect();
    }
  }
}
