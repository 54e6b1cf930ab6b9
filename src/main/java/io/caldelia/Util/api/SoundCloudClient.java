/*
 * Static Retrofit client for the main track API. Request methods build a parameter map starting
 * from createBaseParams, which adds the client_id, and enqueue a call whose result reaches the
 * caller's Command. Related and trending lookups chain into each other. getRelatedTracks picks the
 * station endpoint or the web client by a remote-config number. getRelatedStations falls back to
 * getTrendingTracks when results are empty or the call fails. getTrendingTracks serves the first
 * genre from cache, or fetches it through getGenreTracks.
 */
package io.caldelia.Util.api;

import io.caldelia.Model.CallbackWithCommand;
import io.caldelia.Model.Command;
import io.caldelia.Model.Genre;
import io.caldelia.Model.StationsResponse;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;
import io.caldelia.Util.AppSettings;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class SoundCloudClient {
  /**
   * Built once during class initialization, so remote config must already hold scApiUrl before
   * this class is first used; later changes to that value don't reach this client.
   */
  private static final Retrofit retrofit = new Retrofit.Builder()
    .baseUrl(AppSettings.getInstance().remoteConfig.getString("scApiUrl"))
    .addConverterFactory(GsonConverterFactory.create())
    .client(createHttpClient())
    .build();

  private static final TracksService service = retrofit.create(TracksService.class);

  private static OkHttpClient createHttpClient(){
    OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();

    httpBuilder.addInterceptor(new HeadersInterceptor());
    return httpBuilder.build();
  }

  private static TracksService getService(){
    return service;
  }

  private static HashMap<String, String> createBaseParams(){
      HashMap<String, String> params = new HashMap<>();
      params.put("client_id", AppSettings.getInstance().remoteConfig.getString("scClientId"));
      return params;
  }

  public static void searchTracks(String query, String limit, String next, String urn,
                                  final Command<TracksResponse> command) {
    HashMap<String, String> params = createBaseParams();
    params.put("q", query);
    // A null limit uses the configured search limit, and next is sent as the offset for paging.
    params.put("limit", limit == null ? Long.toString(AppSettings.getInstance().remoteConfig.getLong("scSearchResultsLimit")) : limit);

    if(next != null){
      params.put("offset", next);
    }

    if(urn != null){
      params.put("query_urn", urn);
    }

    Call<TracksResponse> call = getService().searchTracks(params);

    call.enqueue(new CallbackWithCommand<>(command));
  }

  public static void getGenreTracks(Genre category, String limit, String next,
                                    final Command<TracksResponse> command){
    // With the useTopCharts flag on, the trending key is served from the charts endpoint instead
    // of the suggestion endpoints, and limit and next are ignored.
    if(AppSettings.getInstance().remoteConfig.getBoolean("useTopCharts") &&
        category.genreKey.equals("sctrending"))
    {
      getTopCharts(command);
    } else{
      HashMap<String, String> params = createBaseParams();
      params.put("limit", limit == null ? Long.toString( AppSettings.getInstance().remoteConfig.getLong("scGenreResultsLimit")) : limit);
      params.put("tracking_tag", AppSettings.getInstance().remoteConfig.getString("scTrackingTag"));
      if(next != null){
        params.put("next", next);
      }

      Call<TracksResponse> call;
      // "sctrending" has its own popular-tracks endpoint, and any other genre key goes into the
      // category path.
      if(category.genreKey.equals("sctrending")){
        call = getService().getPopularTracks(params);
      } else{
        call = getService().getGenreSuggestions(category.genreKey, params);
      }

      call.enqueue((new CallbackWithCommand<>(command)));
    }

  }

  public static void getTracksByUrl(String url, final Command<TracksResponse> command){
    Call<TracksResponse> call = getService().getUrlTracks(url, createBaseParams());
    call.enqueue(new CallbackWithCommand<>(command));
  }

  public static void getGenreTopTracks(String genre, final Command<TracksResponse> command) {
    if(AppSettings.getInstance().remoteConfig.getBoolean("useTopCharts") &&
        genre.equals("sctrending"))
    {
      getTopCharts(command);
    } else {
      HashMap<String, String> params = createBaseParams();
      // Asks for two tracks, regardless of the configured genre limit.
      params.put("limit", "2");
      params.put("tracking_tag", AppSettings.getInstance().remoteConfig.getString("scTrackingTag"));

      Call<TracksResponse> call;
      if(genre.equals("sctrending")){
        call = getService().getPopularTracks(params);
      } else{
        call = getService().getGenreSuggestions(genre, params);
      }

      call.enqueue(new CallbackWithCommand<>(command));
    }
  }

  /**
   * Requests the overall top chart and hands the tracks inside the StationsResponse on as a
   * TracksResponse. On failure the command is not called.
   */
  public static void getTopCharts(final Command<TracksResponse> command){
    HashMap<String, String> params = createBaseParams();
    params.put("type", "top");
    params.put("genre", "all-music");

    Call<StationsResponse> call = getService().getCharts(params);
    call.enqueue(new Callback<StationsResponse>() {
      @Override
      public void onResponse(Call<StationsResponse> call, Response<StationsResponse> response) {
        if (command != null && response != null && response.body() != null){
          command.execute(response.body().tracks);
        }
      }

      @Override
      public void onFailure(Call<StationsResponse> call, Throwable t) {
      }
    });
  }

  public static void getRelatedTracks(Track track, String limit, String offset, String urn,
                                      final Command<TracksResponse> command) {
    // A value of 0 uses the station endpoint; any other value, including 1, goes to the web
    // client's related endpoint.
    switch((int) AppSettings.getInstance().remoteConfig.getLong("relatedEndpointMethod")){
      case 0:
        SoundCloudClient.getRelatedStations(track, command);
        break;

      case 1:
        SoundCloudWebClient.getRelatedTracks(track, limit, offset, urn, command);
        break;

      default:
        SoundCloudWebClient.getRelatedTracks(track, limit, offset, urn, command);
        break;
    }
  }

  private static void getRelatedStations(Track track, final Command<TracksResponse> command) {
    HashMap<String, String> params = createBaseParams();
    Call<StationsResponse> call = getService().getStationTracks(track.getStationUrn(), params);
    call.enqueue(new Callback<StationsResponse>() {
      @Override
      public void onResponse(Call<StationsResponse> call, Response<StationsResponse> response) {
        try {
          // Only a non-empty collection counts as a result. Empty or missing data, an exception
          // while reading it, or a network failure all fall back to trending tracks, so the caller
          // still receives tracks.
          if (response.body() != null && response.body().tracks != null &&
              response.body().tracks.collection != null && !response.body().tracks.collection.isEmpty()) {
            if (command != null)
              command.execute(response.body().tracks);
          } else {
            SoundCloudClient.getTrendingTracks(command);
          }
        } catch (Exception e) {
          e.printStackTrace();
          SoundCloudClient.getTrendingTracks(command);
        }
      }

      @Override
      public void onFailure(Call<StationsResponse> call, Throwable t) {
        SoundCloudClient.getTrendingTracks(command);
      }
    });
  }


  public static void getTrendingTracks(final Command<TracksResponse> command) {
    // The first entry of the genre list is taken as the trending genre. A cached response skips
    // the network, and only its collection is carried into the new response.
    Genre trending = AppSettings.getInstance().genres.get(0);
    if (AppSettings.getInstance().tracksResponseCache.containsKey(trending.cacheKey)) {
      TracksResponse tracksResponse = new TracksResponse();
      tracksResponse.collection.addAll(AppSettings.getInstance().tracksResponseCache.get(trending.cacheKey).collection);

      if (command != null) command.execute(tracksResponse);
    } else {
      // With no cached response, fetches the trending genre with the default limit and no paging.
      SoundCloudClient.getGenreTracks(trending, null, null, new Command<TracksResponse>() {
        @Override
        public void execute(TracksResponse response) {
          handleResponse(response);
        }

        public void handleResponse(TracksResponse response) {
          if (command != null) command.execute(response);
        }
      });
    }
  }

  /**
   * The paths start with "/", so Retrofit resolves them from the host root rather than under any
   * path in the base URL.
   */
  public interface TracksService{
    @GET("/suggestions/tracks/popular/music")
    Call<TracksResponse> getPopularTracks(@QueryMap Map<String, String> options);

    @GET("/suggestions/tracks/categories/{genre}")
    Call<TracksResponse> getGenreSuggestions(@Path("genre") String category, @QueryMap Map<String, String> options);

    @GET("/charts")
    Call<StationsResponse> getCharts(@QueryMap Map<String, String> options);

    @GET("/stations/{urn}/station_and_tracks")
    Call<StationsResponse> getStationTracks(@Path("urn") String urn, @QueryMap Map<String, String> options);

    @GET("/search/tracks")
    Call<TracksResponse> searchTracks(@QueryMap Map<String, String> options);

    /**
     * Accepts an absolute or relative URL, such as a next-page link, and still adds the query map.
     */
    @GET()
    Call<TracksResponse> getUrlTracks(@Url String url, @QueryMap Map<String, String> options);
  }
}
