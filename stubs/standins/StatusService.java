package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the camera status web service (a server), on 127.0.0.1. It answers the SOAP 1.1
 * call getstatusDID(deviceid) with true for the device ids it was told are online, else false; a
 * request it cannot read gets HTTP 400. Point the setting camstatus.url at url().
 */
public class StatusService {

    private final HttpServer server;
    private final Set<String> online = ConcurrentHashMap.newKeySet();

    /** Starts the service on the port given, or on a free one for 0. */
    public StatusService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/gjstatusapi/statusapi.asmx";
    }

    public void setOnline(String deviceId, boolean isOnline) {
        if (isOnline) {
            online.add(deviceId);
        } else {
            online.remove(deviceId);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String deviceId;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            deviceId = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))
                    .getElementsByTagNameNS("*", "deviceid").item(0).getTextContent();
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<getstatusDIDResponse xmlns=\"http://tempuri.org/\"><getstatusDIDResult>"
                + online.contains(deviceId) + "</getstatusDIDResult></getstatusDIDResponse>"
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
