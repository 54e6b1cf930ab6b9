/*
 * Refreshes the stored insights configuration from a server once the stored copy has expired. run
 * loads the visitor and the stored configuration, and fetchConfig posts the current signals as
 * JSON with visitor headers. ConfigResponseFactory parses a 2xx body into a new configuration.
 * mergeConfig then either folds that result into the old configuration or records a failure and
 * pushes the expiry back, and run saves the result through ConfigStore, so a failed fetch still
 * advances the failure count.
 */
package com.belbelix.sdk.insights;

import android.content.Context;

import com.belbelix.sdk.consts.SDK;
import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.ByteArrayHttpBody;
import com.belbelix.sdk.network.http.HttpBody;
import com.belbelix.sdk.network.http.HttpClient;
import com.belbelix.sdk.network.http.HttpMethod;
import com.belbelix.sdk.network.http.HttpRequest;
import com.belbelix.sdk.network.http.HttpResponse;
import com.belbelix.sdk.network.http.ResponseContent;
import com.belbelix.sdk.network.http.ResponseContentFactory;
import com.belbelix.sdk.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job for (re)fetching Insight Configuration from server.
 */
class ConfigJob implements Runnable {

  ConfigJob(Context context, String configurationUrl, HttpClient httpClient) {
    this.context = context;
    this.url = configurationUrl;
    this.client = httpClient;
  }

  /**
   * Combines the old configuration with the fetched one. Without a fetched configuration
   * the failure count grows and the expiry is pushed back.
   */
  static InsightsConfig mergeConfig(InsightsConfig oldConfig, InsightsConfig successConfig) {
    final InsightsConfig newConfig;
    if (successConfig != null) {
      newConfig = oldConfig.merge(successConfig);
    } else {
      // Example: after two earlier failures numFailures becomes 3, and the new expiry is now plus
      // the delay Checksum derives from 3 and the old ttl; all other fields are copied unchanged.
      final int newFailures = oldConfig.numFailures + 1;
      newConfig = oldConfig.newBuilder()
          .setNumFailures(newFailures)
          .setExpired(Clock.now() + new Checksum(newFailures, oldConfig.ttl).getDelay())
          .build();
    }
    return newConfig;
  }

  InsightsConfig fetchConfig(VisitorInfo visitorInfo, InsightsConfig oldConfig) {
    try {
      // Without a previous configuration an empty JSON object is sent; otherwise the body carries
      // the current signals, or null if their serialisation failed.
      final HttpBody body = oldConfig == null
          ? new ByteArrayHttpBody(new JSONObject().toString(), "application/json")
          : oldConfig.toBody();

      final HttpRequest request = new HttpRequest.Builder()
          .setHttpMethod(HttpMethod.POST)
          .setUrl(url)
          .addHeader("Ampiri-Visitor-Id", visitorInfo.id)
          .addHeader("Ampiri-Visitor-Id-Type", visitorInfo.idType.name())
          .addHeader("Ampiri-App-Bundle", visitorInfo.bundle)
          .addHeader("Ampiri-Sdk-Version", SDK.getVersion())
          .setBody(body)
          .build();

      final HttpResponse<InsightsConfig> response =
          client.execute(request, new ConfigResponseFactory());

      // Statuses below 400 that are not 2xx, such as 304, leave the content null, so mergeConfig
      // counts them as a failure too.
      if (response.getStatusCode() < 400) {
        return response.getContent();
      }
    } catch (IOException ignore) {
    }

    // Reached on IO errors, including malformed JSON wrapped by ConfigResponse, and on 4xx or 5xx
    // codes; runtime exceptions from the client are not caught here.
    return null;
  }

  @Override
  public void run() {
    final VisitorInfo visitorInfo = VisitorStore.load(context);
    if (visitorInfo != null) {
      final InsightsConfig oldConfig = ConfigStore.load(context);
      // A fetch happens only after the stored expiry has passed; merge moves that expiry forward
      // on success and mergeConfig pushes it back on failure.
      if (oldConfig.isExpired()) {
        ConfigStore.save(context, mergeConfig(oldConfig, fetchConfig(visitorInfo, oldConfig)));
      }
    }
  }

  private final Context context;
  private final String url;
  private final HttpClient client;

  /**
   * Response factory adapter.
   */
  static class ConfigResponseFactory
      implements ResponseContentFactory<InsightsConfig> {

    @Override
    public ResponseContent<InsightsConfig> create(int statusCode,
                                                  InputStream inputStream) throws IOException {
      return new ConfigResponse(statusCode, inputStream);
    }

    /**
     * Result of (re)fetching Insights configuration.
     */
    private static final class ConfigResponse
        implements ResponseContent<InsightsConfig> {

      /**
       * @return null if unsuccessful, otherwise a new configuration of the collection service
       */
      @Override
      public InsightsConfig getContent() {
        return getConfig();
      }

      private ConfigResponse(int statusCode, InputStream inputStream) throws IOException {
        // Only 2xx bodies are parsed; any other code leaves a null configuration, which callers
        // read as a failed fetch.
        if (statusCode >= 200 && statusCode < 300) {
          final String content =
              new String(IOUtils.toByteArray(inputStream), Charset.forName("UTF-8"));

          Logger.internal("Insights | ConfigJob | New Configuration: " + content);

          try {
            config = new InsightsConfig.InsightsConfigBuilder(new JSONObject(content)).build();
          } catch (JSONException e) {
            // Malformed JSON is rethrown as IOException so that the single catch in fetchConfig
            // handles it like a network error.
            throw new IOException(e);
          }
        } else {
          Logger.internal("Insights | ConfigJob | Error loading new configuration | Response code: " + statusCode);
          config = null;
        }
      }

      private final InsightsConfig config;

      public InsightsConfig getConfig() {
        return config;
      }
    }

  }

}
