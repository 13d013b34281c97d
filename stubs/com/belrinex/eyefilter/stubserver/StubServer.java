/*
 * Serves the app's config, popup images, latest versions and push registrations from a local HTTP
 * server on 127.0.0.1. start() records the data folder, clears the in-memory registration list and
 * binds one handler per path. The file handlers read config.json, the image file named by the last
 * path segment, and versions.properties on every request. Registration handlers add one line each
 * to the shared list under its lock, and the registrations path reads the list back in order.
 * Forms are parsed by readForm, and every reply goes through answer(), which sets the type and
 * length and closes the body.
 */
package com.belrinex.eyefilter.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the app's servers, which can't be had here: the config server
 * (config.example: the remote config and the popup image), the push-registration server
 * (push.example: token and topic registrations) and the version server (version.example). It
 * answers at the paths of the app's fixed addresses; the system property eyefilter.server
 * (e.g. http://127.0.0.1:8080) points the app at it.
 *
 * Data (a folder, by default this one, read at each request):
 *   config.json          the config answered to POST /api/cube-get-app-config.php
 *   popup.png, ...       files answered to GET /img/NAME (the config's popup image)
 *   versions.properties  package=latest version, answered to POST /api/get-app-version.php
 *                        (form field "package"; 404 for a package it doesn't list)
 * Registrations (POST, form fields as the app sends them) are kept in memory:
 *   /eyefilter/free/api/register_token.php      token, version
 *   /eyefilter/free/api/register_topic.php      topic, version
 *   /eyefilter/free/api/register_topic_all.php  topic, version
 * and listed, one a line ("token|topic|topic_all VALUE VERSION"), by GET /eyefilter/free/api/registrations.
 *
 * Run: java -cp target/classes com.belrinex.eyefilter.stubserver.StubServer PORT [DATA_DIR]
 */
public class StubServer {

    public static final String DATA_DIR = "stubs/com/belrinex/eyefilter/stubserver";

    private static HttpServer server;
    private static File dataDir;
    private static final List<String> registrations = new ArrayList<String>();

    public static void start(int port) throws IOException {
        start(port, new File(DATA_DIR));
    }

    public static synchronized void start(int port, File data) throws IOException {
        dataDir = data;
        synchronized (registrations) {
            registrations.clear();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/cube-get-app-config.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                readForm(exchange);
                answerFile(exchange, new File(dataDir, "config.json"), "application/json");
            }
        });
        server.createContext("/img/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String name = new File(exchange.getRequestURI().getPath()).getName();
                answerFile(exchange, new File(dataDir, name), "image/png");
            }
        });
        server.createContext("/api/get-app-version.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                Properties versions = new Properties();
                InputStream in = new FileInputStream(new File(dataDir, "versions.properties"));
                versions.load(in);
                in.close();
                String version = versions.getProperty(String.valueOf(form.get("package")));
                if (version == null) {
                    answer(exchange, 404, "unknown package", "text/plain");
                } else {
                    answer(exchange, 200, version, "text/plain");
                }
            }
        });
        server.createContext("/eyefilter/free/api/register_token.php", new Registration("token", "token"));
        server.createContext("/eyefilter/free/api/register_topic.php", new Registration("topic", "topic"));
        server.createContext("/eyefilter/free/api/register_topic_all.php", new Registration("topic_all", "topic"));
        server.createContext("/eyefilter/free/api/registrations", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                StringBuilder list = new StringBuilder();
                synchronized (registrations) {
                    for (String line : registrations) {
                        list.append(line).append('\n');
                    }
                }
                answer(exchange, 200, list.toString(), "text/plain");
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port, new File(args.length > 1 ? args[1] : DATA_DIR));
        System.out.println("StubServer on http://127.0.0.1:" + port + " (data " + dataDir.getPath()
                + "); run the app with -Deyefilter.server=http://127.0.0.1:" + port);
    }

    // Records a registration: its kind, the value of the form field named by valueField, and "version".
    static class Registration implements HttpHandler {
        private final String kind;
        private final String valueField;

        Registration(String kind, String valueField) {
            this.kind = kind;
            this.valueField = valueField;
        }

        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> form = readForm(exchange);
            synchronized (registrations) {
                registrations.add(kind + " " + form.get(valueField) + " " + form.get("version"));
            }
            answer(exchange, 200, "OK", "text/plain");
        }
    }

    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void answerFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            answer(exchange, 200, Files.readAllBytes(file.toPath()), type);
        } else {
            answer(exchange, 404, "not found".getBytes("UTF-8"), "text/plain");
        }
    }

    static void answer(HttpExchange exchange, int code, String text, String type) throws IOException {
        answer(exchange, code, text.getBytes("UTF-8"), type);
    }

    static void answer(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
