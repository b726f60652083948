package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import music.cpp.client.NativeEngine;
import music.cpp.client.ServerImplementation;

/**
 * The engine's stand-in, services: the media server, an HTTP server on localhost only whose one
 * service, the library page, lists the engine's songs; the TiVo and API flags are kept.
 */
public class Services {
    /** the services the media server offers, one object each; active unless set otherwise */
    private static final ServerImplementation page = new ServerImplementation("Library page", Core.newId());
    private static boolean pageActive = true;
    private static boolean tivo, api;
    private static HttpServer server;

    /** starts the server on 127.0.0.1:port; a port in use leaves it stopped */
    public static synchronized void startMMServer(NativeEngine engine, long ptr, int port) {
        if (server != null) {
            return;
        }
        final EngineState s = Core.state(engine, ptr);
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            System.err.println("Cannot start the media server on port " + port + ": " + e);
            return;
        }
        server.createContext("/", x -> answer(x, s));
        server.start();
    }

    public static synchronized void stopMMServer(NativeEngine engine, long ptr) {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized boolean isMMServerRunning(NativeEngine engine, long ptr) {
        return server != null;
    }

    public static Vector getServers(NativeEngine engine, long ptr) {
        Vector v = new Vector();
        v.add(page);
        return v;
    }

    public static void enableTiVo(NativeEngine engine, long ptr, boolean enable) {
        tivo = enable;
    }

    public static void enableAPI(NativeEngine engine, long ptr, boolean enable) {
        api = enable;
    }

    public static boolean isTiVoEnabled(NativeEngine engine, long ptr) {
        return tivo;
    }

    public static boolean isAPIEnabled(NativeEngine engine, long ptr) {
        return api;
    }

    public static boolean isActive(ServerImplementation self, long id) {
        return id == page.getID() && pageActive;
    }

    public static void setActive(ServerImplementation self, long id, boolean active) {
        if (id == page.getID()) {
            pageActive = active;
        }
    }

    /** GET /: the library page, its songs by artist, album, track and title; else 404 */
    private static void answer(HttpExchange x, EngineState s) throws IOException {
        if (!x.getRequestURI().getPath().equals("/") || !pageActive) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        List<SongRecord> songs;
        synchronized (Core.data) {
            songs = new ArrayList<SongRecord>(s.songs.values());
        }
        songs.sort(Comparator.comparing((SongRecord r) -> r.artist, String.CASE_INSENSITIVE_ORDER)
                   .thenComparing(r -> r.album, String.CASE_INSENSITIVE_ORDER)
                   .thenComparingInt(r -> r.track).thenComparing(r -> r.title, String.CASE_INSENSITIVE_ORDER));
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Library</title></head><body>\n");
        b.append("<h1>Library: ").append(songs.size()).append(" songs</h1>\n<table>\n");
        b.append("<tr><th>Artist</th><th>Album</th><th>Track</th><th>Title</th></tr>\n");
        for (SongRecord r : songs) {
            b.append("<tr><td>").append(html(r.artist)).append("</td><td>").append(html(r.album)).append("</td><td>")
             .append(r.track > 0 ? String.valueOf(r.track) : "").append("</td><td>").append(html(r.title)).append("</td></tr>\n");
        }
        b.append("</table></body></html>\n");
        byte[] body = b.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        x.sendResponseHeaders(200, body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
