/*
 * Serves the app's outside services on loopback from sample JSON files read once at start, with
 * request values filling in answers, instead of live content. A few requests add state that is
 * held only in memory by this instance: posted comments and short links. One instance is kept per
 * port and shared within a class loader. A port already held by another class loader's copy is
 * left to that copy.
 */
package com.ixdavio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the outside servers the app calls: the news API, the horoscope API, the image CDN,
 * the video API, the recommendation widget, the link shorteners, SSO, the comment counts, the user
 * reference service, and what the SDK stand-ins read (recommendations, segments, comments).
 * JDK only; it serves the sample JSON files of stubs/server-data/ (written in the field names of
 * the app's models) on loopback and answers from each request. Start it with
 * {@code StandInServer.start(8089)} (idempotent per port) and stop it with {@link #stop()}, or run
 * {@code main} (optional args: port, data dir). Base URLs (res/values/urls.xml) point here.
 *
 * Endpoints, relative to http://127.0.0.1:PORT/ :
 *  GET  content/fetch/NAME?query=JSON   news API; NAME is one of mobile-apps-ph-home-v3,
 *       latest-content-v2 (contentType, size, from), latest-articles-section-v1 (sectionId),
 *       latest-articles-tag-v1 (tag), latest-articles-author-v1 (author), article-detail-v1
 *       (articleId or url), latest-galleries-v1, latest-galleries-section-v1 (sectionId),
 *       mobile-apps-ph-gallery-detail-v1 (id), article-related-content-v2 (articleId),
 *       mobile-apps-ph-content-discover-v1 (url), mobile-apps-ph-alerts-v1. Lists take size/limit
 *       and from; anything not held answers 404.
 *  GET  horoscopo/?outputType=horoscope the twelve signs.
 *  GET  cdn/ANY/PATH                    a solid-colour PNG; "WxH" in the path sets its size, a
 *       colour name in the file name (red, blue, green, ...) its colour.
 *  GET  mvp/v1/videos/find_by_publisher/P/[CATEGORY/]  (limit, objects, exclude_categories,
 *       group=true), mvp/v1/videos/ID/, mvp/v1/categories/find_by_publisher/P/,
 *       mvp/v1/categories/ID/, mvp/v1/live_events/find_by_publisher/P/, mvp/v1/live_events/ID/,
 *       mvp/v1/analytics/find_by_publisher/P/ (limit).
 *  POST altetra/public/widget/data      widget items for {widgetId, context.url}.
 *  GET  altetra/segments?identity=TYPE:ID   the user's segment ids (a JSON list of strings).
 *  GET  v3/shorten?longUrl=U            Bitly-style JSON; GET endurl/?url=U the short link as text;
 *  GET  s/HASH                          redirects to the long link.
 *  POST sso                             {code_a, uid, ...} -> {statusCode, msg, code_b, isValidSig}.
 *  GET  openweb/v1/messages-count?posts_ids=A,B&spot_id=S  {"spot_id", "messages_count": {A: n}}.
 *  GET  comments/CONVERSATION           {"conversationId", "count", "comments": [{"id", "author",
 *       "text", "time"}]}; POST the same path with {"author", "text"} adds a comment.
 *  POST userref/user-reference-v3       {UID, email, ...} -> {userRef, entitlement, resourceId}.
 *  POST stand-in/stop                   stops this server (what {@link #stop()} asks of a server it did not start).
 *  GET  outbrain/recommendations?url=U&widget=W&limit=N  a JSON list of {"url", "content",
 *       "source", "thumbnail" (an image URL), "paid"} (a paid one adds "disclosure": {iconUrl, clickUrl}).
 *  POST ads                             {unit, sizes: ["WxH", ...] | format, targeting}: the unit's ad in
 *       ads.json, when its format and the targeting it names match: a banner {size (the first asked), color}
 *       or a custom-format ad {format, texts, images}; 404 (no fill) otherwise.
 */
public final class StandInServer implements AutoCloseable {
    public static final int DEFAULT_PORT = 8089;
    private static final Map<Integer, StandInServer> RUNNING = new HashMap<>();
    private static final String SITE = "https://www.newsportal.example";

    private final HttpServer http; // null when a stand-in of another class loader holds the port
    private final int port;
    private final String base;
    private final boolean log = Boolean.getBoolean("standin.log");

    private final List<Map<String, Object>> articles = new ArrayList<>();
    private final Map<String, Map<String, Object>> sections = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> authors = new LinkedHashMap<>();
    private final List<Map<String, Object>> galleries;
    private final Map<String, Object> home;
    private final List<Object> horoscope;
    private final Map<String, Object> video;
    private final Map<String, Object> services;
    private final Map<String, Object> ads;
    private final Map<String, List<Object>> comments = new HashMap<>();
    private final Map<String, String> shortLinks = new HashMap<>();

    /** Starts the server on 127.0.0.1:port, or returns the one already running there. */
    public static synchronized StandInServer start(int port) {
        StandInServer s = RUNNING.get(port);
        // the other holder of the port may have gone since: serve it from here then
        if (s == null || (s.http == null && !answers(port))) {
            s = new StandInServer(port, dataDir());
            RUNNING.put(port, s);
        }
        return s;
    }

    public static void main(String[] args) {
        if (args.length > 1) System.setProperty("standin.data", args[1]);
        System.setProperty("standin.log", "true");
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on " + s.baseUrl());
    }

    public int port() { return port; }

    public String baseUrl() { return base; }

    public synchronized void stop() {
        synchronized (StandInServer.class) { RUNNING.remove(port, this); }
        if (http != null) http.stop(0);
        else stopServed(port);
    }

    /** The port is served by the stand-in of another class loader (another Robolectric sandbox): asks it to stop, and waits. */
    private static void stopServed(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/stand-in/stop").openConnection();
            c.setRequestMethod("POST");
            c.getResponseCode();
        } catch (IOException ignored) { // it may close before answering
        }
        try {
            for (int i = 0; i < 40 && answers(port); i++) Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
    }

    @Override public void close() { stop(); }

    @SuppressWarnings("unchecked")
    private StandInServer(int port, Path dir) {
        this.port = port;
        this.base = "http://127.0.0.1:" + port + "/";
        for (Object s : list(load(dir, "sections.json"))) sections.put(str(s, "id"), map(s));
        for (Object a : list(load(dir, "authors.json"))) authors.put(str(a, "id"), map(a));
        for (Object a : list(load(dir, "articles.json"))) articles.add(complete(map(a)));
        articles.sort(Comparator.comparing((Map<String, Object> a) -> str(a, "displayDate")).reversed());
        galleries = (List<Map<String, Object>>) load(dir, "galleries.json");
        home = map(load(dir, "home.json"));
        horoscope = list(load(dir, "horoscope.json"));
        video = map(load(dir, "videos.json"));
        services = map(load(dir, "services.json"));
        ads = map(load(dir, "ads.json"));
        map(services.get("comments")).forEach((k, v) -> comments.put(k, new ArrayList<>(list(v))));
        try {
            HttpServer h;
            try {
                h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                if (!answers(port)) throw e;
                h = null; // already served (e.g. started by another class loader): use that one
            }
            http = h;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (http != null) {
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
        }
    }

    private static boolean answers(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
            c.setConnectTimeout(1000);
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).startsWith("stand-in");
        } catch (IOException e) {
            return false;
        }
    }

    private static Path dataDir() {
        String prop = System.getProperty("standin.data");
        if (prop != null) return Paths.get(prop);
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path d = p.resolve("stubs/server-data");
            if (Files.isDirectory(d)) return d;
        }
        throw new IllegalStateException("stubs/server-data not found; set -Dstandin.data=DIR");
    }

    private Object load(Path dir, String name) {
        try {
            return Json.parse(Files.readString(dir.resolve(name)).replace("@cdn/", base + "cdn/"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** An answer other than 200, raised anywhere below. */
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        try {
            URI uri = ex.getRequestURI();
            List<String> parts = new ArrayList<>();
            for (String p : uri.getRawPath().split("/")) if (!p.isEmpty()) parts.add(decode(p));
            Map<String, List<String>> q = query(uri.getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object out = route(ex, parts, q, body);
            if (out == null) code = ex.getResponseCode(); // answered already (a redirect)
            else if (out instanceof byte[]) send(ex, code, "image/png", (byte[]) out);
            else if (out instanceof String) send(ex, code, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            else {
                if (ex.getRequestMethod().equals("POST") && parts.get(0).equals("comments")) code = 201; // a message added
                send(ex, code, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            code = f.code;
            send(ex, code, "application/json; charset=utf-8", Json.write(obj("error", f.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) { // a malformed query or body
            code = 400;
            send(ex, code, "application/json; charset=utf-8", Json.write(obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            if (log) System.out.println("stand-in " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private Object route(HttpExchange ex, List<String> p, Map<String, List<String>> q, String body) throws IOException {
        if (p.isEmpty()) return "stand-in server: see StandInServer.java for its endpoints\n";
        String post = ex.getRequestMethod().equals("POST") ? body : null;
        switch (p.get(0)) {
            case "content":
                if (p.size() == 3 && p.get(1).equals("fetch")) return news(p.get(2), map(Json.parse(param(q, "query", "{}"))));
                break;
            case "horoscopo":
                if (!"horoscope".equals(param(q, "outputType", null))) throw new Fail(400, "outputType=horoscope expected");
                return obj("horoscope", horoscope);
            case "cdn":
                return png(String.join("/", p));
            case "mvp":
                if (p.size() > 2) return mvp(p.subList(2, p.size()), q);
                break;
            case "altetra":
                if (post != null && p.subList(1, p.size()).equals(List.of("public", "widget", "data"))) return widget(map(Json.parse(post)));
                if (p.size() == 2 && p.get(1).equals("segments")) {
                    if (!q.containsKey("identity")) throw new Fail(400, "identity missing");
                    return services.get("segments");
                }
                break;
            case "v3":
                if (p.size() == 2 && p.get(1).equals("shorten")) return bitly(param(q, "longUrl", ""));
                break;
            case "endurl":
                String url = param(q, "url", "");
                if (url.isEmpty()) throw new Fail(400, "url missing");
                return shorten(url);
            case "s":
                String target = p.size() == 2 ? shortLink(p.get(1)) : null;
                if (target == null) throw new Fail(404, "no such short link");
                ex.getResponseHeaders().set("Location", target);
                ex.sendResponseHeaders(301, -1);
                return null;
            case "sso":
                if (post != null) return sso(map(Json.parse(post)));
                break;
            case "openweb":
                if (p.get(p.size() - 1).equals("messages-count")) return messageCount(param(q, "posts_ids", ""), param(q, "spot_id", ""));
                break;
            case "comments":
                if (p.size() == 2) return post != null ? comment(p.get(1), map(Json.parse(post))) : conversation(p.get(1));
                break;
            case "userref":
                if (post != null && p.get(p.size() - 1).equals("user-reference-v3")) return userRef(map(Json.parse(post)));
                break;
            case "stand-in":
                if (post != null && p.size() == 2 && p.get(1).equals("stop")) {
                    new Thread(this::stop).start();
                    return "stopping\n";
                }
                break;
            case "ads":
                if (post != null && p.size() == 1) return ad(map(Json.parse(post)));
                break;
            case "outbrain":
                if (p.size() == 2 && p.get(1).equals("recommendations")) {
                    return outbrain(param(q, "url", ""), Integer.parseInt(param(q, "limit", "4")));
                }
                break;
            default:
        }
        throw new Fail(404, "nothing at /" + String.join("/", p));
    }

    // ---------------------------------------------------------------- news API

    private Object news(String name, Map<String, Object> q) {
        switch (name) {
            case "mobile-apps-ph-home-v3": {
                List<Object> out = new ArrayList<>();
                for (Object s : list(home.get("sections"))) {
                    Map<String, Object> sec = new LinkedHashMap<>(map(s));
                    boolean galleryRow = "fotogalerias".equals(sec.get("section"));
                    List<Object> items = new ArrayList<>();
                    for (Object i : list(sec.get("items"))) items.add(galleryRow ? gallerySummary(gallery(String.valueOf(i))) : homeItem(i));
                    sec.put("items", items);
                    out.add(sec);
                }
                return obj("sections", out);
            }
            case "mobile-apps-ph-alerts-v1": {
                List<Object> out = new ArrayList<>();
                for (Object i : list(home.get("alerts"))) out.add(homeItem(i));
                return out;
            }
            case "latest-content-v2": {
                List<String> types = List.of(str(q, "contentType", "").split(","));
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> a : articles) all.add(teaser(a));
                for (Map<String, Object> g : galleries) all.add(galleryTeaser(g));
                all.sort(Comparator.comparing((Map<String, Object> t) -> str(t, "displayDate")).reversed());
                all.removeIf(t -> !types.get(0).isEmpty() && types.stream().noneMatch(
                        x -> List.of(str(t, "contentType").split("-")).contains(x.trim())));
                return page(all, q);
            }
            case "latest-articles-section-v1": {
                String id = known(str(q, "sectionId", ""));
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : articles) if (inSection(a, id)) out.add(teaser(a));
                return page(out, q);
            }
            case "latest-articles-tag-v1": {
                String slug = str(q, "tag", "");
                Object tag = null;
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : articles) {
                    for (Object t : list(a.get("tags"))) {
                        if (slug.equals(str(t, "slug"))) {
                            tag = t;
                            out.add(teaser(a));
                        }
                    }
                }
                if (tag == null) throw new Fail(404, "no tag " + slug);
                Map<String, Object> res = page(out, q);
                res.put("tag", tag);
                return res;
            }
            case "latest-articles-author-v1": {
                Map<String, Object> author = authors.get(str(q, "author", ""));
                if (author == null) throw new Fail(404, "no author " + q.get("author"));
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> a : articles) {
                    for (Object w : list(a.get("authors"))) if (author.get("id").equals(str(w, "id"))) out.add(teaser(a));
                }
                Map<String, Object> res = page(out, q);
                res.put("author", author);
                return res;
            }
            case "article-detail-v1":
                return obj("article", q.containsKey("articleId") ? article(str(q, "articleId", "")) : articleByUrl(str(q, "url", "")));
            case "latest-galleries-v1":
            case "latest-galleries-section-v1": {
                String id = name.contains("section") ? known(str(q, "sectionId", "")) : "/";
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> g : galleries) {
                    if (under(str(g, "categoria_id"), id) || under(str(g, "subcategoria_id"), id)) out.add(galleryTeaser(g));
                }
                return page(out, q);
            }
            case "mobile-apps-ph-gallery-detail-v1":
                return gallery(str(q, "id", ""));
            case "article-related-content-v2": {
                Map<String, Object> a = article(str(q, "articleId", ""));
                String sec = str(map(a.get("primarySection")), "id");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> o : articles) if (o != a && inSection(o, sec)) out.add(o);
                for (Map<String, Object> o : articles) if (o != a && !inSection(o, sec)) out.add(o);
                List<Object> res = new ArrayList<>();
                for (Map<String, Object> o : out.subList(0, Math.min(out.size(), intOf(q, "size", 4)))) {
                    Map<String, Object> r = new LinkedHashMap<>(o);
                    r.put("contentElements", List.of());
                    res.add(r);
                }
                return obj("articles", res);
            }
            case "mobile-apps-ph-content-discover-v1": {
                String path = path(str(q, "url", ""));
                for (Map<String, Object> a : articles) {
                    if (path.equals(path(str(a, "canonicalUrl")))) return obj("id", a.get("id"), "url", a.get("canonicalUrl"));
                }
                for (Map<String, Object> g : galleries) if (path.equals(path(str(g, "url")))) return obj("id", g.get("id"), "url", g.get("url"));
                throw new Fail(404, "nothing at " + path);
            }
            default:
                throw new Fail(404, "no content source " + name);
        }
    }

    /** Fills what every article of the API carries but the sample files leave out. */
    private Map<String, Object> complete(Map<String, Object> a) {
        String img = str(a, "mainImageUrl", "");
        a.put("primarySection", section(a.get("primarySection")));
        a.put("subsection", section(a.get("subsection")));
        List<Object> by = new ArrayList<>();
        for (Object w : list(a.getOrDefault("authors", List.of()))) by.add(authors.getOrDefault(str(w, "id"), map(w)));
        a.put("authors", by);
        a.putIfAbsent("subheadline", "");
        a.putIfAbsent("description", a.get("subheadline"));
        a.putIfAbsent("publishedDate", a.get("displayDate"));
        a.putIfAbsent("adPromo", "");
        a.putIfAbsent("contentRestriction", "standard");
        a.putIfAbsent("language", "es");
        a.putIfAbsent("disableComments", false);
        a.putIfAbsent("disableAds", false);
        a.putIfAbsent("tags", List.of());
        a.putIfAbsent("contentElements", List.of());
        if (!a.containsKey("assetType")) {
            a.put("assetType", "image");
            a.put("assetConfig", image(img, str(a, "headline")));
        }
        a.putIfAbsent("responsiveImages", obj("standardTeaser", image(img, str(a, "headline"))));
        a.putIfAbsent("socialShare", obj("title", a.get("headline"), "subtitle", a.get("subheadline"),
                "imageUrl", img, "canonicalUrl", a.get("canonicalUrl"))); // a path: the app puts its host before it
        return a;
    }

    private Object section(Object s) {
        return s == null ? null : sections.getOrDefault(str(s, "id"), map(s));
    }

    /** A ResponsiveImageModel (an ArticleImageAssetModel with its default URL). */
    private static Map<String, Object> image(String url, String caption) {
        return obj("sources", List.of(), "defaultUrl", url, "defaultImg", url, "alt", caption, "caption", caption);
    }

    private static final List<String> TEASER = List.of("id", "contentType", "headline", "subheadline", "canonicalUrl",
            "primarySection", "subsection", "displayDate", "authors", "responsiveImages", "contentRestriction",
            "mainImageUrl", "language");

    private static Map<String, Object> teaser(Map<String, Object> a) {
        Map<String, Object> t = new LinkedHashMap<>();
        for (String k : TEASER) if (a.containsKey(k)) t.put(k, a.get(k));
        return t;
    }

    /** A home or alert row (NewsModel): an article id, {"ref": article id, ...overrides}, or the row's own fields. */
    private Object homeItem(Object i) {
        Map<String, Object> over = i instanceof Map ? new LinkedHashMap<>(map(i)) : obj("ref", i);
        Map<String, Object> n = obj("id", "", "section", "", "section_id", "", "subsection", "", "subsection_id", "",
                "title", "", "intro", "", "pub_date", "", "mod_date", "", "url", "", "adpromo", "", "contentType", "");
        String photo = "";
        Object ref = over.remove("ref");
        if (ref != null) {
            Map<String, Object> a = article(String.valueOf(ref));
            Map<String, Object> sec = map(a.get("primarySection")), sub = map(a.get("subsection"));
            photo = str(a, "mainImageUrl", "");
            n.put("intro", a.get("subheadline"));
            if ("opinion".equals(a.get("contentType")) && sub != null) { // opinion rows show the column
                n.put("intro", str(sub, "columnName", str(sub, "name")));
                photo = str(at(sub, "sectionTeaserImages", "condensedTeaser"), "defaultImg", photo);
            }
            n.putAll(obj("id", a.get("id"), "section", str(sec, "name", ""), "section_id", str(sec, "id", ""),
                    "subsection", str(sub, "name", ""), "subsection_id", str(sub, "id", ""), "title", a.get("headline"),
                    "pub_date", a.get("displayDate"), "mod_date", a.get("displayDate"), "url", a.get("canonicalUrl"),
                    "adpromo", a.get("adPromo"), "contentType", a.get("contentType")));
        }
        n.put("images", obj("mobile", obj("small", photo, "small_type", "", "short", photo, "short_size", "", "photo", photo,
                "photo_type", "", "thumb", photo, "thumb_type", ""), "web", obj("url", photo, "title", n.get("title"),
                "caption", "", "alt_text", "", "type", "")));
        n.putAll(over);
        return n;
    }

    private Map<String, Object> article(String id) {
        for (Map<String, Object> a : articles) if (id.equals(a.get("id"))) return a;
        throw new Fail(404, "no article " + id);
    }

    private Map<String, Object> articleByUrl(String url) {
        for (Map<String, Object> a : articles) if (path(url).equals(path(str(a, "canonicalUrl")))) return a;
        throw new Fail(404, "no article at " + url);
    }

    /** The path of a site link, without host and with one trailing slash. */
    private static String path(String url) {
        String p = url.replaceFirst("^https?://[^/]+", "");
        return p.endsWith("/") ? p : p + "/";
    }

    private String known(String sectionId) {
        if (!sections.containsKey(sectionId)) throw new Fail(404, "no section " + sectionId);
        return sectionId;
    }

    private static boolean under(String id, String sectionId) {
        return id != null && sectionId != null && (sectionId.equals("/") || id.equals(sectionId) || id.startsWith(sectionId + "/"));
    }

    private static boolean inSection(Map<String, Object> a, String sectionId) {
        return under(str(map(a.get("primarySection")), "id"), sectionId) || under(str(map(a.get("subsection")), "id"), sectionId);
    }

    /** One page of a list (PaginatedArticles): from, size (or limit). */
    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, Object> q) {
        int from = Math.min(intOf(q, "from", 0), all.size());
        int to = Math.min(all.size(), from + intOf(q, "size", intOf(q, "limit", 20)));
        return obj("next", to < all.size() ? to : -1, "count", all.size(), "articles", new ArrayList<>(all.subList(from, to)));
    }

    private Map<String, Object> gallery(String id) {
        for (Map<String, Object> g : galleries) if (id.equals(g.get("id"))) return g;
        throw new Fail(404, "no gallery " + id);
    }

    private static Map<String, Object> gallerySummary(Map<String, Object> g) {
        Map<String, Object> s = new LinkedHashMap<>(g);
        s.remove("items");
        return s;
    }

    private Map<String, Object> galleryTeaser(Map<String, Object> g) {
        return obj("id", g.get("id"), "contentType", "gallery", "headline", g.get("title"), "subheadline", g.get("description"),
                "canonicalUrl", path(str(g, "url")),
                "primarySection", section(obj("id", g.get("categoria_id"), "name", g.get("categoria_nombre"))),
                "subsection", section(obj("id", g.get("subcategoria_id"), "name", g.get("subcategoria_nombre"))),
                "displayDate", str(g, "pub_date").substring(0, 19) + ".000Z",
                "responsiveImages", obj("standardTeaser", image(str(g, "photo"), str(g, "title"))), "mainImageUrl", g.get("photo"));
    }

    // ---------------------------------------------------------------- video API

    private Object mvp(List<String> p, Map<String, List<String>> q) {
        int limit = Integer.parseInt(param(q, "limit", "20"));
        boolean byPublisher = p.size() >= 3 && p.get(1).equals("find_by_publisher");
        switch (p.get(0)) {
            case "videos": {
                if (!byPublisher) {
                    if (p.size() == 2) return videoOut(byId(list(video.get("videos")), p.get(1), "video"), q);
                    break;
                }
                // the category may come as "a/b" (encoded as one segment): its last part names it
                String category = p.size() > 3 ? p.get(3).substring(p.get(3).lastIndexOf('/') + 1) : null;
                List<String> excluded = q.getOrDefault("exclude_categories", List.of());
                Map<String, Object> groups = new LinkedHashMap<>();
                List<Object> items = new ArrayList<>();
                for (Object v : list(video.get("videos"))) {
                    List<Map<String, Object>> cats = categories(v);
                    boolean match = category == null;
                    boolean skip = false;
                    for (Map<String, Object> c : cats) {
                        match |= category != null && (category.equals(str(c, "vanity_url")) || category.equals(str(parent(c), "vanity_url")));
                        skip |= excluded.contains(String.valueOf(c.get("id"))) || excluded.contains(String.valueOf(c.get("parent_id")));
                    }
                    if (!match || skip) continue;
                    String group = cats.isEmpty() ? "" : str(parent(cats.get(0)), "vanity_url");
                    List<Object> g = list(map(groups.computeIfAbsent(group, k -> mvpList(new ArrayList<>(), k))).get("items"));
                    if (g.size() < limit) g.add(videoOut(map(v), q));
                    if (items.size() < limit) items.add(videoOut(map(v), q));
                }
                return "true".equals(param(q, "group", "")) ? groups : mvpList(items, category);
            }
            case "categories":
                if (byPublisher) return video.get("categories");
                if (p.size() == 2) return byId(list(video.get("categories")), p.get(1), "category");
                break;
            case "live_events":
                if (byPublisher) return mvpList(list(video.get("live_events")), null);
                if (p.size() == 2) return byId(list(video.get("live_events")), p.get(1), "live event");
                break;
            case "analytics":
                if (byPublisher) {
                    List<Object> items = new ArrayList<>();
                    for (Object v : list(video.get("videos"))) if (items.size() < limit) items.add(videoOut(map(v), q));
                    return mvpList(items, null);
                }
                break;
            default:
        }
        throw new Fail(404, "no video API path " + String.join("/", p));
    }

    private static Map<String, Object> mvpList(List<Object> items, String vanity) {
        return obj("items", items, "vanity_url", vanity);
    }

    private static Map<String, Object> byId(List<Object> all, String id, String what) {
        for (Object o : all) if (String.valueOf(map(o).get("id")).equals(id)) return map(o);
        throw new Fail(404, "no " + what + " " + id);
    }

    private List<Map<String, Object>> categories(Object v) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object c : list(map(v).getOrDefault("categories", List.of()))) {
            out.add(byId(list(video.get("categories")), String.valueOf(map(c).get("id")), "category"));
        }
        return out;
    }

    private Map<String, Object> parent(Map<String, Object> c) {
        Object pid = c.get("parent_id");
        for (Object o : list(video.get("categories"))) if (map(o).get("id").equals(pid)) return map(o);
        return c;
    }

    /** A video as the API gives it: categories and source only when "objects" asks for them. */
    private Map<String, Object> videoOut(Map<String, Object> v, Map<String, List<String>> q) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : List.of("created_at", "link_text", "link_url", "s3_still_url", "s3_thumbnail_url",
                "source_creation_date", "start_date", "embed_url", "embed_code", "ad_sponsor")) out.put(k, "");
        out.put("status", "published");
        out.put("external_id", 0);
        out.put("active", true);
        out.putAll(v);
        String objects = param(q, "objects", "");
        if (objects.contains("categories")) out.put("categories", categories(v));
        else out.remove("categories");
        if (!objects.contains("source")) out.remove("source");
        return out;
    }

    // ---------------------------------------------------------------- services

    private Object widget(Map<String, Object> req) {
        if (!req.containsKey("widgetId")) throw new Fail(400, "widgetId missing");
        String current = path(str(map(req.get("context")), "url", ""));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> a : articles) {
            if (current.equals(path(str(a, "canonicalUrl"))) || items.size() >= 6) continue;
            Map<String, Object> sec = map(a.get("primarySection")), sub = map(a.get("subsection"));
            items.add(obj("createtime", a.get("displayDate"), "dominantimage", a.get("mainImageUrl"),
                    "dominantthumbnail", a.get("mainImageUrl"), "dominantthumbnaildimensions", "640x360",
                    "description", a.get("subheadline"), "title", a.get("headline"), "click_url", a.get("canonicalUrl"),
                    "url", a.get("canonicalUrl"), "gfr-category0", str(sec, "id"), "gfr-categorylabel0", str(sec, "name"),
                    "gfr-category1", str(sub, "id"), "gfr-categorylabel1", str(sub, "name")));
        }
        return obj("items", items);
    }

    private Object outbrain(String url, int limit) {
        List<Object> recs = new ArrayList<>();
        for (Map<String, Object> a : articles) {
            if (path(url).equals(path(str(a, "canonicalUrl"))) || recs.size() >= limit - 1) continue;
            recs.add(obj("url", SITE + a.get("canonicalUrl"), "content", a.get("headline"),
                    "source", str(map(a.get("primarySection")), "name"), "thumbnail", a.get("mainImageUrl"), "paid", false));
        }
        recs.addAll(list(services.get("sponsored")).subList(0, Math.min(1, Math.max(0, limit - recs.size()))));
        return recs;
    }

    /**
     * The short link here points at this server rather than at a public short domain, so it
     * resolves only through s/HASH on this instance while it runs. Its hash is the first seven hex
     * digits of the long URL's SHA-256, so the same long URL always gets the same link.
     */
    private Object bitly(String longUrl) {
        if (longUrl.isEmpty()) return obj("status_code", 500, "status_txt", "MISSING_ARG_URI", "data", null);
        String shortUrl = shorten(longUrl);
        String hash = shortUrl.substring(shortUrl.lastIndexOf('/') + 1);
        return obj("status_code", 200, "status_txt", "OK",
                "data", obj("url", shortUrl, "hash", hash, "global_hash", hash, "long_url", longUrl, "new_hash", 0));
    }

    private String shorten(String longUrl) {
        String hash = sha(longUrl).substring(0, 7);
        synchronized (shortLinks) { shortLinks.put(hash, longUrl); }
        return base + "s/" + hash;
    }

    private String shortLink(String hash) {
        synchronized (shortLinks) { return shortLinks.get(hash); }
    }

    private Object sso(Map<String, Object> req) {
        // No signature is verified here: isValidSig is true for any non-empty signature, and
        // code_b is a hash of code_a and uid.
        String codeA = str(req, "code_a", "");
        if (codeA.isEmpty()) throw new Fail(400, "code_a missing");
        // code_b is derived from the code_a (and user) sent, as the SSO handshake expects
        return obj("statusCode", 200, "msg", "ok", "code_b", "b" + sha(codeA + ":" + str(req, "uid", "")).substring(0, 31),
                "isValidSig", !str(req, "signature", "").isEmpty());
    }

    private Object userRef(Map<String, Object> req) {
        String uid = str(req, "UID", "");
        if (uid.isEmpty()) throw new Fail(400, "UID missing");
        // no entitlement: nothing is bought here
        return obj("userRef", "ref-" + sha(uid + ":" + str(req, "email", "")).substring(0, 32), "entitlement", null, "resourceId", "");
    }

    private Object messageCount(String ids, String spotId) {
        Map<String, Object> counts = new LinkedHashMap<>();
        synchronized (comments) {
            for (String id : ids.split(",")) if (!id.isEmpty()) counts.put(id, comments.getOrDefault(id, List.of()).size());
        }
        return obj("spot_id", spotId, "messages_count", counts);
    }

    private Object conversation(String id) {
        synchronized (comments) {
            List<Object> msgs = new ArrayList<>(comments.getOrDefault(id, List.of()));
            return obj("conversationId", id, "count", msgs.size(), "comments", msgs);
        }
    }

    private Object comment(String id, Map<String, Object> req) {
        if (str(req, "text", "").isBlank()) throw new Fail(400, "text missing");
        synchronized (comments) {
            List<Object> msgs = comments.computeIfAbsent(id, k -> new ArrayList<>());
            Map<String, Object> m = obj("id", id + "-" + (msgs.size() + 1), "author", str(req, "author", "Anónimo"),
                    "text", req.get("text"), "time", java.time.Instant.now().toString());
            msgs.add(m);
            return m;
        }
    }

    // ---------------------------------------------------------------- ads

    private Object ad(Map<String, Object> req) {
        // Each unit holds at most one fixed ad in ads.json. Every targeting key that ad names must
        // be sent with its value, or with a list holding that value. Keys the ad does not name are
        // ignored. A banner is served at the first asked size only.
        Map<String, Object> ad = map(ads.get(str(req, "unit", "")));
        if (ad == null) throw new Fail(404, "no ad for unit " + req.get("unit"));
        Map<String, Object> targeting = map(req.get("targeting"));
        for (Map.Entry<String, Object> t : map(ad.getOrDefault("targeting", Map.of())).entrySet()) {
            Object asked = targeting.get(t.getKey());
            if (!(asked instanceof List ? ((List<?>) asked).contains(t.getValue()) : t.getValue().equals(asked))) {
                throw new Fail(404, "no ad for " + t.getKey() + "=" + asked);
            }
        }
        if (ad.containsKey("banner")) {
            List<Object> sizes = list(req.get("sizes"));
            if (sizes.isEmpty()) throw new Fail(404, "a banner unit, asked for no size");
            return obj("size", sizes.get(0), "color", str(ad.get("banner"), "color"));
        }
        if (!ad.get("format").equals(req.get("format"))) throw new Fail(404, "no ad of format " + req.get("format"));
        return obj("format", ad.get("format"), "texts", ad.getOrDefault("texts", Map.of()), "images", ad.getOrDefault("images", Map.of()));
    }

    // ---------------------------------------------------------------- images

    private static final Map<String, int[]> COLOURS = new LinkedHashMap<>();
    static {
        COLOURS.put("red", new int[]{0xd3, 0x2f, 0x2f});
        COLOURS.put("blue", new int[]{0x19, 0x76, 0xd2});
        COLOURS.put("green", new int[]{0x38, 0x8e, 0x3c});
        COLOURS.put("yellow", new int[]{0xfb, 0xc0, 0x2d});
        COLOURS.put("purple", new int[]{0x7b, 0x1f, 0xa2});
        COLOURS.put("gray", new int[]{0x75, 0x75, 0x75});
        COLOURS.put("orange", new int[]{0xf5, 0x7c, 0x00});
    }

    /** A solid-colour PNG: size from "WxH" in the path (else 640x360), colour from its name. */
    static byte[] png(String path) {
        // Unlike an image CDN, which returns the stored picture, every path yields a generated
        // one-colour PNG whatever its extension. For example, cdn/a/300x200/red.jpg gives a
        // 300x200 red image. Each side is clamped to 1..2000. A file name naming no known colour
        // gets one picked by the path's hash.
        Matcher m = Pattern.compile("(\\d{1,4})x(\\d{1,4})").matcher(path);
        int w = 640, h = 360;
        if (m.find()) {
            w = Math.max(1, Math.min(2000, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(2000, Integer.parseInt(m.group(2))));
        }
        String file = path.substring(path.lastIndexOf('/') + 1);
        int[] c = null;
        for (Map.Entry<String, int[]> e : COLOURS.entrySet()) if (file.contains(e.getKey())) c = e.getValue();
        if (c == null) c = new ArrayList<>(COLOURS.values()).get(Math.floorMod(path.hashCode(), COLOURS.size()));
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) for (int k = 0; k < 3; k++) raw[y * (w * 3 + 1) + 1 + x * 3 + k] = (byte) c[k];
        }
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.writeBytes(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }

    // ---------------------------------------------------------------- small helpers

    private static String sha(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = decode(i < 0 ? kv : kv.substring(0, i));
                q.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
        return q;
    }

    private static String param(Map<String, List<String>> q, String k, String def) {
        List<String> v = q.get(k);
        return v == null || v.isEmpty() ? def : v.get(0);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? List.of() : (List<Object>) o;
    }

    static String str(Object m, String k) {
        return str(m, k, null);
    }

    static String str(Object m, String k, String def) {
        Object v = m instanceof Map ? map(m).get(k) : null;
        return v == null ? def : String.valueOf(v);
    }

    /** A map built from key, value pairs (values may be null), in that order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The value under nested keys, or null where one is missing. */
    static Object at(Object m, String... keys) {
        for (String k : keys) m = m instanceof Map ? map(m).get(k) : null;
        return m;
    }

    /** A number from the query JSON, where confFromMap sends every value as a string. */
    private static int intOf(Map<String, Object> q, String k, int def) {
        String v = str(q, k, null);
        return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
    }

    /** Minimal JSON reader and writer: objects as LinkedHashMap, arrays as ArrayList, integers as Long. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.ws();
            if (j.i != s.length()) throw new IllegalArgumentException("trailing data in JSON at " + j.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private void expect(char c) {
            ws();
            if (s.charAt(i++) != c) throw new IllegalArgumentException("'" + c + "' expected in JSON at " + (i - 1));
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do {
                    ws();
                    String k = (String) value();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("'}' expected in JSON at " + (i - 1));
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("']' expected in JSON at " + (i - 1));
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (char ch = s.charAt(++i); ch != '"'; ch = s.charAt(++i)) {
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                            i += 4;
                        } else b.append(ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch);
                    } else b.append(ch);
                }
                i++;
                return b.toString();
            }
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + st);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object o : (Collection<?>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else {
                b.append(v); // numbers, booleans, null
            }
        }
    }
}
