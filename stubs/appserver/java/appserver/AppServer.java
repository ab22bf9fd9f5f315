/*
 * Stand-in for the application server the client connects to (the real server can't be had here).
 * It speaks the client's protocol: NUL-terminated XML documents over TCP. It accepts any login,
 * sends serverInformation, then answers each client document that expects a reply with one screen
 * taken from a folder of XML files: start.xml first; after a post, the file named after the event's
 * source if there is one, else the current screen again. In a file, ${name} is replaced by the value
 * the client posted for control "name" (${name.property} for one property), ${source}, ${type} and
 * ${text} by the last event, ${http} by the address of its HTTP folder. A file may hold
 * <disconnected msg="..."/> to end the session. Beside it, it serves a folder over HTTP (images,
 * settings to import, update files): GET /name answers the file, or 404.
 *
 * Run: java stubs/appserver/java/appserver/AppServer.java PORT SCREEN_FOLDER [HTTP_PORT HTTP_FOLDER]
 */
package appserver;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

public class AppServer implements Closeable {
    private static final Pattern EVENT = Pattern.compile("<event source=\"([^\"]*)\" type=\"([^\"]*)\" text=\"([^\"]*)\"");
    private static final Pattern CONTROL = Pattern.compile("<control id=\"([^\"]*)\">(.*?)</control>", Pattern.DOTALL);
    private static final Pattern PROPERTY = Pattern.compile("<property id=\"([^\"]*)\">(.*?)</property>", Pattern.DOTALL);
    private static final Pattern RECONNECTION_ID = Pattern.compile("<reconnectionId>([^<]*)</reconnectionId>");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    private static class Session {
        final String id;
        String screenFile = "start.xml";
        String lastScreen;
        final Map<String, String> values = new HashMap<>();

        Session(String id) {
            this.id = id;
        }
    }

    private final File screens;
    private final ServerSocket serverSocket;
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
    private final List<String> httpRequests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer httpServer;
    private volatile boolean dropNextPost;
    private int sessionCount;

    public AppServer(int port, File screens) throws IOException {
        this.screens = screens;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "appserver-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Every document the clients sent, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Serves the folder over HTTP on this port (0: any free one) on the loopback address. */
    public int serveHttp(int port, File folder) throws IOException {
        // A web server drops a TLS hello sent to its plain port; this one would wait for a request line forever.
        System.setProperty("sun.net.httpserver.maxReqTime", "2");
        httpServer = HttpServer.create(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.createContext("/", exchange -> {
            httpRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        httpServer.start();
        return httpServer.getAddress().getPort();
    }

    /** Every HTTP request, as "GET /path", in order. */
    public List<String> httpRequests() {
        synchronized (httpRequests) {
            return new ArrayList<>(httpRequests);
        }
    }

    /** The next post is not answered: the connection drops instead, as when the network fails. */
    public void dropNextPost() {
        dropNextPost = true;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        if (httpServer != null) {
            httpServer.stop(0);
        }
        synchronized (sockets) {
            for (Socket socket : sockets) {
                socket.close();
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                Thread t = new Thread(() -> serve(socket), "appserver-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            if (read(in) == null) {
                return;
            }
            send(out, "<ok />");
            String terminalInformation = read(in);
            if (terminalInformation == null) {
                return;
            }
            Session session = attach(terminalInformation);
            send(out, "<serverInformation><version>23.1.0.0</version><reconnectionId>" + session.id
                    + "</reconnectionId><supportedFeatures heartbeat=\"false\" encryptedFields=\"false\"/></serverInformation>");
            if (read(in) == null) {
                return;
            }
            if (session.lastScreen == null) {
                session.lastScreen = render(session, session.screenFile);
            }
            send(out, session.lastScreen);
            String document;
            while ((document = read(in)) != null) {
                if (document.contains("<ping") || document.contains("<updatetoken>")) {
                    continue;
                }
                if (document.contains("<post ")) {
                    if (dropNextPost) {
                        dropNextPost = false;
                        return;
                    }
                    String file = takePost(session, document);
                    if (new File(screens, file).isFile()) {
                        session.screenFile = file;
                    }
                }
                String screen = render(session, session.screenFile);
                send(out, screen);
                if (screen.contains("<disconnected")) {
                    synchronized (sessions) {
                        sessions.remove(session.id);
                    }
                    return;
                }
                session.lastScreen = screen;
            }
        } catch (IOException e) {
            // the client closed the connection
        } finally {
            sockets.remove(socket);
        }
    }

    private Session attach(String terminalInformation) {
        Matcher m = RECONNECTION_ID.matcher(terminalInformation);
        String id = m.find() ? m.group(1) : "";
        synchronized (sessions) {
            Session session = sessions.get(id);
            if (session == null) {
                session = new Session("R-" + (++sessionCount));
                sessions.put(session.id, session);
            }
            return session;
        }
    }

    /** Takes the post's event and states into the session; returns the file named after the source. */
    private static String takePost(Session session, String post) {
        Matcher event = EVENT.matcher(post);
        if (!event.find()) {
            return session.screenFile;
        }
        session.values.put("source", unescape(event.group(1)));
        session.values.put("type", unescape(event.group(2)));
        session.values.put("text", unescape(event.group(3)));
        Matcher control = CONTROL.matcher(post);
        while (control.find()) {
            Matcher property = PROPERTY.matcher(control.group(2));
            boolean first = true;
            while (property.find()) {
                String value = unescape(property.group(2));
                session.values.put(control.group(1) + "." + property.group(1), value);
                if (first) {
                    session.values.put(control.group(1), value);
                    first = false;
                }
            }
        }
        return event.group(1) + ".xml";
    }

    private String render(Session session, String file) throws IOException {
        String text = new String(Files.readAllBytes(new File(screens, file).toPath()), StandardCharsets.UTF_8);
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value = m.group(1).equals("http") && httpServer != null
                    ? "http://127.0.0.1:" + httpServer.getAddress().getPort()
                    : session.values.getOrDefault(m.group(1), "");
            m.appendReplacement(sb, Matcher.quoteReplacement(escape(value)));
        }
        m.appendTail(sb);
        return sb.toString().trim();
    }

    private void send(OutputStream out, String document) throws IOException {
        out.write(document.getBytes(StandardCharsets.UTF_8));
        out.write(0);
        out.flush();
    }

    /** Reads one NUL-terminated document; null at the end of the stream. */
    private String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) > 0) {
            buffer.write(b);
        }
        if (b < 0) {
            return null;
        }
        String document = buffer.toString(StandardCharsets.UTF_8);
        received.add(document);
        String line = document.replace('\n', ' ');
        System.out.println("appserver <- " + (line.length() > 160 ? line.substring(0, 160) + "..." : line));
        return document;
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String value) {
        Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(value);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int code = Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16);
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        m.appendTail(sb);
        return sb.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: AppServer PORT SCREEN_FOLDER");
            System.exit(2);
        }
        AppServer server = new AppServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("appserver listening on 127.0.0.1:" + server.getPort() + ", screens from " + args[1]);
        if (args.length >= 4) {
            int httpPort = server.serveHttp(Integer.parseInt(args[2]), new File(args[3]));
            System.out.println("appserver serving " + args[3] + " on http://127.0.0.1:" + httpPort);
        }
        Thread.currentThread().join();
    }
}
