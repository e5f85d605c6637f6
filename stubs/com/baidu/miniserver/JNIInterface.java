/*
 * Stand-in for com.baidu.miniserver.JNIInterface, the Java face of the native Wi-Fi transfer server
 * libminiserver.so (not available). This replacement is a small HTTP/1.0 server in plain Java
 * (java.net.ServerSocket): GET answers an upload form, a multipart/form-data POST saves each
 * uploaded file into the upload folder given to startServer. Only the static calls the app makes
 * are offered: startServer, getIpAddress, getListeningPort, httpIsUploadfile, httpStop.
 */
package com.baidu.miniserver;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class JNIInterface {
    private static final int[] PORTS = {8080, 8081, 8888, 0};
    private static final Object LOCK = new Object();
    private static ServerSocket serverSocket;
    private static Thread acceptThread;
    private static volatile String uploadDir;
    private static Context appContext;
    private static final AtomicInteger uploading = new AtomicInteger(0);

    /**
     * Starts the server once; later calls only update the folders. Returns false when no port can
     * be opened or the upload folder cannot be created.
     */
    public static boolean startServer(String rootPath, String uploadPath, Context context) {
        synchronized (LOCK) {
            if (context != null) {
                appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }
            uploadDir = uploadPath != null ? uploadPath : rootPath;
            if (uploadDir == null) {
                return false;
            }
            File dir = new File(uploadDir);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            if (serverSocket != null && !serverSocket.isClosed()) {
                return true;
            }
            for (int port : PORTS) {
                try {
                    ServerSocket socket = new ServerSocket();
                    socket.setReuseAddress(true);
                    socket.bind(new java.net.InetSocketAddress(port));
                    serverSocket = socket;
                    break;
                } catch (IOException e) {
                    serverSocket = null;
                }
            }
            if (serverSocket == null) {
                return false;
            }
            final ServerSocket socket = serverSocket;
            acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop(socket);
                }
            }, "miniserver");
            acceptThread.setDaemon(true);
            acceptThread.start();
            return true;
        }
    }

    /**
     * The Wi-Fi IPv4 address as text, or "0.0.0.0" when there is none.
     */
    public static String getIpAddress() {
        Context context = appContext;
        if (context != null) {
            try {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null && wm.isWifiEnabled()) {
                    WifiInfo info = wm.getConnectionInfo();
                    int ip = info != null ? info.getIpAddress() : 0;
                    if (ip != 0) {
                        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff,
                                (ip >> 16) & 0xff, (ip >> 24) & 0xff);
                    }
                }
            } catch (Exception e) {
                // fall through to the interface scan
            }
        }
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (!ni.isUp() || ni.isLoopback() || !ni.getName().startsWith("wlan")) {
                    continue;
                }
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no address
        }
        return "0.0.0.0";
    }

    public static int getListeningPort() {
        synchronized (LOCK) {
            return serverSocket != null && !serverSocket.isClosed() ? serverSocket.getLocalPort() : 0;
        }
    }

    /**
     * Number of uploads in progress (above 0 while a file is being received).
     */
    public static int httpIsUploadfile() {
        return uploading.get();
    }

    /**
     * Stops the server. With force false, a running upload may still finish writing its file.
     */
    public static void httpStop(boolean force) {
        synchronized (LOCK) {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    // already closed
                }
                serverSocket = null;
            }
            if (force && acceptThread != null) {
                acceptThread.interrupt();
            }
            acceptThread = null;
        }
    }

    private static void acceptLoop(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(client);
                    }
                }, "miniserver-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                break;
            }
        }
    }

    private static void handle(Socket client) {
        try {
            client.setSoTimeout(60000);
            InputStream in = new java.io.BufferedInputStream(client.getInputStream());
            OutputStream out = new BufferedOutputStream(client.getOutputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            String method = parts.length > 0 ? parts[0] : "";
            String path = parts.length > 1 ? parts[1] : "/";
            String contentType = null;
            long contentLength = -1;
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase(Locale.US);
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-type")) {
                    contentType = value;
                } else if (name.equals("content-length")) {
                    try {
                        contentLength = Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        contentLength = -1;
                    }
                }
            }
            if ("POST".equalsIgnoreCase(method) && contentType != null
                    && contentType.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
                String boundary = null;
                for (String p : contentType.split(";")) {
                    p = p.trim();
                    if (p.toLowerCase(Locale.US).startsWith("boundary=")) {
                        boundary = p.substring(9);
                        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                            boundary = boundary.substring(1, boundary.length() - 1);
                        }
                    }
                }
                if (boundary == null) {
                    respond(out, "400 Bad Request", page("Bad upload request."));
                    return;
                }
                uploading.incrementAndGet();
                int saved;
                try {
                    InputStream body = contentLength >= 0 ? new LimitedInputStream(in, contentLength) : in;
                    saved = receiveMultipart(body, boundary);
                } finally {
                    uploading.decrementAndGet();
                }
                respond(out, "200 OK", page(saved > 0 ? "Upload complete: " + saved + " file(s)." : "No file received."));
            } else if ("GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method)) {
                if (path.startsWith("/favicon")) {
                    respond(out, "404 Not Found", page("Not found."));
                } else {
                    respond(out, "200 OK", page(null));
                }
            } else {
                respond(out, "405 Method Not Allowed", page("Method not allowed."));
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Reads all parts; each part with a file name is written into the upload folder. Returns the
     * number of files saved.
     */
    private static int receiveMultipart(InputStream in, String boundary) throws IOException {
        byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
        // The body starts with "--boundary" without the leading CRLF.
        String first = readLine(in);
        if (first == null || !first.startsWith("--" + boundary)) {
            return 0;
        }
        int saved = 0;
        while (true) {
            String fileName = null;
            String line;
            while ((line = readLineUtf8(in)) != null && line.length() > 0) {
                if (line.toLowerCase(Locale.US).startsWith("content-disposition")) {
                    fileName = extractFileName(line);
                }
            }
            if (line == null) {
                break;
            }
            OutputStream target = null;
            File targetFile = null;
            File tempFile = null;
            if (fileName != null && fileName.length() > 0) {
                targetFile = uniqueFile(new File(uploadDir), fileName);
                tempFile = new File(targetFile.getPath() + ".upload");
                target = new BufferedOutputStream(new FileOutputStream(tempFile));
            }
            boolean complete;
            try {
                complete = copyUntil(in, delimiter, target);
            } finally {
                if (target != null) {
                    target.close();
                }
            }
            if (tempFile != null) {
                if (complete && tempFile.renameTo(targetFile)) {
                    saved++;
                } else {
                    tempFile.delete();
                }
            }
            if (!complete) {
                break;
            }
            // After the delimiter: "--" ends the body, CRLF starts the next part.
            int a = in.read();
            int b = in.read();
            if (a == '-' && b == '-' || a < 0 || b < 0) {
                break;
            }
        }
        return saved;
    }

    /**
     * Copies bytes to out (may be null) until the delimiter is met; returns false at end of stream.
     */
    private static boolean copyUntil(InputStream in, byte[] delimiter, OutputStream out) throws IOException {
        int[] failure = new int[delimiter.length];
        for (int i = 1, k = 0; i < delimiter.length; i++) {
            while (k > 0 && delimiter[k] != delimiter[i]) {
                k = failure[k - 1];
            }
            if (delimiter[k] == delimiter[i]) {
                k++;
            }
            failure[i] = k;
        }
        byte[] buffer = new byte[8192];
        int buffered = 0;
        int matched = 0;
        int c;
        while ((c = in.read()) >= 0) {
            byte value = (byte) c;
            while (matched > 0 && delimiter[matched] != value) {
                // The bytes matched so far that fall out of the match belong to the content.
                int keep = matched - failure[matched - 1];
                for (int i = 0; i < keep; i++) {
                    if (buffered == buffer.length) {
                        if (out != null) {
                            out.write(buffer, 0, buffered);
                        }
                        buffered = 0;
                    }
                    buffer[buffered++] = delimiter[i];
                }
                matched = failure[matched - 1];
            }
            if (delimiter[matched] == value) {
                matched++;
                if (matched == delimiter.length) {
                    if (out != null && buffered > 0) {
                        out.write(buffer, 0, buffered);
                    }
                    return true;
                }
            } else {
                if (buffered == buffer.length) {
                    if (out != null) {
                        out.write(buffer, 0, buffered);
                    }
                    buffered = 0;
                }
                buffer[buffered++] = value;
            }
        }
        if (out != null && buffered > 0) {
            out.write(buffer, 0, buffered);
        }
        return false;
    }

    private static String extractFileName(String header) {
        int index = header.toLowerCase(Locale.US).indexOf("filename=");
        if (index < 0) {
            return null;
        }
        String value = header.substring(index + 9).trim();
        if (value.startsWith("\"")) {
            int end = value.indexOf('"', 1);
            value = end > 0 ? value.substring(1, end) : value.substring(1);
        } else {
            int end = value.indexOf(';');
            if (end >= 0) {
                value = value.substring(0, end);
            }
        }
        // Browsers may send a full client path; only the last segment is kept.
        int slash = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\'));
        if (slash >= 0) {
            value = value.substring(slash + 1);
        }
        value = value.replace("..", "_").trim();
        return value;
    }

    private static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        if (!file.exists()) {
            return file;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
            if (!file.exists()) {
                return file;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        byte[] bytes = readLineBytes(in);
        return bytes == null ? null : new String(bytes, "ISO-8859-1");
    }

    private static String readLineUtf8(InputStream in) throws IOException {
        byte[] bytes = readLineBytes(in);
        return bytes == null ? null : new String(bytes, "UTF-8");
    }

    private static byte[] readLineBytes(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        boolean any = false;
        while ((c = in.read()) >= 0) {
            any = true;
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
            if (line.size() > 16384) {
                break;
            }
        }
        return any ? line.toByteArray() : null;
    }

    private static String page(String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\">")
                .append("<title>Wi-Fi book transfer</title></head><body>")
                .append("<h2>Wi-Fi book transfer</h2>");
        if (message != null) {
            sb.append("<p>").append(escape(message)).append("</p>");
        }
        sb.append("<form method=\"POST\" action=\"/upload\" enctype=\"multipart/form-data\">")
                .append("<input type=\"file\" name=\"file\" multiple>")
                .append("<input type=\"submit\" value=\"Upload\"></form>")
                .append("<p>Files are saved to the reader's storage folder.</p></body></html>");
        return sb.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void respond(OutputStream out, String status, String html) throws IOException {
        byte[] body = html.getBytes("UTF-8");
        String head = "HTTP/1.0 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    /**
     * Stops reading after the declared Content-Length.
     */
    private static final class LimitedInputStream extends InputStream {
        private final InputStream in;
        private long remaining;

        LimitedInputStream(InputStream in, long limit) {
            this.in = in;
            this.remaining = limit;
        }

        @Override
        public int read() throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int c = in.read();
            if (c >= 0) {
                remaining--;
            }
            return c;
        }
    }
}
