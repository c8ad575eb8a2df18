package standins;

import com.velrevia.tools.HiSearchSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an IP camera on the LAN (a device). Each camera listens on its own TCP port on
 * 127.0.0.1 and gives "127.0.0.1:port" as its ip. On that port it serves POST
 * /web/cgi-bin/hi3510/param.cgi (Basic admin:admin, else 401), keeping the settings it was sent,
 * and holds any other connection open as a live stream until the camera stops or drops it. The
 * cameras running in this process answer HiSearchSDK's search datagram on 127.0.0.1 at the port of
 * the setting hisearch.port, each with "uid ip".
 */
public class Camera {

    private static final String PARAM_CGI = "/web/cgi-bin/hi3510/param.cgi";
    private static final String AUTH = "Basic "
            + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));

    private static final List<Camera> running = new CopyOnWriteArrayList<Camera>();
    private static DatagramSocket search;

    public final String uid;
    private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();
    private ServerSocket server;
    private int port;

    /** A camera, started. */
    public Camera(String uid) throws IOException {
        this.uid = uid;
        start();
    }

    public String ip() {
        return "127.0.0.1:" + port;
    }

    /** What param.cgi was last sent with valid credentials, by parameter name (such as -wf_ssid). */
    public Map<String, String> settings() {
        return settings;
    }

    /** Switches the camera on, on the port it had before if any. */
    public synchronized void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        port = server.getLocalPort();
        final ServerSocket accepting = server;
        daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket client = accepting.accept();
                        connections.add(client);
                        daemon(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        });
                    }
                } catch (IOException closed) {
                }
            }
        });
        synchronized (running) {
            if (running.isEmpty()) {
                listenForSearches();
            }
            running.add(this);
        }
    }

    /** Switches the camera off: it closes its port and its streams and no longer answers searches. */
    public synchronized void stop() {
        close(server);
        dropStreams();
        synchronized (running) {
            running.remove(this);
            if (running.isEmpty()) {
                search.close();
            }
        }
    }

    /** Closes the open connections, as when the camera's network drops. */
    public void dropStreams() {
        for (Socket connection : connections) {
            close(connection);
        }
        connections.clear();
    }

    private static void listenForSearches() throws IOException {
        final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger(HiSearchSDK.PORT_SETTING, HiSearchSDK.DEFAULT_PORT)));
        search = socket;
        daemon(new Runnable() {
            public void run() {
                byte[] buffer = new byte[512];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                        if (!request.equals(HiSearchSDK.REQUEST)) {
                            continue;
                        }
                        for (Camera camera : running) {
                            byte[] answer = (camera.uid + " " + camera.ip()).getBytes(StandardCharsets.UTF_8);
                            socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                        }
                    }
                } catch (IOException closed) {
                }
            }
        });
    }

    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(),
                    StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null || !requestLine.matches("[A-Z]+ \\S+ HTTP/1\\.\\d")) {
                // a stream: held open until either side closes it
                while (in.read() != -1) {
                }
                return;
            }
            String authorization = null;
            int length = 0;
            for (String header; (header = in.readLine()) != null && !header.isEmpty();) {
                int colon = header.indexOf(':');
                String name = header.substring(0, colon).trim();
                if (name.equalsIgnoreCase("Authorization")) {
                    authorization = header.substring(colon + 1).trim();
                } else if (name.equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(header.substring(colon + 1).trim());
                }
            }
            char[] body = new char[length];
            for (int read = 0, n; read < length && (n = in.read(body, read, length - read)) != -1;) {
                read += n;
            }
            String[] request = requestLine.split(" ");
            if (!request[0].equals("POST") || !request[1].equals(PARAM_CGI)) {
                respond(client, "404 Not Found");
            } else if (!AUTH.equals(authorization)) {
                respond(client, "401 Unauthorized");
            } else {
                for (String pair : new String(body).split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0) {
                        settings.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                                URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                    }
                }
                respond(client, "200 OK");
            }
        } catch (IOException e) {
        } finally {
            connections.remove(client);
            close(client);
        }
    }

    private static void respond(Socket client, String status) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "Camera");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
