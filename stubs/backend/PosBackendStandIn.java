/*
 * Stand-in for the POS back-end web service, which can't be had here. It serves, on localhost, only the
 * endpoints that the app's ApiClient and ShiftWebService call, under /api/v1, /api/v2 and /api/v3:
 * - sign-in (v1/authtokens) checks the user and password of the data file and hands out a token that every
 *   other endpoint checks in the Authorization-Token header;
 * - what sync pulls (account, location, registers, users, roles, catalogue, taxes, discounts, settings) is read
 *   from one plain data file (stubs/backend/data.json, or the file given), keyed by path;
 * - what the app sends (transactions, tenders, shifts, registers, PINs, terms acceptance, batches ...) is kept
 *   by path and served back by a GET of the same path; a PUT to a served object (a register, its hardware)
 *   changes it; users are the users of the data file, with the terms version they accept;
 * - v3/register/{id}/key makes an RSA key pair for the register and hands back its public half;
 * - the payment gateway (v3/gateway/...) approves what it is given: the approved amount is the total sent, and
 *   a card number that fails the Luhn check is declined.
 * Start: mvn -q -B compile exec:java -Dexec.mainClass=backend.PosBackendStandIn -Dexec.args="8080"
 * then point the app's custom server at http://localhost:8080/api/
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PosBackendStandIn {

    private static final long TOKEN_LIFETIME_MS = 12 * 60 * 60 * 1000L;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> kept = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> changed = new ConcurrentHashMap<>();

    public PosBackendStandIn(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/backend/data.json");
        PosBackendStandIn standIn = new PosBackendStandIn(port, dataFile);
        standIn.start();
        System.out.println("POS back-end stand-in on " + standIn.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app's custom-server setting takes, ending in "/" as ApiClient.Server.getUrl needs. */
    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/api/";
    }

    /** What the app has sent to a path (without query), in order. */
    public JsonArray getKept(String path) {
        JsonArray records = kept.get(path);
        return records == null ? new JsonArray() : records;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+$", "");
            String method = exchange.getRequestMethod();
            String body = readBody(exchange.getRequestBody());
            if (!"6".equals(exchange.getRequestHeaders().getFirst("Api-Version"))) {
                reply(exchange, 400, error("Api-Version 6 expected"));
            } else if (path.equals("v1/alive")) {
                reply(exchange, 200, gson.toJson(now()));
            } else if (path.startsWith("v1/authtokens") && method.equals("POST")) {
                signIn(exchange, body);
            } else if (isOpen(path)) {
                answer(exchange, method, path, body, null);
            } else {
                JsonObject session = session(exchange.getRequestHeaders().getFirst("Authorization-Token"));
                if (session == null) {
                    JsonObject refused = JsonParser.parseString(error("Authorization-Token missing, unknown or expired")).getAsJsonObject();
                    refused.addProperty("ExceptionCode", 100001);   // AuthenticationTokenFailed
                    reply(exchange, 401, gson.toJson(refused));
                    return;
                }
                exchange.getResponseHeaders().set("Authorization-Token-Expires", string(session, "ExpirationDateTime"));
                if (path.startsWith("v1/authtokens/") && method.equals("PUT")) {
                    updateSession(session, JsonParser.parseString(body.trim().isEmpty() ? "{}" : body).getAsJsonObject());
                    reply(exchange, 200, gson.toJson(session));
                } else {
                    answer(exchange, method, path, body, session);
                }
            }
        } catch (RuntimeException ex) {
            reply(exchange, 500, error(ex.toString()));
        }
    }

    /** Endpoints the app calls before it has a token. */
    private boolean isOpen(String path) {
        return path.equals("v1/users/resetpassword") || path.equals("v1/users/password") || path.startsWith("v1/version");
    }

    private void signIn(HttpExchange exchange, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String username = string(request, "Username");
        String password = string(request, "Password");
        int accountId = request.has("AccountId") ? request.get("AccountId").getAsInt() : 0;
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            int userAccount = user.getAsJsonObject("Token").getAsJsonObject("AccountLocation").get("AccountId").getAsInt();
            if (username != null && username.equalsIgnoreCase(string(user, "Username")) && password != null
                    && password.equals(string(user, "Password")) && (accountId <= 0 || accountId == userAccount)) {
                String token = UUID.randomUUID().toString();
                JsonObject session = user.getAsJsonObject("Token").deepCopy();
                session.addProperty("Id", token);
                session.addProperty("ExpirationDateTime", format(new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS)));
                session.addProperty("DeviceIdentifier", string(request, "DeviceIdentifier"));
                session.addProperty("DeviceDescription", string(request, "DeviceDescription"));
                tokens.put(token, session);
                exchange.getResponseHeaders().set("Authorization-Token-Expires", string(session, "ExpirationDateTime"));
                reply(exchange, 201, gson.toJson(session));
                return;
            }
        }
        reply(exchange, 401, error("Invalid user name or password"));
    }

    /** A token refreshed for the location and register chosen at first-run setup. */
    private static void updateSession(JsonObject session, JsonObject request) {
        if (request.has("AccountLocationId") && request.get("AccountLocationId").getAsInt() > 0) {
            session.add("AccountLocationId", request.get("AccountLocationId"));
        }
    }

    private JsonObject session(String token) {
        return token == null ? null : tokens.get(token);
    }

    private void answer(HttpExchange exchange, String method, String path, String body, JsonObject session) throws IOException {
        JsonObject served = data.getAsJsonObject("get");
        if (method.equals("GET")) {
            if (changed.containsKey(path)) {
                reply(exchange, 200, gson.toJson(changed.get(path)));
            } else if (path.equals("v1/users")) {
                reply(exchange, 200, gson.toJson(users()));
            } else if (served.has(path)) {
                reply(exchange, 200, gson.toJson(served.get(path)));
            } else if (kept.containsKey(path)) {
                JsonArray records = kept.get(path);
                reply(exchange, 200, gson.toJson(records.get(records.size() - 1)));
            } else {
                reply(exchange, 404, error("Nothing at " + path));
            }
            return;
        }
        JsonElement sent = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        kept.computeIfAbsent(path, key -> new JsonArray()).add(sent);
        JsonElement current = changed.containsKey(path) ? changed.get(path) : served.get(path);
        if (path.matches("v3/register/\\d+/key") && method.equals("POST")) {
            reply(exchange, 200, gson.toJson(registerKey(path.split("/")[2])));
        } else if (method.equals("PUT") && current != null && current.isJsonObject() && sent.isJsonObject()) {
            JsonObject merged = current.getAsJsonObject().deepCopy();
            sent.getAsJsonObject().entrySet().forEach(field -> merged.add(field.getKey(), field.getValue()));
            changed.put(path, merged);
            reply(exchange, 200, gson.toJson(merged));
        } else if (path.startsWith("v3/gateway/") && sent.isJsonObject()) {
            reply(exchange, 200, gson.toJson(gateway(sent.getAsJsonObject())));
        } else if (path.equals("v3/transactiongroup/upload") && sent.isJsonObject()) {
            reply(exchange, 200, gson.toJson(upload(sent.getAsJsonObject())));
        } else if (sent.isJsonObject() && sent.getAsJsonObject().size() > 0) {
            reply(exchange, 200, gson.toJson(sent));
        } else {
            reply(exchange, 200, "{\"Success\":true}");
        }
    }

    /** The users of the data file, each with the terms version it last accepted (v1/users/termsofservice). */
    private JsonArray users() {
        JsonArray users = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject().getAsJsonObject("Token").getAsJsonObject("User").deepCopy();
            user.add("Password", element.getAsJsonObject().get("Password"));   // PasswordFormat 0: as typed, for offline sign-in
            for (JsonElement accepted : getKept("v1/users/termsofservice")) {
                if (accepted.getAsJsonObject().get("UserId").getAsInt() == user.get("Id").getAsInt()) {
                    user.add("AcceptedTosVersion", accepted.getAsJsonObject().get("TermsOfServiceId"));
                }
            }
            users.add(user);
        }
        return users;
    }

    /** Makes the register's RSA key pair and answers with the register and the public key (Base64 modulus and exponent). */
    private JsonObject registerKey(String registerId) {
        JsonElement known = data.getAsJsonObject("get").get("v1/registers/" + registerId);
        JsonObject register = known != null ? known.getAsJsonObject().deepCopy() : new JsonObject();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            RSAPublicKey key = (RSAPublicKey) generator.generateKeyPair().getPublic();
            JsonObject publicKey = new JsonObject();
            publicKey.addProperty("Modulus", base64(key.getModulus()));
            publicKey.addProperty("Exponent", base64(key.getPublicExponent()));
            register.add("Key", publicKey);
        } catch (java.security.GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
        return register;
    }

    private static String base64(BigInteger value) {
        byte[] bytes = value.toByteArray();
        int skip = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
        return Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(bytes, skip, bytes.length));
    }

    /**
     * Keeps each transaction of an uploaded group, served back by v3/transaction/{number}/getbynumber and
     * /{id}/getbyid, and answers with the group whose transactions all stand under Successes.
     */
    private JsonObject upload(JsonObject group) {
        JsonObject response = group.deepCopy();
        JsonArray successes = new JsonArray();
        JsonArray transactions = group.has("Transactions") && group.get("Transactions").isJsonArray()
                ? group.getAsJsonArray("Transactions") : new JsonArray();
        for (JsonElement element : transactions) {
            JsonObject transaction = element.getAsJsonObject().deepCopy();
            long id = kept.getOrDefault("v3/transaction", new JsonArray()).size() + 1L;
            transaction.addProperty("TransactionId", id);
            kept.computeIfAbsent("v3/transaction", key -> new JsonArray()).add(transaction);
            kept.computeIfAbsent("v3/transaction/" + string(transaction, "TransactionNumber") + "/getbynumber", key -> new JsonArray()).add(transaction);
            kept.computeIfAbsent("v3/transaction/" + id + "/getbyid", key -> new JsonArray()).add(transaction);
            successes.add(transaction);
        }
        response.add("Successes", successes);
        return response;
    }

    /** Approves the amount it is given, unless the card number (when one is sent) fails the Luhn check. */
    private JsonObject gateway(JsonObject request) {
        JsonObject response = request.deepCopy();
        String card = string(request, "CardNumber");
        boolean approved = card == null || luhn(card);
        JsonElement total = request.has("TotalAmount") ? request.get("TotalAmount") : request.get("Amount");
        response.addProperty("IsApproved", approved);
        response.add("ApprovedAmount", approved && total != null ? total : gson.toJsonTree(0));
        response.addProperty("ApprovalCode", approved ? String.format("%06d", Math.abs(request.hashCode()) % 1000000) : null);
        response.addProperty("ResponseText", approved ? "APPROVED" : "DECLINED");
        response.addProperty("GatewayIdentifier", UUID.randomUUID().toString());
        response.addProperty("GatewayAuthDateTime", format(new Date()));
        if (card != null) {
            response.addProperty("CardNumber", card.length() > 4 ? card.substring(card.length() - 4) : card);
        }
        response.add("Success", approved ? response.deepCopy() : null);
        return response;
    }

    static boolean luhn(String number) {
        int total = 0;
        boolean second = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = Character.digit(number.charAt(i), 10);
            if (digit < 0) {
                return false;
            }
            if (second) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            total += digit;
            second = !second;
        }
        return number.length() > 0 && total % 10 == 0;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Message", message);
        return gson.toJson(error);
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
