// Stand-in for the app's backend: the intranet web services (auth, configuration, directory, contents, comments, media, SOAP sign-in) over HTTPS, from the JSON data set in stubs/server/data.
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Routes on the end of the path, whatever the host or prefix. Data services need a user session
 * issued by auth/session (cookies AppSessionIdIM + APIGWSessionIdIM), else 401; sessions, nonces
 * and new comments live in memory only.
 */
public class BackendServer {

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String JSON = "application/json; charset=UTF-8";

    private final File dataDir;
    private final JsonArray users;
    private final JsonArray collaborateurs;
    private final JsonObject configuration;
    private final JsonArray articles;
    private final List<JsonObject> commentaires = new ArrayList<>();
    private int nextCommentId;

    // cookie de la première étape AuthApp -> nonce envoyé
    private final Map<String, String> nonces = new ConcurrentHashMap<>();
    // valeurs AppSessionIdIM émises (authentification de l'appli ou de l'utilisateur)
    private final Set<String> appSessions = ConcurrentHashMap.newKeySet();
    // APIGWSessionIdIM émis par auth/session -> {AppSessionIdIM, DICID}
    private final Map<String, String[]> userSessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        File dataDir = new File(args[0]);
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        char[] storepass = args[2].toCharArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, storepass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, storepass);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        BackendServer backend = new BackendServer(dataDir);
        VideoRoutes.dataDir = dataDir;

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("READY");
        System.out.flush();
    }

    BackendServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        users = read("users.json").getAsJsonArray();
        collaborateurs = read("collaborateurs.json").getAsJsonArray();
        configuration = read("configuration.json").getAsJsonObject();
        articles = read("articles.json").getAsJsonArray();
        for (JsonElement c : read("commentaires.json").getAsJsonArray()) {
            commentaires.add(c.getAsJsonObject());
            nextCommentId = Math.max(nextCommentId, c.getAsJsonObject().get("id").getAsInt() + 1);
        }
    }

    private JsonElement read(String name) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            route(ex, path, body);
            System.err.println(ex.getRequestMethod() + " " + path + " -> " + ex.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=UTF-8", "Erreur serveur".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // réponse déjà partie
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, byte[] body) throws Exception {
        File media = mediaFile(path);
        if (media != null) {
            send(ex, 200, mimeType(media.getName()), Files.readAllBytes(media.toPath()));
        } else if (path.endsWith("/auth/AuthApp")) {
            authApp(ex);
        } else if (path.endsWith("/auth/AuthAppInLogin")) {
            authAppInLogin(ex);
        } else if (path.endsWith("/auth/session")) {
            login(ex, body);
        } else if (path.endsWith("/authenticate")) {
            soapAuthenticate(ex, body);
        } else {
            String service = dataService(path);
            if (service == null) {
                if (!VideoRoutes.handle(ex, path, body)) {
                    sendText(ex, 404, "Introuvable");
                }
                return;
            }
            if (!hasUserSession(ex)) {
                sendText(ex, 401, "Session invalide");
                return;
            }
            JsonObject request = parseObject(body);
            if (request == null) {
                sendText(ex, 400, "JSON attendu");
                return;
            }
            JsonElement answer;
            try {
                answer = answer(service, request);
            } catch (NumberFormatException e) {
                sendText(ex, 400, "Argument invalide");
                return;
            }
            if (answer == null) {
                sendText(ex, 404, "Introuvable");
            } else {
                JsonObject wrapper = new JsonObject();
                wrapper.add("atgResponse", answer);
                sendJson(ex, 200, wrapper);
            }
        }
    }

    /** La réponse d'un service de données (placée dans "atgResponse"), ou null pour un 404. */
    private JsonElement answer(String service, JsonObject request) {
        switch (service) {
            case "configuration":
                String application = arg(request, "arg1");
                return application == null ? null : configuration.get(application);
            case "person/details":
                return findCollaborateur(arg(request, "arg1"));
            case "person":
                return searchPersons(arg(request, "arg1"));
            case "contenus":
                return contenus(arg(request, "arg1"));
            case "contenu/details":
                return contenuDetails(arg(request, "arg1"));
            case "comments":
                return comments(arg(request, "arg1"), arg(request, "arg2"), arg(request, "arg3"));
            default:
                return saveComment(arg(request, "arg1"), arg(request, "arg2"), arg(request, "arg3"), arg(request, "arg4"));
        }
    }

    private static String dataService(String path) {
        String[] services = {"configuration", "person/details", "person", "contenu/details", "contenus", "comments", "comment"};
        for (String service : services) {
            if (path.endsWith("/" + service)) {
                return service;
            }
        }
        return null;
    }

    /** …/media/<nom> d'un fichier présent dans data/media, sinon null. */
    private File mediaFile(String path) {
        int slash = path.lastIndexOf('/');
        if (slash < 0 || !path.substring(0, slash).endsWith("/media")) {
            return null;
        }
        String name = path.substring(slash + 1);
        File file = new File(new File(dataDir, "media"), name);
        return name.isEmpty() || name.startsWith(".") || !file.isFile() ? null : file;
    }

    private static String mimeType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------
    // Authentification
    // ------------------------------------------------------------------

    private void authApp(HttpExchange ex) throws IOException {
        String id = newToken();
        String nonce = newToken();
        nonces.put(id, nonce);
        ex.getResponseHeaders().add("Set-Cookie", "AppSessionIdInLoginIM=" + id + "; Path=/; Secure; HttpOnly");
        JsonObject answer = new JsonObject();
        answer.addProperty("nonce", nonce);
        sendJson(ex, 200, answer);
    }

    /** Accepte tout jeton (le magasin de clés de l'appli est un substitut) pour un nonce émis. */
    private void authAppInLogin(HttpExchange ex) throws IOException {
        String id = cookies(ex).get("AppSessionIdInLoginIM");
        JsonObject answer = new JsonObject();
        if (id != null && nonces.remove(id) != null) {
            String app = newToken();
            appSessions.add(app);
            setSessionCookies(ex, app, newToken());
            answer.addProperty("authentication", "OK");
        } else {
            answer.addProperty("authentication", "KO");
        }
        sendJson(ex, 200, answer);
    }

    /** arg1 DICID, arg2 mot de passe ; un échec répond 200 avec un corps qui n'est pas un objet JSON. */
    private void login(HttpExchange ex, byte[] body) throws IOException {
        if (!appSessions.contains(String.valueOf(cookies(ex).get("AppSessionIdIM")))) {
            sendText(ex, 401, "Application non authentifiée");
            return;
        }
        JsonObject request = parseObject(body);
        String dicid = request == null ? null : arg(request, "arg1");
        String password = request == null ? null : arg(request, "arg2");
        boolean known = false;
        for (JsonElement user : users) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("dicid").getAsString().equals(dicid) && u.get("password").getAsString().equals(password)) {
                known = true;
            }
        }
        if (!known) {
            sendText(ex, 200, "KO");
            return;
        }
        String app = newToken();
        String gw = newToken();
        appSessions.add(app);
        userSessions.put(gw, new String[]{app, dicid});
        setSessionCookies(ex, app, gw);
        JsonObject answer = new JsonObject();
        answer.addProperty("auth", "OK");
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        sendJson(ex, 200, answer);
    }

    /** Un seul en-tête Set-Cookie, que l'appli découpe sur ";". */
    private static void setSessionCookies(HttpExchange ex, String app, String gw) {
        // Under the HTTP cookie syntax, each Set-Cookie header sets one cookie and the pairs after
        // ";" are attributes. A standard cookie parser therefore keeps only AppSessionIdIM here,
        // and the client must split the header itself to get APIGWSessionIdIM.
        ex.getResponseHeaders().add("Set-Cookie", "AppSessionIdIM=" + app + ";APIGWSessionIdIM=" + gw);
    }

    private boolean hasUserSession(HttpExchange ex) {
        Map<String, String> cookies = cookies(ex);
        String gw = cookies.get("APIGWSessionIdIM");
        String[] session = gw == null ? null : userSessions.get(gw);
        return session != null && session[0].equals(cookies.get("AppSessionIdIM"));
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return map;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------
    // Annuaire
    // ------------------------------------------------------------------

    private JsonObject findCollaborateur(String dicid) {
        for (JsonElement c : collaborateurs) {
            if (c.getAsJsonObject().get("dicid").getAsString().equals(dicid)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Les collaborateurs dont "prénom nom" ou "nom prénom" contient le texte, sans casse ni accents. */
    private JsonArray searchPersons(String text) {
        JsonArray result = new JsonArray();
        String wanted = text == null ? "" : simplify(text.trim());
        if (wanted.isEmpty()) {
            return result;
        }
        for (JsonElement c : collaborateurs) {
            String first = c.getAsJsonObject().get("firstName").getAsString();
            String last = c.getAsJsonObject().get("lastName").getAsString();
            if (simplify(first + " " + last).contains(wanted) || simplify(last + " " + first).contains(wanted)) {
                result.add(c);
            }
        }
        return result;
    }

    private static String simplify(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ------------------------------------------------------------------
    // Contenus
    // ------------------------------------------------------------------

    private JsonObject findArticle(String id) {
        for (JsonElement a : articles) {
            if (a.getAsJsonObject().get("id").getAsString().equals(id)) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    /** Les articles du type, du plus récent au plus ancien, sans les champs du détail. */
    private JsonArray contenus(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : articles) {
            if (a.getAsJsonObject().get("type").getAsString().equals(type)) {
                JsonObject summary = a.getAsJsonObject().deepCopy();
                for (String detail : new String[]{"corps", "links", "vignettes", "mediaLies", "atinternet"}) {
                    summary.remove(detail);
                }
                list.add(summary);
            }
        }
        list.sort(Comparator.comparing((JsonObject a) -> a.get("dateDebutValidite").getAsString()).reversed());
        JsonArray result = new JsonArray();
        list.forEach(result::add);
        return result;
    }

    private JsonObject contenuDetails(String id) {
        JsonObject article = findArticle(id);
        if (article == null) {
            return null;
        }
        JsonObject details = article.deepCopy();
        details.add("ranking", ranking(details.get("id").getAsInt()));
        return details;
    }

    // ------------------------------------------------------------------
    // Commentaires
    // ------------------------------------------------------------------

    /** Page (1, 2…) de commentaires non vides, du plus récent au plus ancien. */
    private JsonObject comments(String idArticle, String limitArg, String pageArg) {
        if (findArticle(idArticle) == null) {
            return null;
        }
        int id = Integer.parseInt(idArticle);
        int limit = limitArg == null ? 10 : Math.max(1, Integer.parseInt(limitArg));
        int page = pageArg == null ? 1 : Math.max(1, Integer.parseInt(pageArg));
        List<JsonObject> list = new ArrayList<>();
        synchronized (commentaires) {
            for (JsonObject c : commentaires) {
                if (c.get("idArticle").getAsInt() == id && !c.get("commentaire").getAsString().isEmpty()) {
                    list.add(c);
                }
            }
        }
        list.sort(Comparator.comparing((JsonObject c) -> c.get("dateMaj").getAsString())
                .thenComparing(c -> c.get("id").getAsInt()).reversed());

        JsonArray items = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(list.size(), page * limit); i++) {
            JsonObject c = list.get(i);
            JsonObject comment = new JsonObject();
            comment.addProperty("id", c.get("id").getAsInt());
            comment.addProperty("idArticle", id);
            comment.addProperty("commentaire", c.get("commentaire").getAsString());
            comment.addProperty("dateMaj", c.get("dateMaj").getAsString());
            comment.add("user", commentUser(c.get("dicid").getAsString()));
            items.add(comment);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("remains", String.valueOf(Math.max(0, list.size() - page * limit)));
        pagination.addProperty("total", String.valueOf(list.size()));
        JsonObject result = new JsonObject();
        result.add("commentaires", items);
        result.add("pagination", pagination);
        return result;
    }

    private JsonObject commentUser(String dicid) {
        JsonObject user = new JsonObject();
        user.addProperty("dicid", dicid);
        JsonObject collaborateur = findCollaborateur(dicid);
        if (collaborateur != null) {
            for (String field : new String[]{"firstName", "lastName", "pictureUrl"}) {
                if (collaborateur.has(field)) {
                    user.add(field, collaborateur.get(field));
                }
            }
        }
        return user;
    }

    /** arg1 texte, arg2 article, arg3 DICID, arg4 note (0 = pas de note) ; répond la nouvelle note de l'article. */
    private JsonObject saveComment(String text, String idArticle, String dicid, String noteArg) {
        if (findArticle(idArticle) == null) {
            return null;
        }
        int id = Integer.parseInt(idArticle);
        int note = noteArg == null ? 0 : Math.max(0, Math.min(5, Integer.parseInt(noteArg)));
        String commentaire = text == null ? "" : text.trim();
        if (!commentaire.isEmpty() || note > 0) {
            synchronized (commentaires) {
                JsonObject c = new JsonObject();
                c.addProperty("id", nextCommentId++);
                c.addProperty("idArticle", id);
                c.addProperty("dicid", dicid);
                c.addProperty("commentaire", commentaire);
                c.addProperty("note", String.valueOf(note));
                c.addProperty("dateMaj", new SimpleDateFormat(DATE_FORMAT, Locale.FRANCE).format(new Date()));
                commentaires.add(c);
            }
        }
        JsonObject result = new JsonObject();
        result.add("ranking", ranking(id));
        return result;
    }

    /** Moyenne et nombre des notes (> 0) données à l'article. */
    private JsonObject ranking(int idArticle) {
        int total = 0;
        int sum = 0;
        synchronized (commentaires) {
            for (JsonObject c : commentaires) {
                int note = Integer.parseInt(c.get("note").getAsString());
                if (c.get("idArticle").getAsInt() == idArticle && note > 0) {
                    total++;
                    sum += note;
                }
            }
        }
        JsonObject ranking = new JsonObject();
        ranking.addProperty("avg", total == 0 ? "0" : String.format(Locale.ROOT, "%.1f", (double) sum / total));
        ranking.addProperty("total", String.valueOf(total));
        return ranking;
    }

    // ------------------------------------------------------------------
    // SOAP authenticate (SOAP 1.1)
    // ------------------------------------------------------------------

    /** Répond un numéro de session calculé depuis le login, ou une Fault si le login manque. */
    private void soapAuthenticate(HttpExchange ex, byte[] body) throws IOException {
        Element operation = null;
        String login = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            NodeList bodies = doc.getElementsByTagNameNS(SOAP_ENV, "Body");
            if (bodies.getLength() > 0) {
                for (Node n = bodies.item(0).getFirstChild(); n != null && operation == null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        operation = (Element) n;
                    }
                }
            }
            NodeList logins = doc.getElementsByTagNameNS("*", "login");
            if (logins.getLength() > 0) {
                login = logins.item(0).getTextContent().trim();
            }
        } catch (Exception e) {
            operation = null;
        }

        String content;
        int status;
        if (operation == null || login == null || login.isEmpty()) {
            status = 500;
            content = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                    + (operation == null ? "Enveloppe SOAP invalide" : "Login manquant")
                    + "</faultstring></soap:Fault>";
        } else {
            status = 200;
            int number = 100000 + Math.floorMod(login.hashCode(), 900000);
            String ns = operation.getNamespaceURI() == null ? "" : operation.getNamespaceURI();
            content = "<ns:" + operation.getLocalName() + "Response xmlns:ns=\"" + ns + "\"><return>" + number
                    + "</return></ns:" + operation.getLocalName() + "Response>";
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + content + "</soap:Body></soap:Envelope>";
        send(ex, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------
    // Outils
    // ------------------------------------------------------------------

    private static JsonObject parseObject(byte[] body) {
        try {
            JsonElement json = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String arg(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, JSON, new GsonBuilder().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
