// Stands in for the track API (scApiUrl) and web API (scWebApiUrl, under /api-v2/) behind SoundCloudClient/SoundCloudWebClient.
package trackapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * A small HTTP server on localhost over trackapi/catalogue.json. Paths under /api-v2 are served the
 * same as without it (the web client's "/tracks/{id}/related" drops the /api-v2/ of its base URL);
 * related next pages are given under /api-v2 as RelatedFragment follows only those.
 */
public class TrackApiServer {
  private static final Map<Integer, TrackApiServer> running = new HashMap<>();

  /** A catalogue track in the JSON shape io.caldelia.Model.Track reads, plus its genre key. */
  static class Entry {
    String id, title, genre, urn, uri, stream_url, artwork_url;
    long duration;
    int playback_count;
    User user;
    List<String> station_urns;
  }

  static class User {
    String username;
  }

  private final HttpServer server;
  private final String base;
  private final List<Entry> catalogue;

  private TrackApiServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    base = "http://localhost:" + server.getAddress().getPort();
    catalogue = new Gson().fromJson(new InputStreamReader(TrackApiServer.class.getResourceAsStream("/trackapi/catalogue.json"), "UTF-8"),
        new TypeToken<List<Entry>>(){}.getType());
    for (Entry t : catalogue) {
      t.urn = "soundcloud:tracks:" + t.id;
      t.station_urns = Collections.singletonList("soundcloud:track-stations:" + t.id);
      t.uri = base + "/tracks/" + t.id;
      t.stream_url = t.uri + "/stream";
      t.artwork_url = base + "/artwork/" + t.id + "/large.jpg";
    }
    server.createContext("/", this::handle);
    server.start();
  }

  /** Starts a server on the port, or returns the one already running there. */
  public static synchronized TrackApiServer start(int port) throws IOException {
    TrackApiServer s = running.get(port);
    if (s == null) running.put(port, s = new TrackApiServer(port));
    return s;
  }

  public void stop() {
    synchronized (TrackApiServer.class) {
      running.values().remove(this);
    }
    server.stop(0);
  }

  public static void main(String[] args) throws Exception {
    System.out.println("Track API on " + start(Integer.getInteger("trackapi.port", 8089)).base + "/");
    Thread.currentThread().join();
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath().replaceFirst("^/api-v2/", "/");
    String[] p = path.split("/");
    // Only limit, next, offset, q and genre are read from the query; any other parameter, such as
    // the client_id the SoundCloud API asks for, is ignored and never rejected.
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
    Entry t = p.length == 4 ? find(p[2]) : null;
    Object body;
    if (path.equals("/charts")) {
      List<Entry> top = q.get("genre") != null && q.get("genre").equals("all-music") ? new ArrayList<>(catalogue) : genre(q.get("genre"));
      top.sort((a, b) -> b.playback_count - a.playback_count);
      body = Collections.singletonMap("tracks", page(top, 0, limit, null));
    } else if (path.equals("/suggestions/tracks/popular/music") || path.startsWith("/suggestions/tracks/categories/") && p.length == 5) {
      body = page(p[3].equals("popular") ? catalogue : genre(p[4]), Integer.parseInt(q.getOrDefault("next", "0")), limit,
          base + path + "?limit=" + limit + "&next=");
    } else if (path.equals("/search/tracks")) {
      List<Entry> found = new ArrayList<>();
      String text = q.getOrDefault("q", ""), lower = text.toLowerCase();
      for (Entry e : catalogue) {
        if (!text.isEmpty() && (e.title.toLowerCase().contains(lower) || e.user.username.toLowerCase().contains(lower))) found.add(e);
      }
      body = page(found, Integer.parseInt(q.getOrDefault("offset", "0")), limit,
          base + path + "?q=" + URLEncoder.encode(text, "UTF-8") + "&limit=" + limit + "&offset=");
    } else if (p.length == 4 && p[1].equals("stations") && p[3].equals("station_and_tracks")) {
      body = Collections.singletonMap("tracks", page(like(find(p[2].substring(p[2].lastIndexOf(':') + 1))), 0, catalogue.size(), null));
    } else if (p.length == 4 && p[1].equals("tracks") && p[3].equals("related")) {
      body = page(like(t), Integer.parseInt(q.getOrDefault("offset", "0")), limit,
          base + "/api-v2/tracks/" + p[2] + "/related?linked_partitioning=1&limit=" + limit + "&offset=");
    } else if (t != null && p[1].equals("tracks") && p[3].equals("stream")) {
      // One second of 8 kHz 8-bit mono silence: something MediaPlayer can open and play.
      byte[] pcm = new byte[8000];
      Arrays.fill(pcm, (byte) 128);
      ByteArrayOutputStream wav = new ByteArrayOutputStream();
      // Every track streams the same second of silent WAV, served straight from its stream URL,
      // where SoundCloud's stream URL leads to the track's MP3 audio.
      AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, false, false), pcm.length),
          AudioFileFormat.Type.WAVE, wav);
      send(ex, HttpURLConnection.HTTP_OK, "audio/wav", wav.toByteArray());
      return;
    } else if (t != null && p[1].equals("artwork")) {
      // A one-pixel PNG in a colour of the track's genre.
      BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      // The artwork URL ends in large.jpg, but the body is a one-pixel PNG, unlike SoundCloud,
      // whose large.jpg artwork is a JPEG image.
      img.setRGB(0, 0, t.genre.hashCode() & 0xFFFFFF);
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(img, "png", png);
      send(ex, HttpURLConnection.HTTP_OK, "image/png", png.toByteArray());
      return;
    } else {
      send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "Not found".getBytes("UTF-8"));
      return;
    }
    send(ex, HttpURLConnection.HTTP_OK, "application/json", new Gson().toJson(body).getBytes("UTF-8"));
  }

  /** The tracks from offset, at most limit of them; next_href (next + the next offset) while more remain. */
  private static Map<String, Object> page(List<Entry> all, int offset, int limit, String next) {
    Map<String, Object> page = new LinkedHashMap<>();
    page.put("collection", all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
    if (next != null && offset + limit < all.size()) page.put("next_href", next + (offset + limit));
    return page;
  }

  private Entry find(String id) {
    for (Entry e : catalogue) {
      if (e.id.equals(id)) return e;
    }
    return null;
  }

  private List<Entry> genre(String key) {
    List<Entry> tracks = new ArrayList<>();
    for (Entry e : catalogue) {
      if (e.genre.equals(key)) tracks.add(e);
    }
    return tracks;
  }

  /** Tracks like the given one: its genre's other tracks (none for an unknown track). */
  private List<Entry> like(Entry track) {
    List<Entry> tracks = genre(track == null ? null : track.genre);
    tracks.remove(track);
    return tracks;
  }

  private static Map<String, String> query(String raw) throws IOException {
    Map<String, String> q = new HashMap<>();
    for (String kv : raw == null ? new String[0] : raw.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
    }
    return q;
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }
}
