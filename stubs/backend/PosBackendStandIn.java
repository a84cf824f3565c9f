/*
 * Stand-in for the POS back-end web service, which can't be had here. It serves, on localhost, only the
 * endpoints that the app's ApiClient and ShiftWebService call, under /api/v1, /api/v2 and /api/v3:
 * - sign-in (v1/authtokens) checks the user and password of the data file and hands out a token that every
 *   other endpoint checks in the Authorization-Token header; a user marked "PasswordExpired" in the data file
 *   is refused with the UserPasswordExpired exception code until the password is changed (PUT v1/users/password);
 * - what sync pulls (account, location, registers, users, roles, catalogue, taxes, discounts, settings) is read
 *   from one plain data file (stubs/backend/data.json, or the file given), keyed by path;
 * - what the app sends (transactions, tenders, shifts, registers, PINs, terms acceptance, batches ...) is kept
 *   by path and served back by a GET of the same path; a PUT to a served object (a register, its hardware)
 *   changes it; users are the users of the data file, with the terms version they accept;
 * - v3/register/{id}/key makes an RSA key pair for the register, keeps it and hands back its public half;
 * - the payment gateway (v3/gateway/..., all in gateway()) answers as the app's GatewayDto reads it: an approval
 *   under "Success", a decline as an error (HTTP 400, Message). A keyed card is decrypted with the register's
 *   private key as the app encrypted it (AES key and IV under RSA); a number failing the Luhn check is declined.
 *   Sales and auths are kept by GatewayIdentifier for capture, void and refund. Gift cards (seeded from the data
 *   file's v3/gateway/giftcard-balance/{n} entries) keep their balance across activate, reload, unload, balance,
 *   deactivate, replace and gift card tenders.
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
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PosBackendStandIn {

    private static final long TOKEN_LIFETIME_MS = 12 * 60 * 60 * 1000L;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> kept = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> changed = new ConcurrentHashMap<>();
    private final Map<String, KeyPair> registerKeys = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();   // user name (lower case) -> password changed to
    private final Map<String, GiftCard> giftCards = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> gatewayTransactions = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger(100000);

    /** A gift card as the gateway keeps it. */
    private static final class GiftCard {
        BigDecimal balance = BigDecimal.ZERO;
        boolean active;
    }

    /** An answer to a request: its HTTP status and body. */
    private static final class Answer {
        final int status;
        final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    public PosBackendStandIn(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String balancePath = "v3/gateway/giftcard-balance/";
        for (Map.Entry<String, JsonElement> served : data.getAsJsonObject("get").entrySet()) {
            if (served.getKey().startsWith(balancePath) && served.getValue().getAsJsonObject().has("Success")) {
                GiftCard card = new GiftCard();
                card.balance = served.getValue().getAsJsonObject().getAsJsonObject("Success").get("RemainingBalance").getAsBigDecimal();
                card.active = true;
                giftCards.put(served.getKey().substring(balancePath.length()), card);
            }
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
                    && password.equals(password(user)) && (accountId <= 0 || accountId == userAccount)) {
                if (isPasswordExpired(user)) {
                    reply(exchange, 401, gson.toJson(error("Your password has expired", 100005)));   // UserPasswordExpired
                    return;
                }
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

    /** The user's password: as changed through v1/users/password, else as the data file has it. */
    private String password(JsonObject user) {
        String changedTo = passwords.get(string(user, "Username").toLowerCase());
        return changedTo != null ? changedTo : string(user, "Password");
    }

    /** A user the data file marks "PasswordExpired" stays expired until the password is changed. */
    private boolean isPasswordExpired(JsonObject user) {
        return user.has("PasswordExpired") && user.get("PasswordExpired").getAsBoolean()
                && !passwords.containsKey(string(user, "Username").toLowerCase());
    }

    /**
     * PUT v1/users/password (no token): the user name, account, current password and new password; a new password
     * equal to the current one is refused with PasswordRepeated. Answers with the user, as UserResponseDto reads it.
     */
    private Answer changePassword(JsonObject request) {
        String username = string(request, "Username");
        String newPassword = string(request, "NewPassword");
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (username != null && username.equalsIgnoreCase(string(user, "Username"))
                    && password(user).equals(string(request, "Password"))) {
                if (newPassword == null || newPassword.isEmpty() || newPassword.equals(password(user))) {
                    return new Answer(400, error("The new password must differ from the current one", 100006));   // PasswordRepeated
                }
                passwords.put(username.toLowerCase(), newPassword);
                JsonObject answer = user.getAsJsonObject("Token").getAsJsonObject("User").deepCopy();
                answer.addProperty("Password", newPassword);   // PasswordFormat 0: as typed
                return new Answer(200, answer);
            }
        }
        return new Answer(401, error("Invalid user name or password", 100000));   // AuthenticationFailed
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
        if (path.startsWith("v3/gateway/")) {
            JsonElement sent = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
            if (!method.equals("GET")) {
                kept.computeIfAbsent(path, key -> new JsonArray()).add(sent);
            }
            Answer answer = gateway(path.substring("v3/gateway/".length()), sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject());
            reply(exchange, answer.status, gson.toJson(answer.body));
            return;
        }
        if (path.equals("v1/users/password") && method.equals("PUT")) {
            JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
            JsonObject record = sent.deepCopy();
            record.remove("Password");
            record.remove("NewPassword");
            kept.computeIfAbsent(path, key -> new JsonArray()).add(record);
            Answer answer = changePassword(sent);
            reply(exchange, answer.status, gson.toJson(answer.body));
            return;
        }
        if (method.equals("GET")) {
            if (changed.containsKey(path)) {
                reply(exchange, 200, gson.toJson(changed.get(path)));
            } else if (path.equals("v1/users")) {
                reply(exchange, 200, gson.toJson(users()));
            } else if (path.equals("v3/transaction")) {   // the uploaded transactions, as TransactionListDto reads them
                reply(exchange, 200, "{\"Data\":" + gson.toJson(kept.getOrDefault(path, new JsonArray())) + "}");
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
            user.addProperty("Password", password(element.getAsJsonObject()));   // PasswordFormat 0: as typed, for offline sign-in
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
            KeyPair pair = generator.generateKeyPair();
            registerKeys.put(registerId, pair);
            RSAPublicKey key = (RSAPublicKey) pair.getPublic();
            JsonObject publicKey = new JsonObject();
            publicKey.addProperty("Modulus", base64(key.getModulus()));
            publicKey.addProperty("Exponent", base64(key.getPublicExponent()));
            register.add("Key", publicKey);
        } catch (GeneralSecurityException ex) {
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

    /**
     * The payment gateway, in one place for every v3/gateway/{action}: sale and auth (keyed cards decrypted and
     * Luhn-checked, gift card tenders drawn from the card's balance), capture, void and refund of a kept
     * GatewayIdentifier, and the gift card actions. An approval stands under "Success", as GatewayDto reads it.
     */
    private synchronized Answer gateway(String action, JsonObject request) {
        switch (action) {
            case "sale":
            case "auth":
                return authorize(action, request);
            case "capture":
            case "void":
            case "refund":
                return followUp(action, request);
            default:
                if (action.startsWith("giftcard-balance/")) {
                    return giftCard("balance", action.substring("giftcard-balance/".length()), request);
                }
                if (action.startsWith("giftcard-")) {
                    return giftCard(action.substring("giftcard-".length()), string(request, "CardNumber"), request);
                }
                return declined(404, "No gateway action " + action);
        }
    }

    private Answer authorize(String action, JsonObject request) {
        boolean giftCardTender = request.has("PaymentTypeId") && request.get("PaymentTypeId").getAsInt() == 100004;
        String card = string(request, "CardNumber");
        if (request.has("KeyedCard") && request.get("KeyedCard").isJsonObject()) {
            card = decryptKeyedCard(request.getAsJsonObject("KeyedCard"));
            if (card == null) {
                return declined(400, "The card data could not be read");
            }
        }
        BigDecimal total = amount(request, "TotalAmount");
        BigDecimal approvedAmount = total;
        if (giftCardTender) {
            GiftCard giftCard = card == null ? null : giftCards.get(card);
            if (giftCard == null || !giftCard.active) {
                return declined(400, "The gift card is not active");
            }
            approvedAmount = total.min(giftCard.balance);
            if (approvedAmount.signum() <= 0) {
                return declined(400, "The gift card has no balance");
            }
            giftCard.balance = giftCard.balance.subtract(approvedAmount);
        } else if (card != null && !luhn(card)) {
            return declined(400, "The card number is not valid");
        }
        JsonObject success = approval(approvedAmount);
        String identifier = UUID.randomUUID().toString();
        success.addProperty("GatewayIdentifier", identifier);
        success.addProperty("GatewayGroupIdentifier", identifier);
        success.addProperty("GatewayCardToken", UUID.randomUUID().toString());
        if (card != null) {
            success.addProperty("CardNumber", giftCardTender ? card : card.substring(Math.max(0, card.length() - 4)));
            success.addProperty("RedactedInfo", card.replaceAll("(?<=.{6}).(?=.{4})", "*"));
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("Action", action);
        kept.add("Amount", gson.toJsonTree(approvedAmount));
        kept.add("Refundable", gson.toJsonTree(approvedAmount));
        kept.addProperty("GiftCard", giftCardTender ? card : null);
        gatewayTransactions.put(identifier, kept);
        return approved(success);
    }

    /** Capture, void or refund of a sale or auth this gateway approved; a gift card gets its amount back. */
    private Answer followUp(String action, JsonObject request) {
        String identifier = string(request, "GatewayIdentifier");
        JsonObject original = identifier == null ? null : gatewayTransactions.get(identifier);
        if (original == null) {
            return declined(400, "No such gateway transaction");
        }
        if (original.has("Voided")) {
            return declined(400, "The transaction is voided");
        }
        BigDecimal amount = original.get("Amount").getAsBigDecimal();
        GiftCard giftCard = original.get("GiftCard").isJsonNull() ? null : giftCards.get(original.get("GiftCard").getAsString());
        if (action.equals("capture")) {
            if (!original.get("Action").getAsString().equals("auth") || original.has("Captured")) {
                return declined(400, "Nothing to capture");
            }
            original.addProperty("Captured", true);
            if (request.has("TotalAmount")) {
                amount = amount(request, "TotalAmount");
            }
            original.add("Refundable", gson.toJsonTree(amount));
        } else if (action.equals("void")) {
            original.addProperty("Voided", true);
            if (giftCard != null) {
                giftCard.balance = giftCard.balance.add(original.get("Refundable").getAsBigDecimal());
            }
            amount = original.get("Refundable").getAsBigDecimal();
        } else {
            amount = request.has("TotalAmount") ? amount(request, "TotalAmount") : original.get("Refundable").getAsBigDecimal();
            BigDecimal refundable = original.get("Refundable").getAsBigDecimal();
            if (amount.compareTo(refundable) > 0) {
                return declined(400, "The refund exceeds what is left to refund");
            }
            original.add("Refundable", gson.toJsonTree(refundable.subtract(amount)));
            if (giftCard != null) {
                giftCard.balance = giftCard.balance.add(amount);
            }
        }
        JsonObject success = approval(amount);
        success.addProperty("GatewayIdentifier", action.equals("refund") ? UUID.randomUUID().toString() : identifier);
        success.addProperty("GatewayGroupIdentifier", identifier);
        return approved(success);
    }

    /**
     * The gift card actions (balance, activate, reload, unload, deactivate, replace) on the kept cards. A card
     * is known once activated; a deactivated or replaced card answers nothing but a decline.
     */
    private Answer giftCard(String action, String number, JsonObject request) {
        if (number == null || number.trim().isEmpty()) {
            return declined(400, "No gift card number");
        }
        GiftCard card = giftCards.get(number);
        BigDecimal amount = amount(request, "Amount");
        if (action.equals("activate")) {
            if (card != null && card.active) {
                return declined(400, "The gift card is already active");
            }
            card = new GiftCard();
            card.active = true;
            card.balance = amount;
            giftCards.put(number, card);
        } else if (card == null || !card.active) {
            return declined(400, "The gift card is not active");
        } else if (action.equals("reload")) {
            card.balance = card.balance.add(amount);
        } else if (action.equals("unload")) {
            if (amount.compareTo(card.balance) > 0) {
                return declined(400, "The gift card holds less than that");
            }
            card.balance = card.balance.subtract(amount);
        } else if (action.equals("deactivate")) {
            card.active = false;
        } else if (action.equals("replace")) {
            String newNumber = string(request, "NewCardNumber");
            GiftCard newCard = newNumber == null ? null : giftCards.get(newNumber);
            if (newNumber == null || newNumber.trim().isEmpty() || newNumber.equals(number) || (newCard != null && newCard.active)) {
                return declined(400, "The new gift card can't take the balance");
            }
            newCard = new GiftCard();
            newCard.active = true;
            newCard.balance = card.balance;
            giftCards.put(newNumber, newCard);
            card.active = false;
            card.balance = BigDecimal.ZERO;
            number = newNumber;
            card = newCard;
        } else if (!action.equals("balance")) {
            return declined(404, "No gift card action " + action);
        }
        JsonObject success = approval(action.equals("balance") ? card.balance : amount);
        success.addProperty("CardNumber", number);
        success.add("RemainingBalance", gson.toJsonTree(card.balance));
        success.addProperty("GatewayRequestId", sequence.incrementAndGet());
        return approved(success);
    }

    /** The fields every approval carries. */
    private JsonObject approval(BigDecimal approvedAmount) {
        JsonObject success = new JsonObject();
        success.addProperty("IsApproved", true);
        success.addProperty("ApprovalCode", String.format("%06d", sequence.incrementAndGet()));
        success.add("ApprovedAmount", gson.toJsonTree(approvedAmount));
        success.addProperty("ResponseText", "APPROVED");
        success.addProperty("GatewayAuthDateTime", format(new Date()));
        return success;
    }

    private static Answer approved(JsonObject success) {
        JsonObject body = new JsonObject();
        body.add("Success", success);
        return new Answer(200, body);
    }

    private Answer declined(int status, String message) {
        JsonObject body = JsonParser.parseString(error(message)).getAsJsonObject();
        body.addProperty("ExceptionTitle", "Declined");
        return new Answer(status, body);
    }

    private static BigDecimal amount(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? BigDecimal.ZERO : value.getAsBigDecimal();
    }

    /**
     * A keyed card's number as the app sends it (TenderAuth): AES/CBC under a fresh key and IV, which travel
     * encrypted with the register's RSA public key. Tried with each register's private key; null if none opens it.
     */
    private String decryptKeyedCard(JsonObject keyedCard) {
        String number = string(keyedCard, "CardNumber");
        String encryptedKey = string(keyedCard, "EncryptedKey");
        String encryptedIv = string(keyedCard, "EncryptedIV");
        if (number == null || encryptedKey == null || encryptedIv == null) {
            return null;
        }
        Base64.Decoder base64 = Base64.getDecoder();
        for (KeyPair pair : registerKeys.values()) {
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
                byte[] key = rsa.doFinal(base64.decode(encryptedKey));
                byte[] iv = rsa.doFinal(base64.decode(encryptedIv));
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                return new String(aes.doFinal(base64.decode(number)), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException ex) {
                // not this register's key
            }
        }
        return null;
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

    private JsonObject error(String message, int exceptionCode) {
        JsonObject error = JsonParser.parseString(error(message)).getAsJsonObject();
        error.addProperty("ExceptionCode", exceptionCode);
        return error;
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
