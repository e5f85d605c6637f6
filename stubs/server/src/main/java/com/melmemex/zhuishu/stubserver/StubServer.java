package com.melmemex.zhuishu.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the reader app's content server (its real server cannot be had), on
 * com.sun.net.httpserver, bound to 127.0.0.1 only. It serves:
 * <ul>
 * <li>the lite protocol: {@code /Service/Api.ashx?act=<code>&...&sessionid=..&ts=..&sign=..} as
 * com.fenlatra.lite.url.UrlBuilder signs it, each reply in the binary layout that
 * com.fenlatra.lite.response.ResponseParser reads ({@link PtlApi});</li>
 * <li>the legacy pages: NovelPay.aspx (billing: answers unpaid until a test calls
 * {@link #markPaid}), the recharge pages, the update check and the H5 pages ({@link LegacyPages});</li>
 * <li>the web pages of the Bookstore, Mine and shop tabs, book covers and chapter pages
 * ({@link WebPages}).</li>
 * </ul>
 * Every reply is computed from the request and from the catalogue in the data folder.
 * <pre>
 *   StubServer server = new StubServer(new File("stubs/server/data")).start(0);
 *   int port = server.getPort();  ...  server.stop();
 * </pre>
 */
public final class StubServer {
    private final File dataDir;
    private final Properties settings;
    private final Catalogue catalogue;
    private final Accounts accounts;
    private final Billing billing;
    private final PtlApi api;
    private final LegacyPages legacy;
    private final WebPages web;
    /** Uploaded images (avatars, mission pictures) by path. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private HttpServer server;
    private ExecutorService executor;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        this.settings = Catalogue.load(new File(dataDir, "server.properties"));
        this.catalogue = new Catalogue(dataDir);
        this.accounts = new Accounts(dataDir, settings);
        this.billing = new Billing();
        this.api = new PtlApi(this);
        this.legacy = new LegacyPages(this);
        this.web = new WebPages(this);
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free port (see {@link #getPort()}). */
    public synchronized StubServer start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(8);
        s.setExecutor(executor);
        s.start();
        server = s;
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized int getPort() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ : the value for the app's base URL settings. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The protocol address, as UrlBuilder.setBaseUrl or the lite.api.url property take it. */
    public String getApiUrl() {
        return getBaseUrl() + "Service/Api.ashx";
    }

    public File getDataDir() {
        return dataDir;
    }

    public Catalogue getCatalogue() {
        return catalogue;
    }

    public Accounts getAccounts() {
        return accounts;
    }

    /**
     * Adds a chapter to a book while the server runs; the app sees it as an update (book info,
     * chapter list). Returns the new chapter's id, or -1 for an unknown book.
     */
    public int addChapter(long bookId, String title, String text) {
        Catalogue.Chapter c = catalogue.addChapter(bookId, title, text);
        return c == null ? -1 : c.id;
    }

    /** The verification code last "sent by SMS" to a phone (action 10110), or null. */
    public String lastCode(String phone) {
        return accounts.lastCode(phone);
    }

    /**
     * Marks a paid chapter as bought, as the billing side would after a real payment. Only a
     * test's own call can do this; nothing over HTTP reaches it.
     */
    public void markPaid(long bookId, int chapterId) {
        billing.markPaid(bookId, chapterId);
    }

    public boolean isPaid(long bookId, int chapterId) {
        return billing.isPaid(bookId, chapterId);
    }

    String setting(String name, String fallback) {
        return settings.getProperty(name, fallback);
    }

    Billing billing() {
        return billing;
    }

    WebPages webPages() {
        return web;
    }

    /** What was asked of the billing side (purchases and recharge pages), for a test to look at. */
    public java.util.List<String> billingRequests() {
        return billing.attempts();
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (PluginDownload.handles(exchange)) {
            PluginDownload.serve(exchange);
            return;
        }
        Reply reply;
        try {
            Request request = new Request(exchange, server == null ? 0 : server.getAddress().getPort());
            reply = api.handles(request) ? api.handle(request) : null;
            if (reply == null) {
                reply = legacy.handle(request);
            }
            if (reply == null) {
                reply = web.handle(request);
            }
            if (reply == null) {
                reply = Reply.text(404, "text/plain", "not found: " + request.path);
            }
        } catch (Exception e) {
            reply = Reply.text(500, "text/plain", "error: " + e);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.getResponseHeaders().set("Cache-Control", "no-cache");
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /** One reply: status, content type, body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type.contains("charset") || type.startsWith("image") ? type : type + "; charset=utf-8",
                    text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(String type, String text) {
            return text(200, type, text);
        }

        static Reply file(File file, String type) throws IOException {
            return file.isFile() ? bytes(type, Files.readAllBytes(file.toPath())) : null;
        }
    }

    /**
     * Starts the server from the command line: {@code [port] [dataDir]} (defaults 8080 and
     * stubs/server/data) and runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        if (!new File(data, "books").isDirectory()) {
            System.err.println("no catalogue under " + data.getAbsolutePath());
            System.exit(2);
        }
        final StubServer s = new StubServer(data).start(port);
        System.out.println("stub server on " + s.getBaseUrl() + " (protocol " + s.getApiUrl() + ", data "
                + data.getAbsolutePath() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                s.stop();
            }
        });
        Thread.currentThread().join();
    }
}
