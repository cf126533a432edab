// Stand-in for the app's own REST server: every route of app.network.ApiService, served on
// 127.0.0.1 by the JDK's com.sun.net.httpserver, with its state in memory and its questions read
// from questions.json beside this file. Not part of the app; the README lists it under its stand-ins.
package restserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvivia.findmylove.DataTypes.AnswerData;
import com.welvivia.findmylove.DataTypes.QuestionData;
import com.welvivia.findmylove.DataTypes.UserDataSERVER;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Start with {@link #start()}, then point the app at it with
 * {@code new app.network.ApiClient("http://127.0.0.1:" + server.port() + "/")}.
 */
public final class ApiServer {

    /** Relative to the project root, the working directory of the tests. */
    private static final String QUESTIONS_FILE = "stubs/restserver/questions.json";
    private static final String QUESTIONS_RESOURCE = "/restserver/questions.json";

    /** The server's way to refuse with a message the app shows as a toast. */
    private static final int REFUSED = 250;

    private static final String MSG_OTHER_DEVICE =
            "Your account is in use on another device. Verify your number again to use it here.";
    private static final String MSG_QUESTIONNAIRE_LIMIT =
            "You can update the Questionnaire only once in 24 hours. Please try again later.";
    private static final String MSG_CRUSH_LIMIT =
            "You can edit your Secret Crush details only once in 24 hours. Please try again later.";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final List<QuestionData> questions;

    // state, guarded by this
    private final Map<String, UserDataSERVER> users = new HashMap<>();
    private final Map<String, LinkedHashMap<Integer, Integer>> answers = new HashMap<>();
    private final List<String[]> adminNotifications = new ArrayList<>();
    private long editIntervalMillis = 24L * 60L * 60L * 1000L;

    private ApiServer(HttpServer server, List<QuestionData> questions) {
        this.server = server;
        this.questions = questions;
    }

    /**
     * Binds 127.0.0.1 on a free port and starts serving.
     */
    public static ApiServer start() throws IOException {
        List<QuestionData> questions = loadQuestions();
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final ApiServer apiServer = new ApiServer(httpServer, questions);
        httpServer.createContext("/", apiServer::handle);
        httpServer.start();
        return apiServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Seeds a user record as stored (verified, uniqueDeviceId, crush fields, times ...). */
    public synchronized void putUser(UserDataSERVER user) {
        users.put(user.userId, copy(user));
    }

    /** The stored user record of the id (crush fields included), or null. */
    public synchronized UserDataSERVER user(String id) {
        UserDataSERVER user = users.get(id);
        return user == null ? null : copy(user);
    }

    /** The stored answers of the id, in the order stored. */
    public synchronized List<AnswerData> answers(String id) {
        List<AnswerData> list = new ArrayList<>();
        Map<Integer, Integer> stored = answers.get(id);
        if (stored != null) {
            for (Map.Entry<Integer, Integer> entry : stored.entrySet()) {
                AnswerData answer = new AnswerData();
                answer.questionId = entry.getKey();
                answer.optionNo = entry.getValue();
                list.add(answer);
            }
        }
        return list;
    }

    /** Every GET /notifyAdminOfSomething received, as {title, message}. */
    public synchronized List<String[]> adminNotifications() {
        List<String[]> list = new ArrayList<>();
        for (String[] notification : adminNotifications) list.add(notification.clone());
        return list;
    }

    /** How long after an edit the answers and the crush can be edited again (24 h). */
    public synchronized void setEditInterval(long millis) {
        editIntervalMillis = millis;
    }

    // ---------------------------------------------------------------------------------------------

    private static final class QuestionsFile {
        List<QuestionData> questions;
    }

    private static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private static List<QuestionData> loadQuestions() throws IOException {
        Path path = Paths.get(QUESTIONS_FILE);
        Reader reader;
        if (Files.isRegularFile(path)) {
            reader = Files.newBufferedReader(path, StandardCharsets.UTF_8);
        } else {
            InputStream in = ApiServer.class.getResourceAsStream(QUESTIONS_RESOURCE);
            if (in == null) {
                throw new IOException("questions not found: " + path.toAbsolutePath()
                        + " nor classpath " + QUESTIONS_RESOURCE);
            }
            reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        }
        try (Reader r = reader) {
            QuestionsFile file = GSON.fromJson(r, QuestionsFile.class);
            return Collections.unmodifiableList(new ArrayList<>(file.questions));
        }
    }

    private static UserDataSERVER copy(UserDataSERVER user) {
        return GSON.fromJson(GSON.toJson(user), UserDataSERVER.class);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (JsonParseException e) {
            reply = message(400, "bad JSON body: " + e.getMessage());
        } catch (Exception e) {
            reply = message(500, e.toString());
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        List<String> path = segments(exchange.getRequestURI().getRawPath());
        int n = path.size();
        String first = n > 0 ? path.get(0) : "";

        if (first.equals("users")) {
            if (n == 1 && method.equals("POST")) return createUser(exchange);
            if (n == 3 && path.get(1).equals("crush")) {
                if (method.equals("PUT")) return updateCrush(exchange, path.get(2));
                if (method.equals("DELETE")) return deleteCrush(exchange, path.get(2));
                return notAllowed();
            }
            if (n == 2) {
                if (method.equals("PUT")) return updateUser(exchange, path.get(1));
                if (method.equals("DELETE")) return deleteUser(exchange, path.get(1));
                return notAllowed();
            }
        } else if (first.equals("status") && n == 2) {
            if (method.equals("GET")) return status(exchange, path.get(1));
            return notAllowed();
        } else if (first.equals("questions") && n == 2) {
            if (method.equals("GET")) return pendingQuestions(exchange, path.get(1));
            return notAllowed();
        } else if (first.equals("answers") && n == 2) {
            if (method.equals("PUT")) return updateAnswers(exchange, path.get(1));
            if (method.equals("DELETE")) return deleteAnswers(exchange, path.get(1));
            return notAllowed();
        } else if (first.equals("notifyAdminOfSomething") && n == 1) {
            if (method.equals("GET")) return notifyAdmin(exchange);
            return notAllowed();
        }
        return message(404, "no such route: " + method + " " + exchange.getRequestURI().getRawPath());
    }

    // --- routes ----------------------------------------------------------------------------------

    /** POST /users: registers the user, or registers it again; the sending device becomes its device. */
    private synchronized Reply createUser(HttpExchange exchange) throws IOException {
        UserDataSERVER body = GSON.fromJson(readBody(exchange), UserDataSERVER.class);
        String id = body != null && body.userId != null ? body.userId : header(exchange, "userId");
        if (id == null) return message(400, "no userId");
        UserDataSERVER user = userRecord(id);
        merge(user, body);
        String device = header(exchange, "uniqueDeviceId");
        if (device == null && body != null) device = body.uniqueDeviceId;
        user.uniqueDeviceId = device;
        return ok(GSON.toJson(user));
    }

    /** PUT /users/{id}: stores the fields sent; a new user's device becomes its device. */
    private synchronized Reply updateUser(HttpExchange exchange, String id) throws IOException {
        Reply refused = checkDevice(exchange);
        if (refused != null) return refused;
        UserDataSERVER body = GSON.fromJson(readBody(exchange), UserDataSERVER.class);
        UserDataSERVER user = userRecord(id);
        merge(user, body);
        if (user.uniqueDeviceId == null) user.uniqueDeviceId = header(exchange, "uniqueDeviceId");
        return ok(GSON.toJson(user));
    }

    /** DELETE /users/{id}: removes the user with its answers and crush. */
    private synchronized Reply deleteUser(HttpExchange exchange, String id) {
        Reply refused = checkDevice(exchange);
        if (refused != null) return refused;
        users.remove(id);
        answers.remove(id);
        return ok("{}");
    }

    /** GET /status/{userid}: counts, crush, verification and edit times, read by app.callbacks.JsonResponseCallback. */
    private synchronized Reply status(HttpExchange exchange, String id) {
        Reply refused = checkDevice(exchange);
        if (refused != null) return refused;
        UserDataSERVER user = users.get(id);
        Map<Integer, Integer> stored = answers.get(id);
        int answered = 0;
        for (QuestionData question : questions) {
            if (stored != null && stored.containsKey(question.id)) answered++;
        }
        JsonObject json = new JsonObject();
        json.addProperty("unanswered", questions.size() - answered);
        json.addProperty("answered", answered);
        json.addProperty("questions", questions.size());
        json.addProperty("facebookIdCrush", user == null ? null : user.facebookIdCrush);
        json.addProperty("verified", user == null || user.verified == null ? 0 : user.verified);
        json.addProperty("crushName", user == null ? null : user.crushName);
        json.addProperty("minMatchPercent",
                user == null || user.minMatchPercent == null ? 0 : user.minMatchPercent);
        json.addProperty("lastAnswerUpdate",
                user == null || user.lastEditTimeQuestionnaire == null ? 0L : user.lastEditTimeQuestionnaire);
        json.addProperty("lastCrushUpdate",
                user == null || user.lastEditTimeSecretCrush == null ? 0L : user.lastEditTimeSecretCrush);
        return ok(GSON.toJson(json));
    }

    /**
     * GET /questions/{userid}: every question with the option the user chose (-1 for none); with
     * header isQuestionPending true, only the questions the user has not answered.
     */
    private synchronized Reply pendingQuestions(HttpExchange exchange, String id) {
        Reply refused = checkDevice(exchange);
        if (refused != null) return refused;
        boolean pendingOnly = Boolean.parseBoolean(header(exchange, "isQuestionPending"));
        Map<Integer, Integer> stored = answers.get(id);
        boolean unAnswered = false;
        JsonArray list = new JsonArray();
        for (QuestionData question : questions) {
            Integer optionNo = stored == null ? null : stored.get(question.id);
            if (optionNo == null) unAnswered = true;
            if (pendingOnly && optionNo != null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", question.id);
            item.addProperty("question", question.question);
            JsonArray options = new JsonArray();
            for (String option : question.options) options.add(option);
            item.add("options", options);
            item.addProperty("optionNo", optionNo == null ? -1 : optionNo);
            list.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("unAnswered", unAnswered);
        json.addProperty("isFresh", stored == null || stored.isEmpty());
        json.add("questions", list);
        return ok(GSON.toJson(json));
    }

    /**
     * PUT /answers/{userid}: stores each answer under its question id; refused within the edit
     * interval of the last stored answers.
     */
    private synchronized Reply updateAnswers(HttpExchange exchange, String id) throws IOException {
        Reply refused = checkDevice(exchange);
        if (refused != null) return refused;
        List<AnswerData> body = GSON.fromJson(readBody(exchange),
                new TypeToken<List<AnswerData>>() {}.getType());
        LinkedHashMap<Integer, Integer> stored = answers.get(id);
        UserDataSERVER user = userRecord(id);
        long now = System.currentTimeMillis();
        if (stored != null && !stored.isEmpty() && user.lastEditTimeQuestionnaire != null
                && now - user.lastEditTimeQuestionnaire < editIntervalMillis) {
            return message(REFUSED, MSG_QUESTIONNAIRE_LIMIT);
        }
        if (stored == null) {
            stored = new LinkedHashMap<>();
            answers.put(id, stored);
        }
        if (body != null) {
            for (AnswerData answer : body) stored.put(answer.questionId, answer.optionNo);
        }
        user.lastEditTimeQuestionnaire = now;
        JsonObject json = new JsonObject();
        json.add("answers", GSON.toJsonTree(answers(id)));
        return ok(GSON.toJson(json));
    }

    /** DELETE /answers/{userid}: removes the user's answers. */
    private synchronized Reply deleteAnswers(HttpExchange exchange, String id) {
        Reply refused = checkDevice(exchange);
        if (refused != null) return refused;
        answers.remove(id);
        UserDataSERVER user = users.get(id);
        if (user != null) user.lastEditTimeQuestionnaire = null;
        return ok("{}");
    }

    /**
     * PUT /users/crush/{id}, body {crushName, facebookIdSelf, facebookIdCrush}: stores the crush;
     * the edit time is stamped when the crush's number changes. Refused while a stored crush is
     * younger than the edit interval.
     */
    private synchronized Reply updateCrush(HttpExchange exchange, String id) throws IOException {
        Reply refused = checkDevice(exchange);
        if (refused != null) return refused;
        JsonElement parsed = JsonParser.parseString(readBody(exchange));
        if (!parsed.isJsonObject()) return message(400, "body is not a JSON object");
        JsonObject body = parsed.getAsJsonObject();
        UserDataSERVER user = userRecord(id);
        long now = System.currentTimeMillis();
        if (user.facebookIdCrush != null && user.lastEditTimeSecretCrush != null
                && now - user.lastEditTimeSecretCrush < editIntervalMillis) {
            return message(REFUSED, MSG_CRUSH_LIMIT);
        }
        String crushFbId = string(body, "facebookIdCrush");
        if (crushFbId == null || !crushFbId.equals(user.facebookIdCrush)) {
            user.lastEditTimeSecretCrush = now;
        }
        user.crushName = string(body, "crushName");
        user.facebookIdSelf = string(body, "facebookIdSelf");
        user.facebookIdCrush = crushFbId;
        return ok(GSON.toJson(crush(user)));
    }

    /** DELETE /users/crush/{id}: removes the stored crush. */
    private synchronized Reply deleteCrush(HttpExchange exchange, String id) {
        Reply refused = checkDevice(exchange);
        if (refused != null) return refused;
        UserDataSERVER user = users.get(id);
        if (user != null) {
            user.crushName = null;
            user.facebookIdCrush = null;
            user.lastEditTimeSecretCrush = null;
        }
        return ok("{}");
    }

    /** GET /notifyAdminOfSomething, headers title and message: kept for the admin. */
    private synchronized Reply notifyAdmin(HttpExchange exchange) {
        adminNotifications.add(new String[]{header(exchange, "title"), header(exchange, "message")});
        return ok("{}");
    }

    // --- helpers ---------------------------------------------------------------------------------

    /**
     * Refuses the request when the header user is registered with another device than the
     * header uniqueDeviceId.
     */
    private Reply checkDevice(HttpExchange exchange) {
        String userId = header(exchange, "userId");
        UserDataSERVER user = userId == null ? null : users.get(userId);
        if (user != null && user.uniqueDeviceId != null
                && !user.uniqueDeviceId.equals(header(exchange, "uniqueDeviceId"))) {
            return message(REFUSED, MSG_OTHER_DEVICE);
        }
        return null;
    }

    private UserDataSERVER userRecord(String id) {
        UserDataSERVER user = users.get(id);
        if (user == null) {
            user = new UserDataSERVER();
            user.userId = id;
            users.put(id, user);
        }
        return user;
    }

    /** Copies the fields the client sent; the id, the device and the verification stay the server's. */
    private static void merge(UserDataSERVER user, UserDataSERVER body) {
        if (body == null) return;
        if (body.fbToken != null) user.fbToken = body.fbToken;
        if (body.facebookIdSelf != null) user.facebookIdSelf = body.facebookIdSelf;
        if (body.name != null) user.name = body.name;
        if (body.sex != null) user.sex = body.sex;
        if (body.facebookIdCrush != null) user.facebookIdCrush = body.facebookIdCrush;
        if (body.crushName != null) user.crushName = body.crushName;
        if (body.lastEditTimeQuestionnaire != null) user.lastEditTimeQuestionnaire = body.lastEditTimeQuestionnaire;
        if (body.lastEditTimeSecretCrush != null) user.lastEditTimeSecretCrush = body.lastEditTimeSecretCrush;
        if (body.status != null) user.status = body.status;
        if (body.dob != null) user.dob = body.dob;
        if (body.matchPreference != null) user.matchPreference = body.matchPreference;
        if (body.minMatchPercent != null) user.minMatchPercent = body.minMatchPercent;
    }

    private static JsonObject crush(UserDataSERVER user) {
        JsonObject json = new JsonObject();
        json.addProperty("crushName", user.crushName);
        json.addProperty("facebookIdSelf", user.facebookIdSelf);
        json.addProperty("facebookIdCrush", user.facebookIdCrush);
        json.addProperty("lastCrushUpdate", user.lastEditTimeSecretCrush);
        return json;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) buffer.write(chunk, 0, read);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The path's segments, each percent-decoded (a '+' stays a '+'). */
    private static List<String> segments(String rawPath) {
        List<String> list = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (segment.isEmpty()) continue;
            list.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return list;
    }

    private static Reply ok(String body) {
        return new Reply(200, body);
    }

    private static Reply notAllowed() {
        return message(405, "method not allowed");
    }

    private static Reply message(int code, String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return new Reply(code, GSON.toJson(json));
    }
}
