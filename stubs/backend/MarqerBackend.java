// A stand-in for the REST server of the Marqer app (the real server is not available), for running
// and testing the app here. It serves every endpoint of rd.marqer.http.retrofit2.Marqer over HTTP on
// 127.0.0.1 and keeps all data in memory: everything is lost when the process stops.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarqerBackend {

    private static final String PREFIX = "/api/v1/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static class User {
        int id;
        String login, password, email, name, lastName, jwt;
        final Set<Integer> employees = new LinkedHashSet<>();
    }

    private record Loc(int id, int userId, String name, String date) { }

    private record StateRec(int id, int userId, int objectId, String state, String note, String date) { }

    private record Sheet(int id, int userId, int size, String name) { }

    private static class Reminder { String name, start, end; boolean active = true, deleted; }

    private static class Obj {
        int id, userId, sheetId;
        String name, code, qr, modified, picture;
        final List<StateRec> states = new ArrayList<>();
        final List<Relation> relations = new ArrayList<>();
        Reminder reminder;
    }

    private record Relation(Loc loc, String date) { }

    private record Reply(int code, Object body) { }

    /** A failure, answered as {"status":"error","message":...} with the given HTTP status. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private record Req(String method, String[] p, Headers headers, byte[] body) {
        /** Matches e.g. "GET objects * *": the method, then the path segments, "*" matching any one. */
        boolean is(String route) {
            String[] r = route.split(" ");
            if (!r[0].equals(method) || r.length - 1 != p.length) return false;
            for (int i = 1; i < r.length; i++) {
                if (!r[i].equals("*") && !r[i].equals(p[i - 1])) return false;
            }
            return true;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Loc> locations = new LinkedHashMap<>();
    private final Map<Integer, Obj> objects = new LinkedHashMap<>();
    private final Map<Integer, Sheet> sheets = new LinkedHashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Set<String> codes = new HashSet<>(); // every object code ever issued
    private final Random random = new Random();
    private int userSeq, locSeq, objSeq, sheetSeq, stateSeq;
    private HttpServer server;
    private ExecutorService executor;

    public static MarqerBackend start(int port) throws IOException {
        MarqerBackend b = new MarqerBackend();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::handle);
        b.executor = Executors.newCachedThreadPool();
        b.server.setExecutor(b.executor);
        b.server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println("Marqer backend stand-in on " + start(port).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            String[] p = path.startsWith(PREFIX) ? path.substring(PREFIX.length()).split("/") : new String[0];
            Req q = new Req(ex.getRequestMethod(), p, ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
            Map<String, String> form = parseMultipart(q.headers().getFirst("Content-Type"), q.body());
            synchronized (this) {
                r = route(q, form);
            }
        } catch (Fail f) {
            r = new Reply(f.code, status("error", f.getMessage()));
        } catch (Exception e) {
            r = new Reply(500, status("error", Objects.toString(e.getMessage(), e.toString())));
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (r.code() == 204 || r.body() == null) {
                ex.sendResponseHeaders(r.code(), -1);
                return;
            }
            byte[] bytes = GSON.toJson(r.body()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(r.code(), bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private Reply route(Req q, Map<String, String> f) {
        String[] p = q.p();
        // Users
        if (q.is("POST session auth")) return auth(q.headers().getFirst("Authorization"));
        if (q.is("POST users insert")) return register(f);
        if (q.is("POST users reset-password")) {
            String password = required(f, "password");
            User u = userByEmail(required(f, "email"));
            u.password = password;
            return new Reply(200, userJson(u, false));
        }
        if (q.is("GET users *")) return new Reply(200, userJson(user(pathId(p[1])), false));
        // Employees
        if (q.is("GET employees *")) {
            return new Reply(200, user(pathId(p[1])).employees.stream()
                    .map(id -> userJson(users.get(id), false)).toList());
        }
        if (q.is("POST employees")) {
            User manager = user(id(f, "userId"));
            User employee = userByEmail(required(f, "email"));
            if (!manager.employees.add(employee.id)) {
                throw new Fail(409, "Пользователь уже является сотрудником");
            }
            return new Reply(201, userJson(employee, false));
        }
        if (q.is("DELETE employees * *")) {
            if (!user(pathId(p[1])).employees.remove(pathId(p[2]))) {
                throw new Fail(404, "Сотрудник не найден");
            }
            return new Reply(204, null);
        }
        // Locations
        if (q.is("GET locations *")) {
            int userId = user(pathId(p[1])).id;
            return new Reply(200, locations.values().stream().filter(l -> l.userId == userId)
                    .map(l -> locationJson(l, l.date)).toList());
        }
        if (q.is("POST locations")) {
            User u = user(id(f, "userId"));
            String name = required(f, "name");
            Loc l = new Loc(++locSeq, u.id, name, now());
            locations.put(l.id, l);
            return new Reply(201, locationJson(l, l.date));
        }
        if (q.is("DELETE locations * *")) {
            Loc l = locations.get(pathId(p[2]));
            if (l == null || l.userId != pathId(p[1])) throw new Fail(404, "Локация не найдена");
            locations.remove(l.id);
            return new Reply(204, null);
        }
        if (q.is("GET locations * * history")) {
            return new Reply(200, obj(pathId(p[1]), pathId(p[2])).relations.stream()
                    .map(rel -> locationJson(rel.loc, rel.date)).toList());
        }
        // Objects
        if (q.is("GET objects *")) {
            int userId = pathId(p[1]);
            List<Object> list = objects.values().stream().filter(o -> o.userId == userId)
                    .map(this::objectJson).toList();
            if (list.isEmpty()) throw new Fail(404, "Объекты не найдены");
            return new Reply(200, list);
        }
        if (q.is("GET objects * *")) return new Reply(200, objectJson(objByCode(pathId(p[1]), p[2])));
        if (q.is("PATCH objects * *")) {
            return saveObject(obj(pathId(p[1]), pathId(p[2])), new String(q.body(), StandardCharsets.UTF_8));
        }
        if (q.is("DELETE objects * *")) {
            objects.remove(obj(pathId(p[1]), pathId(p[2])).id);
            return new Reply(202, status("success", "Объект удален"));
        }
        if (q.is("POST objects image upload")) {
            Obj o = obj(id(f, "userId"), id(f, "objectId"));
            o.picture = "/upload/" + o.id + "/" + required(f, "file");
            return new Reply(200, status("success", "Изображение загружено"));
        }
        // Sheets
        if (q.is("POST sheets")) return insertSheet(user(id(f, "userId")).id, id(f, "sheetSize"));
        if (q.is("GET sheets *")) return new Reply(200, sheetsOf(user(pathId(p[1])).id));
        // Relations, states
        if (q.is("POST relations")) {
            int userId = id(f, "userId");
            Obj o = obj(userId, id(f, "objectId"));
            Loc l = locations.get(id(f, "locationId"));
            if (l == null || !allowed(l.userId, userId)) throw new Fail(404, "Локация не найдена");
            o.relations.add(new Relation(l, now()));
            return new Reply(204, null);
        }
        if (q.is("POST states")) {
            int userId = id(f, "userId");
            Obj o = obj(userId, id(f, "objectId"));
            String state = f.getOrDefault("state", ""), note = f.getOrDefault("note", "");
            o.modified = now();
            o.states.add(new StateRec(++stateSeq, userId, o.id, state, note, o.modified));
            return new Reply(201, map());
        }
        if (q.is("GET states * * history")) {
            return new Reply(200, objByCode(pathId(p[1]), p[2]).states.stream().map(this::stateJson).toList());
        }
        // Reminders
        if (q.is("POST reminders")) {
            Obj o = obj(id(f, "userId"), id(f, "objectId"));
            Reminder r = new Reminder();
            r.start = fmt(new Date(number(f, "reminderTimestamp") * 1000));
            r.name = f.getOrDefault("reminderMessage", "");
            o.reminder = r;
            return new Reply(201, reminderJson(r));
        }
        if (q.is("PATCH reminders * *")) {
            reminder(obj(pathId(p[1]), pathId(p[2]))).end = now();
            return new Reply(200, status("success", "Напоминание завершено"));
        }
        if (q.is("DELETE reminders * *")) {
            Reminder r = reminder(obj(pathId(p[1]), pathId(p[2])));
            r.deleted = true;
            r.active = false;
            return new Reply(204, null);
        }
        // Feedback
        if (q.is("POST feedback")) {
            feedback.add(map("USER_ID", id(f, "userId"), "MESSAGE", required(f, "message"), "DATE", now()));
            return new Reply(200, status("success", "Сообщение отправлено"));
        }
        throw new Fail(404, "Not found");
    }

    private Reply auth(String header) {
        String decoded = "";
        try {
            if (header != null && header.startsWith("Basic ")) {
                decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException notBase64) {
            // answered as wrong credentials below
        }
        int colon = decoded.indexOf(':');
        String login = colon < 0 ? "" : decoded.substring(0, colon), password = decoded.substring(colon + 1);
        User u = users.values().stream().filter(x -> x.login.equals(login) && x.password.equals(password)).findFirst()
                .orElseThrow(() -> new Fail(401, "Неверный логин или пароль"));
        u.jwt = UUID.randomUUID().toString();
        return new Reply(200, userJson(u, true));
    }

    private Reply register(Map<String, String> f) {
        User u = new User();
        u.login = required(f, "login");
        u.password = required(f, "password");
        u.email = required(f, "email");
        u.name = f.getOrDefault("name", "");
        u.lastName = f.getOrDefault("lastName", "");
        if (users.values().stream().anyMatch(x -> x.login.equals(u.login) || x.email.equalsIgnoreCase(u.email))) {
            throw new Fail(409, "Логин или e-mail уже заняты");
        }
        u.id = ++userSeq;
        users.put(u.id, u);
        return new Reply(201, userJson(u, false));
    }

    private Reply saveObject(Obj o, String body) {
        JsonElement json;
        try {
            json = JsonParser.parseString(body);
        } catch (JsonParseException e) {
            throw new Fail(400, "Неверный JSON: " + e.getMessage());
        }
        JsonElement name = json.isJsonObject() ? json.getAsJsonObject().get("NAME") : null;
        if (name == null || !name.isJsonPrimitive() || name.getAsString().isBlank()) {
            throw new Fail(400, "Введите название");
        }
        o.name = name.getAsString();
        o.modified = now();
        return new Reply(200, status("success", "Объект сохранен"));
    }

    private Reply insertSheet(int userId, int size) {
        if (size != 24 && size != 65) throw new Fail(400, "Размер листа должен быть 24 или 65");
        int sheetId = ++sheetSeq;
        Sheet s = new Sheet(sheetId, userId, size, "Лист №" + sheetId + " (" + size + ")");
        sheets.put(s.id, s);
        for (int i = 0; i < size; i++) {
            Obj o = new Obj();
            o.id = ++objSeq;
            o.userId = userId;
            o.sheetId = s.id;
            do {
                StringBuilder code = new StringBuilder("~");
                for (int c = 0; c < 5; c++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                o.code = code.toString();
            } while (!codes.add(o.code));
            o.name = "Объект " + o.code;
            o.qr = "/qr/" + o.code + ".png";
            o.modified = now();
            objects.put(o.id, o);
        }
        return new Reply(201, sheetsOf(userId));
    }

    // Lookups: each throws a Fail when there is nothing to find.

    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404, "Пользователь не найден");
        return u;
    }

    private User userByEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst()
                .orElseThrow(() -> new Fail(404, "Пользователь не найден"));
    }

    /** A user reaches their own objects and locations and those of the users they are an employee of. */
    private boolean allowed(int ownerId, int userId) {
        User owner = users.get(ownerId);
        return ownerId == userId || owner != null && owner.employees.contains(userId);
    }

    private Obj obj(int userId, int objectId) {
        Obj o = objects.get(objectId);
        if (o == null || !allowed(o.userId, userId)) throw new Fail(404, "Объект не найден");
        return o;
    }

    private Obj objByCode(int userId, String code) {
        return objects.values().stream().filter(o -> o.code.equals(code) && allowed(o.userId, userId)).findFirst()
                .orElseThrow(() -> new Fail(404, "Не найден"));
    }

    private static Reminder reminder(Obj o) {
        if (o.reminder == null || o.reminder.deleted) throw new Fail(404, "Напоминание не найдено");
        return o.reminder;
    }

    // JSON (field names as the app's entity classes declare them)

    private List<Object> sheetsOf(int userId) {
        return sheets.values().stream().filter(s -> s.userId == userId).map(s -> (Object) map(
                "ID", s.id, "NAME", s.name,
                "CNT_ACTIVE_ELEMENT",
                objects.values().stream().filter(o -> o.sheetId == s.id && !o.states.isEmpty()).count(),
                "ELEMENT_CNT", s.size, "DOWNLOAD_LINK", "/sheets/" + s.id + ".pdf")).toList();
    }

    private static Map<String, Object> userJson(User u, boolean withJwt) {
        Map<String, Object> m = map("ID", u.id, "LOGIN", u.login, "NAME", u.name, "EMAIL", u.email,
                "LAST_NAME", u.lastName, "JWT", u.jwt, "IS_MANAGER", !u.employees.isEmpty(), "CAN_UPLOAD_PHOTO", true);
        if (!withJwt) m.remove("JWT");
        return m;
    }

    private static Map<String, Object> locationJson(Loc l, String date) {
        return map("ID", l.id, "NAME", l.name, "ACTIVE", true, "USER_ID", l.userId, "DATE_UPDATE", date);
    }

    private Object stateJson(StateRec s) {
        return map("ID", s.id, "USER_ID", s.userId, "OBJECT_ID", s.objectId, "STATE", s.state, "NOTE", s.note,
                "IS_ACTIVE", true, "DATE_CREATED", s.date, "DATE_UPDATED", s.date);
    }

    private static Map<String, Object> reminderJson(Reminder r) {
        if (r == null) return null;
        return map("NAME", r.name, "DATE_START", r.start, "DATE_END", r.end, "ACTIVE", r.active, "DELETED", r.deleted);
    }

    private Object objectJson(Obj o) {
        Relation last = o.relations.isEmpty() ? null : o.relations.get(o.relations.size() - 1);
        return map("ID", String.valueOf(o.id), "NAME", o.name, "CODE", o.code, "QR_CODE_FILE", o.qr,
                "LAST_MODIFY_DATE", o.modified, "DETAIL_PICTURE_S", o.picture,
                "STATES", o.states.stream().map(this::stateJson).toList(),
                "LAST_STATE", o.states.isEmpty() ? null : stateJson(o.states.get(o.states.size() - 1)),
                "LAST_LOCATION", last == null ? null : locationJson(last.loc, last.date),
                "LAST_REMINDER", reminderJson(o.reminder));
    }

    private static Map<String, Object> status(String status, String message) {
        return map("status", status, "message", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String now() {
        return fmt(new Date());
    }

    private static String fmt(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
    }

    // Request values

    private static int pathId(String segment) {
        try {
            return Integer.parseInt(segment);
        } catch (NumberFormatException e) {
            throw new Fail(404, "Not found");
        }
    }

    private static String required(Map<String, String> f, String name) {
        String value = f.getOrDefault(name, "");
        if (value.isBlank()) throw new Fail(400, "Не заполнено поле " + name);
        return value;
    }

    private static long number(Map<String, String> f, String name) {
        try {
            return Long.parseLong(required(f, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Неверное значение поля " + name);
        }
    }

    private static int id(Map<String, String> f, String name) {
        long value = number(f, name);
        if (value != (int) value) throw new Fail(400, "Неверное значение поля " + name);
        return (int) value;
    }

    /** Text parts by name; for a file part the value is its file name (the content is not kept). */
    private static Map<String, String> parseMultipart(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        if (contentType == null || !contentType.startsWith("multipart/")) return fields;
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) return fields;
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, blankLine, start);
            if (headersEnd >= 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = PART_NAME.matcher(headers);
                Matcher file = FILE_NAME.matcher(headers);
                int from = headersEnd + blankLine.length;
                int to = Math.max(from, next - 2); // the body ends with CRLF before the next delimiter
                if (name.find()) {
                    String text = new String(body, from, to - from, StandardCharsets.UTF_8);
                    fields.put(name.group(1), file.find() ? file.group(1) : text);
                }
            }
            pos = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
