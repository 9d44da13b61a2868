/*
 * Stand-in for the video sites that the app calls and these machines cannot reach: Vimeo's REST
 * search (vimeo.videos.search) and player config, FunnyOrDie's search API and video pages, and
 * Metacafe watch pages. stubs/hosts, given to the JVM as jdk.net.hosts.file, sends their host names
 * to this machine, where start() serves them on port 80. Every answer is computed from a small
 * catalogue of clips: a search lists the clips whose titles hold all its words, a config or page
 * follows the requested id, and each media link serves bytes made from its clip and quality.
 */
package videosites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoSites implements HttpHandler {
    /** Clip id 1000 + i: title, plays, uploader. */
    static final String[][] CLIPS = {
            {"Cat plays piano", "1520", "anna"},
            {"Cat meets dog", "310", "ben"},
            {"Surfing dog", "98", "carla"},
            {"Piano lesson", "4400", "anna"},
    };
    private final HttpServer server;

    private VideoSites() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this);
        server.start();
    }

    public static VideoSites start() throws IOException {
        return new VideoSites();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = null;
        try {
            Matcher m;
            if (path.equals("/api/rest/v2") && "vimeo.videos.search".equals(param(query, "method"))) {
                body = vimeoSearch(param(query, "query")).getBytes("UTF-8");
            } else if ((m = Pattern.compile("/video/(\\d+)/config").matcher(path)).matches() && clip(m.group(1)) != null) {
                body = vimeoConfig(host, m.group(1)).getBytes("UTF-8");
            } else if (path.startsWith("/api/v1/videos/search/")) {
                body = funnyOrDieSearch(host, URLDecoder.decode(path.substring(22), "UTF-8")).getBytes("UTF-8");
            } else if ((m = Pattern.compile("/videos/(\\d+)/.*").matcher(path)).matches() && clip(m.group(1)) != null) {
                body = ("<html><body><h1>" + clip(m.group(1))[0] + "</h1><div id=\"htmlPlayer\"><video controls>"
                        + "<source src=\"/media/" + m.group(1) + "-hd.mp4\" type=\"video/mp4\"></video></div></body></html>").getBytes("UTF-8");
            } else if ((m = Pattern.compile("/watch/(\\d+)/.*").matcher(path)).matches() && clip(m.group(1)) != null) {
                body = metacafePage(host, m.group(1)).getBytes("UTF-8");
            } else if ((m = Pattern.compile("/media/(\\d+)-(\\w+)\\.mp4").matcher(path)).matches() && clip(m.group(1)) != null) {
                // The media reply is a single line of UTF-8 text naming the clip and the requested
                // quality, not MP4 video data, even though the path ends in .mp4. Real video sites
                // answer such links with encoded video.
                body = (clip(m.group(1))[0] + " in " + m.group(2) + "\n").getBytes("UTF-8");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    private static String param(String query, String name) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String[] clip(String id) {
        int i = Integer.parseInt(id) - 1000;
        return i >= 0 && i < CLIPS.length ? CLIPS[i] : null;
    }

    private static boolean matches(String title, String terms) {
        for (String word : terms.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!title.toLowerCase(Locale.ROOT).contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String vimeoSearch(String terms) throws JSONException {
        JSONArray videos = new JSONArray();
        for (int i = 0; i < CLIPS.length; i++) {
            if (matches(CLIPS[i][0], terms)) {
                videos.put(new JSONObject().put("id", String.valueOf(1000 + i)).put("title", CLIPS[i][0])
                        .put("number_of_plays", CLIPS[i][1]).put("upload_date", "2014-05-0" + (i + 1))
                        .put("owner", new JSONObject().put("username", CLIPS[i][2]))
                        .put("thumbnails", new JSONObject().put("thumbnail", new JSONArray()
                                .put(new JSONObject().put("_content", "http://vimeo.com/thumbs/" + (1000 + i) + ".jpg")))));
            }
        }
        return new JSONObject().put("videos", new JSONObject().put("video", videos)).toString();
    }

    private static String vimeoConfig(String host, String id) throws JSONException {
        JSONArray progressive = new JSONArray();
        for (String quality : new String[]{"1080p", "720p", "360p"}) {
            progressive.put(new JSONObject().put("quality", quality).put("url", "http://" + host + "/media/" + id + "-" + quality + ".mp4"));
        }
        return new JSONObject().put("video", new JSONObject().put("title", clip(id)[0]))
                .put("request", new JSONObject().put("files", new JSONObject().put("progressive", progressive))).toString();
    }

    private static String funnyOrDieSearch(String host, String terms) throws JSONException {
        JSONArray videos = new JSONArray();
        for (int i = 0; i < CLIPS.length; i++) {
            if (matches(CLIPS[i][0], terms)) {
                videos.put(new JSONObject().put("viewkey", String.valueOf(1000 + i)).put("title", CLIPS[i][0])
                        .put("views", CLIPS[i][1]).put("published_at", "2014-05-0" + (i + 1)).put("uploader", CLIPS[i][2])
                        .put("video_url", "http://" + host + "/media/" + (1000 + i) + "-hd.mp4").put("thumb_url", ""));
            }
        }
        return videos.toString();
    }

    /** The player block carries each link URL-encoded with escaped slashes, as "http%3A%5C%2F%5C%2F...". */
    private static String metacafePage(String host, String id) throws IOException {
        StringBuilder vars = new StringBuilder();
        for (String quality : new String[]{"14", "18"}) {
            vars.append("&mediaURL").append(quality).append('=')
                    .append(URLEncoder.encode(("http://" + host + "/media/" + id + "-" + quality + ".mp4").replace("/", "\\/"), "UTF-8"));
        }
        return "<html><body><h1>" + clip(id)[0] + "</h1><script>swfobject.registerObject(\"player\", \"9\");\nvar flashVars = \"title="
                + id + vars + "\";</script></body></html>";
    }
}
