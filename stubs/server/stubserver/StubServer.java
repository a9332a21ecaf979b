// Stand-in for the app's web servers (the WordPress JSON API, the schedule list and the airport's
// flight boards and the partners' suggestion forms, under the *.example host names) and its mail
// server (mail.horarios.example).
// It listens on 127.0.0.1: HTTP on 80, HTTPS on 443 and SMTP (STARTTLS and AUTH required) on 25,
// and answers every host name alike. The JVMs of the app point the names here with
// -Djdk.net.hosts.file=stubs/hosts and trust target/stubs-tls.p12 (made by scripts/keystore.sh).
// Paths are relative to the project directory, or to the system property stubserver.basedir.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

public final class StubServer implements HttpHandler {
    /** Password of the key store target/stubs-tls.p12. */
    public static final String KEYSTORE_PASSWORD = "stubs-tls";

    private static boolean started;

    private final WordPress site;
    private final JSONObject flights;
    /** Each partner's form_link path (no trailing slash) and the partner's name. */
    private final Map<String, String> forms = new LinkedHashMap<>();
    private final File suggestionDir;

    private StubServer(File data, File suggestionDir) throws Exception {
        JSONObject firebase = read(new File(data, "firebase.json"));
        site = new WordPress(firebase, read(new File(data, "wordpress.json")));
        flights = read(new File(data, "vuelos.json"));
        JSONObject partners = firebase.getJSONObject("partner");
        for (Iterator<String> keys = partners.keys(); keys.hasNext(); ) {
            JSONObject partner = partners.getJSONObject(keys.next());
            forms.put(new URI(partner.getString("form_link")).getPath().replaceAll("/+$", ""),
                    partner.getString("title"));
        }
        this.suggestionDir = suggestionDir;
    }

    /** Starts the servers once. A port already bound (by another class loader or process) is taken
     *  to be this server, already running. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            File base = new File(System.getProperty("stubserver.basedir", "."));
            StubServer handler = new StubServer(new File(base, "stubs/data"), new File(base, "target/stubs-suggestions"));
            SSLContext tls = tls(new File(base, "target/stubs-tls.p12"));
            InetAddress local = InetAddress.getByName("127.0.0.1");
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            serve(HttpServer.create(), new InetSocketAddress(local, 80), handler, pool);
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            serve(https, new InetSocketAddress(local, 443), handler, pool);

            File mailDir = new File(base, "target/stubs-mail");
            mailDir.mkdirs();
            SMTPServer smtp = SMTPServer.port(25).bindAddress(local).hostName("mail.horarios.example")
                    .messageHandlerFactory(context -> new Mail(mailDir))
                    .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> {
                        // Any non-empty user name logs in with any password, whereas a real mail
                        // server checks the pair.
                        if (user == null || user.isEmpty()) {
                            throw new LoginFailedException();
                        }
                    }))
                    .requireTLS().requireAuth().startTlsSocketFactory(tls)
                    .build();
            try {
                smtp.start();
            } catch (RuntimeException e) {
                if (!(e.getCause() instanceof BindException)) {
                    throw e;
                }
                System.err.println("stubserver: port 25 in use, taken as already running");
            }
            started = true;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stubserver: listening on 127.0.0.1 ports 80, 443 and 25");
        Thread.currentThread().join();
    }

    private static void serve(HttpServer server, InetSocketAddress address, HttpHandler handler, ExecutorService pool)
            throws IOException {
        try {
            server.bind(address, 0);
        } catch (BindException e) {
            System.err.println("stubserver: port " + address.getPort() + " in use, taken as already running");
            return;
        }
        server.createContext("/", handler);
        server.setExecutor(pool);
        server.start();
    }

    private static SSLContext tls(File store) throws Exception {
        if (!store.isFile()) {
            throw new IllegalStateException(store + " is missing: run scripts/keystore.sh");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
            Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                q.putAll(params(new String(readAll(exchange.getRequestBody()), "UTF-8")));
            }
            Object body;
            if ((path.equals("/chronos") || path.equals("/api")) && q.containsKey("json")) {
                body = site.answer(q.get("json"), q);
            } else if (q.containsKey("json") && site.permalink(path, q.get("include")) != null) {
                body = site.permalink(path, q.get("include"));
            } else if (path.equals("/chronos/lista-horarios")) {
                body = site.scheduleList();
            } else if (path.equals("/aeris/consultar/WsLlegadas.php")) {
                body = flights.getJSONArray("llegadas");
            } else if (path.equals("/aeris/consultar/WsSalidas.php")) {
                body = flights.getJSONArray("salidas");
            } else if (forms.containsKey(path)) {
                suggestion(exchange, forms.get(path), q);
                return;
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "Not found: " + path);
                return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", body.toString());
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * A partner's suggestion form: GET shows it; a POST with every field filled is written to
     * target/stubs-suggestions/suggestion-*.txt, and one with an empty field is refused unwritten.
     */
    private void suggestion(HttpExchange exchange, String partner, Map<String, String> q) throws IOException {
        String[] fields = {"nombre", "correo", "sugerencia"};
        String form = "<form method=\"post\">"
                + "<p>Nombre <input name=\"nombre\"></p><p>Correo <input name=\"correo\" type=\"email\"></p>"
                + "<p>Sugerencia <textarea name=\"sugerencia\"></textarea></p>"
                + "<p><input type=\"submit\" value=\"Enviar\"></p></form>";
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Sugerencias</title></head><body>"
                + "<h1>Sugerencias para " + partner + "</h1>";
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html; charset=UTF-8", page + form + "</body></html>");
            return;
        }
        StringBuilder text = new StringBuilder("Socio: " + partner + "\n");
        for (String field : fields) {
            String value = q.getOrDefault(field, "").trim();
            if (value.isEmpty()) {
                send(exchange, 400, "text/html; charset=UTF-8",
                        page + "<p>Todos los campos son obligatorios: falta " + field + ".</p>" + form + "</body></html>");
                return;
            }
            text.append(field).append(": ").append(value).append('\n');
        }
        suggestionDir.mkdirs();
        Files.write(File.createTempFile("suggestion-", ".txt", suggestionDir).toPath(), text.toString().getBytes("UTF-8"));
        send(exchange, 200, "text/html; charset=UTF-8", page + "<p>Gracias, su sugerencia fue enviada.</p></body></html>");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) { // a stray '%': keep the text as sent
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** One accepted message, written to target/stubs-mail/mail-*.eml with its envelope on top. */
    private static final class Mail implements MessageHandler {
        private final File dir;
        private String from;
        private final List<String> to = new ArrayList<>();

        Mail(File dir) {
            this.dir = dir;
        }

        @Override
        public void from(String address) {
            from = address;
        }

        @Override
        public void recipient(String address) {
            to.add(address);
        }

        @Override
        public String data(InputStream data) throws IOException {
            dir.mkdirs();
            File part = File.createTempFile("mail-", ".part", dir);
            try (OutputStream out = new FileOutputStream(part)) {
                StringBuilder envelope = new StringBuilder("Return-Path: <" + from + ">\r\n");
                for (String address : to) {
                    envelope.append("Delivered-To: ").append(address).append("\r\n");
                }
                out.write(envelope.toString().getBytes("UTF-8"));
                out.write(readAll(data));
            }
            File eml = new File(dir, part.getName().replace(".part", ".eml"));
            if (!part.renameTo(eml)) {
                throw new IOException("could not write " + eml);
            }
            return null;
        }

        @Override
        public void done() {
        }
    }
}
