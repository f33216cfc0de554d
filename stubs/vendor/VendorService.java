/*
 * Stand-in for the vendor's web service (doit.asmx) and its download folder, which can't be had here.
 * A small com.sun.net.httpserver server on 127.0.0.1 that answers the methods the app posts to, from the
 * members, messages, club lines, latest version and build file in data.txt beside it. The app reaches it
 * with no change to its addresses: start() points the JVM's plain-HTTP proxy (http.proxyHost/Port) at it.
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import braterio.ir.brilclub.modules.SolarCalendar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VendorService implements HttpHandler {
    public static final int PASSWORD = 1, ESHTERAK = 9;

    public String version;
    /** account -> account, password, userNumber, titr, name, adr, tel, mobile, nogreh, eshterak, price */
    public final Map<String, String[]> members = new LinkedHashMap<>();
    /** sqlind, cuscode (0: every member), subject, body, attr, tarikh */
    public final List<String[]> messages = new ArrayList<>();
    public final List<String> lines = new ArrayList<>();
    public byte[] build;
    public final Set<String> pendingCalls = new HashSet<>();
    private HttpServer server;

    public static VendorService start() throws IOException {
        VendorService service = new VendorService();
        for (String line : Files.readAllLines(Paths.get("stubs/vendor/data.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] f = line.split("\\|", -1);
            String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "version": service.version = f[1]; break;
                case "member": service.members.put(f[1], rest); break;
                case "message": service.messages.add(rest); break;
                case "line": service.lines.add(f[1]); break;
                case "build": service.build = f[1].getBytes(StandardCharsets.UTF_8); break;
            }
        }
        service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.server.createContext("/", service);
        service.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.server.getAddress().getPort()));
        return service;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        if (path.startsWith("/download/") && path.endsWith(".apk")) {
            out = build == null ? new byte[0] : build;
            if (build == null) status = 404;
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String str = URLDecoder.decode(body.substring(body.indexOf("str=") + 4), "UTF-8");
            String value = answer(path.substring(path.lastIndexOf('/') + 1), str.split(";", -1));
            if (value == null) status = 404;
            out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
                    + value + "</string>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String method, String[] args) {
        switch (method) {
            case "andgetver":
                return version;
            case "andlogin": {
                String[] m = members.get(args[1]);
                if (m == null || !m[PASSWORD].equals(args[2]))
                    return "Message;,;;,;شماره حساب یا رمز عبور اشتباه است$لطفا دوباره سعی کنید";
                StringBuilder sb = new StringBuilder("LOGok");
                for (int i = 2; i < m.length; i++) sb.append(";,;").append(m[i]);
                for (String[] mes : messages) {
                    if (mes[1].equals("0") || mes[1].equals(args[1])) {
                        sb.append(";,;").append(String.join(";,;", mes[0], mes[2], mes[3], mes[4], mes[1], mes[5]));
                    }
                }
                return sb.toString();
            }
            case "andgetcall":
                return "LOGok;,;" + lines.size() + ";,;" + String.join(";,;", lines);
            case "getmisscall": {
                String[] m = members.get(args[1]);
                if (m == null || m[ESHTERAK].compareTo(SolarCalendar.GetSolarDate()) < 0) return "@1";
                return pendingCalls.add(args[1]) ? "=1" : "*1";
            }
            case "andmakebrilclub":
                return build == null ? "=0" : "=1";
        }
        return null;
    }
}
