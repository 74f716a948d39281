// Stand-in for the maker's gateway server (not here): answers RequestGatewayWS calls over HTTP, one handler
// per wsCode, from the in-memory State seeded from gateway-data.txt. Run: java com.alnerix.ws.gateway.Gateway <port>
package com.alnerix.ws.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class Gateway {
    interface Handler {
        Answer handle(Call call);
    }

    public final State state;
    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private Gateway(int port, State state) throws IOException {
        this.state = state;
        LoginHandlers.register(this);
        EmoneyHandlers.register(this);
        AgentHandlers.register(this);
        NiceNumberHandlers.register(this);
        ConnectHandlers.register(this);
        RegisterHandlers.register(this);
        UpdateHandlers.register(this);
        ChangeSimHandlers.register(this);
        ScanSimHandlers.register(this);
        ReportHandlers.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.createContext("/files/", this::download);
        server.createContext("/v1/images:annotate", Ocr::annotate);
        server.start();
    }

    public static Gateway start(int port) throws IOException {
        return new Gateway(port, State.load());
    }

    public static void main(String[] args) throws IOException {
        Gateway gateway = start(Integer.parseInt(args[0]));
        System.out.println("Gateway stand-in on http://127.0.0.1:" + gateway.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers the handler of a wsCode that needs the token of a logged-in dealer. */
    void on(String wsCode, Handler handler) {
        handlers.put(wsCode, handler);
    }

    /** Registers the handler of a wsCode that is answered without a token. */
    void open(String wsCode, Handler handler) {
        handlers.put(wsCode, handler);
        open.add(wsCode);
    }

    /** Keeps a file that the stand-in serves for download; returns its URL. */
    synchronized String file(String name, byte[] content) {
        files.put(name, content);
        return "http://127.0.0.1:" + port() + "/files/" + name;
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] body;
        synchronized (this) {
            body = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement();
            answer = answer(new Call(state, request));
        } catch (Exception e) {
            answer = Answer.error("1", "invalid_request", "The request is invalid.");
        }
        byte[] body = answer.toXml().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Answer answer(Call call) {
        Handler handler = handlers.get(call.wsCode);
        if (handler == null) {
            Answer answer = Answer.error("1", "unknown_service", "This service is not available.");
            answer.errorCodeGW = "1";
            return answer;
        }
        if (!open.contains(call.wsCode) && call.dealer == null) {
            return Answer.error("2", "session_expired", "Your session has expired. Please log in again.");
        }
        return handler.handle(call);
    }
}
