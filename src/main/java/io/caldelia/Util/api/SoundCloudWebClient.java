/*
 * A second static Retrofit client, for the web API, used for related tracks and for fetching by
 * URL, with requests passing through WebHeadersInterceptor. getRelatedTracks builds its query from
 * the base params plus optional values from the "relatedQueryParams" remote-config JSON. A track
 * with no id is sent to SoundCloudClient.getTrendingTracks instead.
 */
package io.caldelia.Util.api;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.caldelia.AppController;
import io.caldelia.Model.CallbackWithCommand;
import io.caldelia.Model.Command;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;
import io.caldelia.Util.AppSettings;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class SoundCloudWebClient {
  /**
   * The base URL is read from scWebApiUrl once, at class initialization.
   */
  private static final Retrofit retrofit = new Retrofit.Builder()
    .baseUrl(AppSettings.getInstance().remoteConfig.getString("scWebApiUrl"))
    .addConverterFactory(GsonConverterFactory.create())
    .client(createHttpClient())
    .build();

  private static final WebTracksService service = retrofit.create(WebTracksService.class);

  private static OkHttpClient createHttpClient(){
    OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

    httpBuilder.addInterceptor(new WebHeadersInterceptor());
    return httpBuilder.build();
  }

  public static WebTracksService getService(){
    return service;
  }

  public static HashMap<String, String> createBaseParams(){
    HashMap<String, String> params = new HashMap<>();
    params.put("client_id", AppSettings.getInstance().remoteConfig.getString("scWebClientId"));
    return params;
  }

  public static void getRelatedTracks(Track track, String limit, String offset, String urn,
                                final Command<TracksResponse> command) {
    if(track.getId() != null){
      HashMap<String, String> params = createBaseParams();
      String anon_user_id = null, defaultLimit = "30", app_version = null;

      // For example, {"anon_user_id": true, "limit": 20} with a null limit and offset sends
      // client_id, anon_user_id set to the session id, limit=20, offset=0 and
      // linked_partitioning=1. The missing app_version key logs a JSONException.
      JSONObject relatedQueryParams = AppSettings.parseJsonObject(AppSettings.getInstance()
        .remoteConfig.getString("relatedQueryParams"));

      if (relatedQueryParams.length() > 0) {
        // Each key is read in its own try block, so a missing or unusable key skips only that
        // setting.
        try {
          if(relatedQueryParams.getBoolean("anon_user_id")){
            anon_user_id = AppSettings.getInstance().sessionId;
          }
        } catch (JSONException e) {
          Crashlytics.logException(e);
          e.printStackTrace();
        }

        try {
          if (relatedQueryParams.getString("app_version").length() > 0) {
            app_version = relatedQueryParams.getString("app_version");
            params.put("app_version", relatedQueryParams.getString("app_version"));
          }
        } catch (JSONException e) {
          Crashlytics.logException(e);
          e.printStackTrace();
        }

        // A missing or non-integer limit keeps the default of 30.
        try {
          defaultLimit = Integer.toString(relatedQueryParams.getInt("limit"));
        } catch (JSONException e) {
          Crashlytics.logException(e);
          e.printStackTrace();
          defaultLimit = "30";
        }
      }

      if(anon_user_id != null){
        params.put("anon_user_id", AppSettings.getInstance().sessionId);
      }

      // A limit or offset passed by the caller takes precedence over the config and defaults;
      // offset otherwise starts at 0.
      params.put("limit", limit == null ? defaultLimit : limit);
      params.put("offset", offset == null ? "0" : offset);
      params.put("linked_partitioning", "1");

      if(app_version != null){
        params.put("app_version", app_version);
      }

      if(urn != null) {
        params.put("query_urn", urn);
      }

      Call<TracksResponse> call = getService().getRelatedTracks(track.getId(), params);

      call.enqueue(new CallbackWithCommand<>(command));
    } else{
      SoundCloudClient.getTrendingTracks(command);
    }
  }

  public static void getTracksByUrl(String url, final Command<TracksResponse> command){
    // No base params are added here, so the URL has to carry everything the request needs.
    Call<TracksResponse> call = getService().fetchTracksByUrl(url);
    call.enqueue(new CallbackWithCommand<>(command));
  }

  public interface WebTracksService{
    /**
     * Interface fields are implicitly static and final, so this is set once, when the interface is
     * initialized.
     */
    Context appContext = AppController.getInstance().getApplicationContext();

    @GET("/tracks/{track_id}/related")
    Call<TracksResponse> getRelatedTracks(@Path("track_id") String trackId, @QueryMap Map<String, String> options);

    @GET()
    Call<TracksResponse> fetchTracksByUrl(@Url String url);
  }
}
