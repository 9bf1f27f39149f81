/*
 * Stands in for the app's JSON server, which cannot be had here. It answers every URL that
 * ApiConstants builds, computed from a small catalogue file, and listens on 127.0.0.1 only.
 */
package app.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves api/home and the paged lists (albums, categories, latest, songs, search, and the songs
 * of a category, album, artist or server playlist) from stubs/catalogue.json (or the file named by
 * the system property "stub.catalogue"). Pages hold {@link #PAGE_SIZE} items, numbered from 1.
 */
public class StubServer {

    public static final int PAGE_SIZE = 10;

    /** The song fields a client sees; cat_name is added from the song's category. */
    private static final String[] SONG_KEYS = {"id", "cat_id", "artist", "url", "image", "image_small",
            "title", "duration", "description"};

    private final HttpServer server;
    private final JSONObject catalogue;
    /** The catalogue's songs, oldest first, and the same songs by id. */
    private final List<JSONObject> songs = new ArrayList<>();
    private final Map<String, JSONObject> songsById = new HashMap<>();
    private final Map<String, String> categoryNames = new HashMap<>();

    private StubServer(HttpServer server, JSONObject catalogue) throws JSONException {
        this.server = server;
        this.catalogue = catalogue;
        JSONArray categories = catalogue.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++)
            categoryNames.put(categories.getJSONObject(i).getString("id"), categories.getJSONObject(i).getString("name"));
        JSONArray list = catalogue.getJSONArray("songs");
        for (int i = 0; i < list.length(); i++) {
            songs.add(list.getJSONObject(i));
            songsById.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
    }

    /** Reads the catalogue and starts serving on 127.0.0.1:port (0 picks a free port). */
    public static StubServer start(int port) throws IOException {
        String path = System.getProperty("stub.catalogue", "stubs/catalogue.json");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final StubServer stub;
        try {
            stub = new StubServer(http, new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Bad catalogue " + path, e);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on http://127.0.0.1:" + stub.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
            if (body == null) {
                code = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (NumberFormatException e) {
            code = 400;
            body = "{\"error\":\"bad page\"}";
        } catch (JSONException e) {
            code = 500;
            body = "{\"error\":\"bad catalogue\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The JSON for one path, or null when the path is unknown. */
    private String answer(String path, Map<String, String> query) throws JSONException {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        String id = query.get("id");
        List<JSONObject> found = new ArrayList<>();
        switch (path) {
            case "/api/home":
                return home().toString();
            case "/api/albums":
                return page("albums", list("albums"), page).toString();
            case "/api/categories":
                return page("categories", list("categories"), page).toString();
            case "/api/latest":
                found.addAll(songs);
                Collections.reverse(found);
                break;
            case "/api/songs":
                found.addAll(songs);
                break;
            case "/api/search":
                String[] words = lower(query.get("q")).trim().split("\\s+");
                for (JSONObject song : songs) {
                    String text = lower(song.getString("title")) + "\n" + lower(song.getString("artist"));
                    boolean all = true;
                    for (String word : words)
                        all &= text.contains(word);
                    if (all)
                        found.add(song);
                }
                break;
            case "/api/category_songs":
            case "/api/album_songs":
                String key = path.equals("/api/album_songs") ? "album_id" : "cat_id";
                for (JSONObject song : songs)
                    if (song.getString(key).equals(id))
                        found.add(song);
                break;
            case "/api/artist_songs":
                for (JSONObject song : songs)
                    if (song.getString("artist").equalsIgnoreCase(query.get("name")))
                        found.add(song);
                break;
            case "/api/playlist_songs":
                for (JSONObject playlist : list("playlists"))
                    if (playlist.getString("id").equals(id))
                        found.addAll(songsOf(playlist));
                break;
            default:
                return null;
        }
        return page("songs", songsOut(found), page).toString();
    }

    /** Banners with their songs, every album and artist, and the newest songs. */
    private JSONObject home() throws JSONException {
        JSONArray banners = new JSONArray();
        for (JSONObject banner : list("banners")) {
            banners.put(new JSONObject().put("id", banner.getString("id")).put("name", banner.getString("name"))
                    .put("image", banner.getString("image")).put("songs", new JSONArray(songsOut(songsOf(banner)))));
        }
        List<JSONObject> newest = new ArrayList<>(songs);
        Collections.reverse(newest);
        return new JSONObject().put("banners", banners)
                .put("albums", catalogue.getJSONArray("albums"))
                .put("artists", catalogue.getJSONArray("artists"))
                .put("songs", new JSONArray(songsOut(newest.subList(0, Math.min(PAGE_SIZE, newest.size())))));
    }

    /** {key: [items of that page]}, empty past the end. */
    private static JSONObject page(String key, List<JSONObject> items, int page) throws JSONException {
        int from = (page - 1) * PAGE_SIZE;
        List<JSONObject> part = page > 0 && from < items.size()
                ? items.subList(from, Math.min(items.size(), from + PAGE_SIZE)) : new ArrayList<JSONObject>();
        return new JSONObject().put(key, new JSONArray(part));
    }

    private List<JSONObject> list(String key) throws JSONException {
        JSONArray array = catalogue.getJSONArray(key);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            items.add(array.getJSONObject(i));
        return items;
    }

    /** The catalogue songs a banner or playlist names in its song_ids. */
    private List<JSONObject> songsOf(JSONObject holder) throws JSONException {
        JSONArray ids = holder.getJSONArray("song_ids");
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++)
            if (songsById.containsKey(ids.getString(i)))
                items.add(songsById.get(ids.getString(i)));
        return items;
    }

    /** Catalogue songs as the client sees them. */
    private List<JSONObject> songsOut(List<JSONObject> from) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject song : from) {
            JSONObject item = new JSONObject();
            for (String key : SONG_KEYS)
                item.put(key, song.getString(key));
            item.put("cat_name", categoryNames.get(song.getString("cat_id")));
            out.add(item);
        }
        return out;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    /** The decoded parameters of a raw query string. */
    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null)
            return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                // a malformed pair is skipped
            }
        }
        return params;
    }
}
