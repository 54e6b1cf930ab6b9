/*
 * OkHttp interceptor for the main API client that adds the headers from the "scHeaders"
 * remote-config JSON object to every request, each key replacing any header of the same name.
 */
package io.caldelia.Util.api;

import io.caldelia.Util.AppSettings;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor {
  @Override
  public Response intercept(Chain chain) throws IOException {
    Request originalRequest = chain.request();
    Request.Builder requestBuilder = originalRequest.newBuilder();

    org.json.JSONObject headers = AppSettings.parseJsonObject(AppSettings.getInstance().remoteConfig.getString("scHeaders"));

    // Any exception, such as names() returning null for an empty object, is printed, and the
    // request goes ahead with the headers copied so far.
    try {
      for(int i = 0; i < headers.names().length(); ++i){
        String key = headers.names().getString(i);
        requestBuilder.removeHeader(key);
        requestBuilder.header(key, headers.getString(key));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    Request newRequest = requestBuilder.build();

    return chain.proceed(newRequest);
  }
}
