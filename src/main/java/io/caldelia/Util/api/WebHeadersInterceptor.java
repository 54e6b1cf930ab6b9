/*
 * Copies headers the same way as the main client's interceptor, but for the web client, reading
 * the "scWebHeaders" remote-config JSON. Each key overwrites any existing header of that name.
 */
package io.caldelia.Util.api;

import com.crashlytics.android.Crashlytics;

import io.caldelia.Util.AppSettings;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class WebHeadersInterceptor implements Interceptor {
  @Override
  public Response intercept(Chain chain) throws IOException {
    Request originalRequest = chain.request();
    Request.Builder requestBuilder = originalRequest.newBuilder();

    org.json.JSONObject headers = AppSettings.parseJsonObject(AppSettings.getInstance().remoteConfig.getString("scWebHeaders"));

    // Errors, including names() being null for an empty object, are reported to Crashlytics, and
    // the request still goes ahead with the headers set so far.
    try {
      for(int i = 0; i < headers.names().length(); ++i){
        String key = headers.names().getString(i);
        requestBuilder.removeHeader(key);
        requestBuilder.header(key, headers.getString(key));
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
      e.printStackTrace();
    }

    Request newRequest = requestBuilder.build();

    return chain.proceed(newRequest);
  }
}
