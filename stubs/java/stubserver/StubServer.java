/*
 * Answers the app's HTTP calls from one in-memory copy of the seed file, read when start runs;
 * nothing is written back, so a password change or a new booking lasts only as long as this
 * instance.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's back-end servers, which can't be had here: the employee API that the app
 * reaches at https://api.example/API/hs/external/request/ (api2.ApiRequest) and
 * https://solutions.fitness.example/API/hs/external/request (api.TrainerApi), and the support API at
 * https://personal.fitness.example/services/api/hotline2/trainersupport (api.SupportApi). The app maps
 * those hosts to this server and keeps the path. Every call is a POST; on the API path the endpoint is
 * the "request" header. Data lives in memory, seeded from stubs/data/seed.json (dates there are day
 * offsets from today), and changes last for the run. No SMS can be sent: sign-in codes are printed to
 * stdout and can be read with {@link #lastSmsCode(String)}.
 */
public final class StubServer {
    static final String API = "/API/hs/external/request";
    static final String SUPPORT = "/services/api/hotline2/trainersupport";
    static final String ALL_GYMS = "00000000-0000-0000-0000-000000000000";
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** An answer: HTTP status and JSON body. */
    record Reply(int status, JsonElement body) {}

    /** A signed-in device: the phone it confirmed and, once chosen, the employee account. */
    static final class Session {
        String token, phone, emp;
        int chain;
        JsonObject tokenInfo;
    }

    /** A booking or service in the trainer's schedule. */
    static final class Booking {
        String id, emp, type, status, gym, room, zoom, barcode, cause;
        LocalDateTime start, end;
        List<String> customers = new ArrayList<>();
        Map<String, Integer> services = new LinkedHashMap<>();
        int rating;
        boolean canceled;
        List<JsonObject> reg = new ArrayList<>();
    }

    /** A notification for one employee. */
    static final class Note {
        String id, emp, type, obj, action, title, text;
        LocalDateTime date;
        boolean read;
    }

    private final HttpServer http;
    private final JsonObject seed;
    /**
     * Day offsets in the seed resolve against the date this instance was built, so the same seed
     * always gives bookings and notifications around the day of the run.
     */
    private final LocalDate seedDay = LocalDate.now();
    private final Map<String, JsonObject> gyms, kinds, categories, services, causes, objectives, regCategories, employees, customers;
    private final List<Booking> bookings = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String[]> pendingCodes = new HashMap<>(); // code -> {phone digits, chain}
    private final Map<String, String> lastCodes = new HashMap<>();      // phone digits -> code
    private final SecureRandom random = new SecureRandom();
    private int lastDocNumber, lastSupportNumber;

    private StubServer(HttpServer http, JsonObject seed) {
        this.http = http;
        this.seed = seed;
        gyms = index(seed, "gyms", "gymId");
        kinds = index(seed, "kinds", "id");
        categories = index(seed, "categories", "uid");
        services = index(seed, "services", "id");
        causes = index(seed, "causes", "uid");
        objectives = index(seed, "objectives", "uid");
        regCategories = index(seed, "regCategories", "uid");
        employees = index(seed, "employees", "uid");
        customers = index(seed, "customers", "uid");
        for (JsonElement el : seed.getAsJsonArray("bookings")) bookings.add(booking(el.getAsJsonObject()));
        for (JsonElement el : seed.getAsJsonArray("notifications")) {
            JsonObject o = el.getAsJsonObject();
            Note n = new Note();
            n.id = str(o, "id"); n.emp = str(o, "emp"); n.type = str(o, "type"); n.obj = str(o, "obj");
            n.action = str(o, "action"); n.title = str(o, "title"); n.text = str(o, "text"); n.read = bool(o, "read");
            n.date = seedDay.plusDays(o.get("day").getAsInt()).atTime(LocalTime.parse(str(o, "at")));
            notes.add(n);
        }
        // Each seeded device becomes a session under the token written in the seed instead of a
        // random one: the random entry that newSession stores is removed and the session is put
        // back under the seed token, already bound to its employee.
        for (JsonElement el : seed.getAsJsonArray("devices")) {
            JsonObject o = el.getAsJsonObject();
            JsonObject e = employees.get(str(o, "emp"));
            Session s = newSession(digits(str(e, "phone")), num(e, "chain"));
            sessions.remove(s.token);
            s.token = str(o, "token");
            s.emp = str(e, "uid");
            s.tokenInfo = obj("appType", "Employee", "appVersion", num(o, "appVersion"), "chainCode", s.chain, "deviceModel", "robolectric",
                    "deviceToken", "", "systemType", "Android", "systemVersion", "29");
            sessions.put(s.token, s);
        }
    }

    // ---------------------------------------------------------------- start, stop, test access

    /** Starts the server on 127.0.0.1:port (0 = a free port), data from system property stub.data or stubs/data/seed.json. */
    public static StubServer start(int port) {
        String file = System.getProperty("stub.data", "stubs/data/seed.json");
        try {
            JsonObject seed = JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StubServer server = new StubServer(http, seed);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("Stub server: cannot start with data " + file, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code issued for a phone (any format, compared by digits), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(digits(phone));
    }

    /** A token signed in to the given employee account (e.g. "e1"), as confirmPhone would give it. */
    public synchronized String tokenFor(String employeeUid) {
        JsonObject e = employees.get(employeeUid);
        Session s = newSession(digits(str(e, "phone")), num(e, "chain"));
        s.emp = employeeUid;
        return s.token;
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("Stub server listening at " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String request = ex.getRequestHeaders().getFirst("request");
        Reply reply;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(ex.getRequestMethod())) {
                reply = fail(405, "MethodNotAllowed", "Поддерживается только POST");
            } else {
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                synchronized (this) {
                    if (path.equals(SUPPORT)) reply = support(body);
                    else if (path.equals(API) || path.equals(API + "/")) reply = api(request == null ? "" : request, ex.getRequestHeaders().getFirst("auth-key"), body);
                    else reply = fail(404, "NotFound", "Нет такого адреса: " + path);
                }
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException | DateTimeException e) {
            reply = fail(400, "IncorrectData", "Неверные данные запроса: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail(500, "Fail", "Внутренняя ошибка: " + e);
        }
        byte[] out = reply.body().toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        System.out.println("[stub] " + path + " " + (request == null ? "" : request) + " -> " + reply.status());
    }

    private Reply api(String request, String authKey, JsonObject b) {
        Session session = authKey == null ? null : sessions.get(authKey);
        switch (request) { // these work before sign-in
            case "config": return ok(obj("minVersion", num(seed, "minVersion"), "tokenInfo", session == null ? null : session.tokenInfo));
            case "countryCodeList": return ok(countryCodes());
            case "chainlist": return ok(seed.getAsJsonArray("chains"));
            case "signin": return signIn(b);
            case "confirmPhone": return confirmPhone(b);
            case "registerDevice": return registerDevice(session, b);
            case "addUserToToken": return addUserToToken(session, b);
        }
        if (session == null || session.emp == null) return fail(401, "unauthorized", "Требуется авторизация");
        JsonObject e = employees.get(session.emp);
        switch (request) {
            case "signOut": sessions.remove(session.token); return ok(obj("result", "Ok"));
            case "unregisterDevice": session.tokenInfo = null; return ok(obj("result", "Ok"));
            case "userProfile": return ok(profile(e));
            case "newPassword": return newPassword(e, b);
            case "catalogGyms": return ok(array(gyms.values().stream()
                    .filter(g -> !b.has("chain") || num(g, "chain") == num(b, "chain")).map(this::gym)));
            case "clientObjectives": return clientObjectives(b);
            case "unreadnotificationcount": return ok(obj("quantity", unread(e)));
            case "notificationlist": return notificationList(e, b);
            case "readnotification": return readNotification(e, b);
            case "employeeServicesSchedule": return schedule(e, b);
            case "employeeEvent": return event(e, b);
            case "employeeAddChangeBooking": return addChangeBooking(e, b);
            case "employeeCancelBooking": return cancelBooking(e, b);
            case "catalogCancelCauses": return ok(array(causes.values().stream()));
            case "employeeSetRating": return setRating(e, b);
            case "employeeServicesAll": return servicesAll(e);
            case "employeeServices": return servicesInGym(e, b);
            case "employeeChangeServices": return changeServices(e, b);
            case "catalogRooms": return rooms(b);
            case "employeeGetCustomers": return findCustomers(b);
            case "customersInGym": return customersInGym(b);
            case "customerSummary": return customerSummary(b);
            case "customerPhoto": return customerPhoto(b);
            case "employeeDebtsReport": return debts(e);
            case "employeePlanFactReport": return planFact(e, b);
            case "employeeFactDetailedReport": return factDetails(e, b);
            case "registrationList": return registrationList(e, b);
            case "registrationConfirm": return registrationConfirm(e, b);
            default: return fail(400, "UnknownRequest", "Неизвестный запрос: " + request);
        }
    }

    // ---------------------------------------------------------------- sign-in, device, profile

    private Reply signIn(JsonObject b) {
        String phone = digits(str(b, "phone"));
        int chain = num(b, "chainCode");
        if (phone.isEmpty() || accounts(phone, chain).isEmpty())
            return fail(403, "employeeNotFoundPhone", "Сотрудник с таким номером телефона не найден");
        pendingCodes.values().removeIf(p -> p[0].equals(phone));
        String code;
        do code = String.format("%04d", random.nextInt(10000)); while (pendingCodes.containsKey(code));
        pendingCodes.put(code, new String[]{phone, String.valueOf(chain)});
        lastCodes.put(phone, code);
        // Codes go to stdout and lastCodes instead of to a phone; a new signin drops the phone's
        // earlier pending code, and confirmPhone removes a code when it is used, so each code
        // works once.
        System.out.println("[stub] SMS code for +" + phone + ": " + code);
        return ok(obj("result", "Ok", "retryTime", num(seed, "smsRetrySeconds")));
    }

    private Reply confirmPhone(JsonObject b) {
        String[] pending = pendingCodes.remove(String.valueOf(str(b, "password")));
        if (pending == null) return fail(403, "WrongCode", "Неверный код из СМС");
        List<JsonObject> accounts = accounts(pending[0], Integer.parseInt(pending[1]));
        Session s = newSession(pending[0], Integer.parseInt(pending[1]));
        if (accounts.size() == 1) s.emp = str(accounts.get(0), "uid");
        JsonArray userList = accounts.size() < 2 ? null : array(accounts.stream()
                .map(a -> obj("uid", str(a, "uid"), "name", fullName(a) + " (" + str(gyms.get(str(a, "gym")), "name") + ")")));
        return ok(obj("token", s.token, "userProfile", profile(accounts.get(0)), "userList", userList));
    }

    private Reply addUserToToken(Session s, JsonObject b) {
        if (s == null) return fail(401, "unauthorized", "Требуется авторизация");
        String uid = str(b, "uid");
        if (accounts(s.phone, s.chain).stream().noneMatch(a -> str(a, "uid").equals(uid)))
            return fail(403, "UserNotFound", "Учётная запись не найдена");
        s.emp = uid;
        return ok(obj("token", s.token, "userProfile", profile(employees.get(uid))));
    }

    /** Records the device of a signed-in token and gives the token back; the hash must be RequestSigner's. */
    private Reply registerDevice(Session s, JsonObject b) {
        if (s == null || s.emp == null) return fail(401, "unauthorized", "Требуется авторизация");
        if (!b.has("timeStamp") || !sign(b.get("timeStamp").getAsLong()).equals(str(b, "hash")))
            return fail(403, "InvalidHash", "Неверная подпись запроса");
        s.tokenInfo = obj("appType", str(b, "appType"), "appVersion", num(b, "appVersion"), "chainCode", num(b, "chainCode"),
                "deviceModel", str(b, "deviceModel"), "deviceToken", b.has("deviceToken") ? str(b, "deviceToken") : "",
                "systemType", str(b, "systemType"), "systemVersion", str(b, "systemVersion"));
        return ok(obj("token", s.token));
    }

    private Reply newPassword(JsonObject e, JsonObject b) {
        if (!str(e, "password").equals(str(b, "password")))
            return ok(obj("result", "WrongPassword", "description", "Текущий пароль указан неверно"));
        String fresh = str(b, "newPassword");
        if (fresh == null || fresh.length() < 6)
            return ok(obj("result", "WeakPassword", "description", "Новый пароль должен быть не короче 6 символов"));
        e.addProperty("password", fresh);
        return ok(obj("result", "Ok"));
    }

    /** userProfile is read both as Profile (api2) and as Customer (TrainerApi): the union of both. */
    private JsonObject profile(JsonObject e) {
        String birthday = str(e, "birthday") + "T00:00:00";
        return obj("uid", str(e, "uid"), "login", digits(str(e, "phone")), "cid", str(e, "cid"), "customerType", "employee",
                "lastName", str(e, "lastName"), "firstName", str(e, "firstName"), "secondName", str(e, "secondName"), "name", fullName(e),
                "phone", str(e, "phone"), "phoneNumber", str(e, "phone"), "email", str(e, "email"),
                "birthday", birthday, "birthdayDate", birthday, "gender", str(e, "gender"), "gymId", str(e, "gym"),
                "registrationDate", seedDay.plusDays(num(e, "since")).atStartOfDay(), "canUpdatePersonalData", false,
                "barcode", str(e, "barcode"), "status", "active", "rating", str(e, "rating"), "photo", photo(e),
                "subscriptionEmail", true, "subscriptionSms", true);
    }

    private List<JsonObject> accounts(String phoneDigits, int chain) {
        return employees.values().stream()
                .filter(e -> digits(str(e, "phone")).equals(phoneDigits) && num(e, "chain") == chain).collect(Collectors.toList());
    }

    private Session newSession(String phone, int chain) {
        Session s = new Session();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        s.token = hex(bytes);
        s.phone = phone;
        s.chain = chain;
        sessions.put(s.token, s);
        return s;
    }

    private JsonArray countryCodes() {
        Map<String, JsonElement> codes = new LinkedHashMap<>();
        for (JsonElement c : seed.getAsJsonArray("chains")) {
            JsonObject cc = c.getAsJsonObject().getAsJsonObject("countryCode");
            codes.putIfAbsent(str(cc, "code"), cc);
        }
        return array(codes.values().stream());
    }

    /** RequestSigner.sign: HMAC-SHA256 of a fixed local date, keyed by that date and the digit sum of the time. */
    static String sign(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(5834765000L);
        String d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
        int sum = 0;
        for (char c : String.valueOf(timeStamp).toCharArray()) sum += c - '0';
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec((d + sum).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(d.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ---------------------------------------------------------------- notifications

    private int unread(JsonObject e) {
        return (int) notes.stream().filter(n -> n.emp.equals(str(e, "uid")) && !n.read).count();
    }

    /** Newest first, one page; "date" = the date of the last item shown gives the next, older page. */
    private Reply notificationList(JsonObject e, JsonObject b) {
        String date = str(b, "date");
        LocalDateTime before = date == null || date.isEmpty() ? null : LocalDateTime.parse(date);
        return ok(array(notes.stream()
                .filter(n -> n.emp.equals(str(e, "uid")) && (before == null || n.date.isBefore(before)))
                .sorted(Comparator.comparing((Note n) -> n.date).reversed())
                .limit(num(seed, "notificationPageSize"))
                .map(n -> obj("noteId", n.id, "objectType", n.type, "objectId", n.obj, "title", n.title, "text", n.text,
                        "action", n.action, "read", n.read, "date", n.date))));
    }

    /** Marks one notification read ("" = all of them) and answers the unread count. */
    private Reply readNotification(JsonObject e, JsonObject b) {
        String id = str(b, "noteId");
        for (Note n : notes)
            if (n.emp.equals(str(e, "uid")) && (id == null || id.isEmpty() || n.id.equals(id))) n.read = true;
        return ok(obj("quantity", unread(e)));
    }

    // ---------------------------------------------------------------- schedule and events

    /** Working hours ("Plan") of each day plus the bookings between the dates, by start time. */
    private Reply schedule(JsonObject e, JsonObject b) {
        LocalDate from = LocalDate.parse(str(b, "startDate")), to = LocalDate.parse(str(b, "endDate"));
        JsonArray work = e.has("work") ? e.getAsJsonArray("work") : seed.getAsJsonArray("work");
        List<JsonObject> items = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            String hours = work.get(d.getDayOfWeek().getValue() - 1).getAsString();
            if (hours.isEmpty()) continue;
            String[] p = hours.split("-");
            items.add(obj("type", "Plan", "service", str(gyms.get(str(e, "gym")), "name"),
                    "startDate", d.atTime(LocalTime.parse(p[0])), "endDate", d.atTime(LocalTime.parse(p[1]))));
        }
        mine(e).filter(x -> !x.canceled && !x.start.toLocalDate().isBefore(from) && !x.start.toLocalDate().isAfter(to))
                .forEach(x -> items.add(obj("docId", x.id, "type", x.type, "service", serviceNames(x), "customer", customerNames(x),
                        "status", "PersonalService".equals(x.type) ? x.status : null, "startDate", x.start, "endDate", x.end)));
        items.sort(Comparator.comparing(o -> str(o, "startDate")));
        return ok(array(items.stream()));
    }

    private Reply event(JsonObject e, JsonObject b) {
        Booking x = find(e, str(b, "docId"));
        if (x == null) return fail(403, "IncorrectDocId", "Запись не найдена");
        boolean editable = !x.canceled && !closed(x) && ("PersonalService".equals(x.type) || "Booking".equals(x.type));
        boolean paid = "Paid".equals(x.status);
        JsonObject gym = gyms.get(x.gym);
        return ok(obj("docId", x.id, "type", x.type, "title", serviceNames(x), "description", x.canceled ? "Отменена" : null,
                "gymId", x.gym, "gym", obj("uid", x.gym, "name", str(gym, "name")), "room", room(x.gym, x.room),
                "startDate", x.start, "endDate", x.end,
                "customers", array(x.customers.stream().map(c -> customer(customers.get(c)))),
                "services", array(x.services.entrySet().stream().map(s -> training(s.getKey(), s.getValue()))),
                "canUpdateGym", editable, "canUpdateDate", editable, "canUpdateRoom", editable,
                "canUpdateCustomer", editable && !paid, "canUpdateService", editable && !paid,
                "canUpdateRating", "GroupService".equals(x.type) && !x.canceled && !closed(x),
                "rating", "GroupService".equals(x.type) ? x.rating : null, "urlZoom", x.zoom));
    }

    /** Adds a booking (no docId) or changes one; business refusals are 200 with result and description. */
    private Reply addChangeBooking(JsonObject e, JsonObject b) {
        String docId = str(b, "docId");
        Booking old = docId == null ? null : find(e, docId);
        if (docId != null && old == null) return result("IncorrectDocId", "Запись не найдена");
        if (old != null && old.canceled) return result("AlreadyCanceled", "Запись уже отменена");
        List<String> customerIds = strings(b, "customers", "uid");
        Map<String, Integer> serviceIds = new LinkedHashMap<>();
        for (JsonElement s : arr(b, "services")) {
            JsonObject o = s.getAsJsonObject();
            serviceIds.merge(str(o, "uid"), o.has("quantity") ? num(o, "quantity") : 1, Integer::sum);
        }
        String type = str(b, "type") != null ? str(b, "type") : old != null ? old.type : serviceIds.isEmpty() ? "Booking" : "PersonalService";
        if (!type.equals("PersonalService") && !type.equals("Booking"))
            return result("NotAvailable", "Такую запись нельзя изменить из приложения");
        JsonObject gym = gyms.get(str(b, "gymId"));
        if (gym == null) return result("IncorrectData", "Клуб не найден");
        String roomId = str(b, "roomId") == null || str(b, "roomId").isEmpty() ? null : str(b, "roomId");
        if (roomId != null && room(str(gym, "gymId"), roomId) == null) return result("IncorrectData", "Зал не найден в клубе");
        LocalDateTime start = LocalDateTime.parse(str(b, "startDate")), end = LocalDateTime.parse(str(b, "endDate"));
        if (!end.isAfter(start)) return result("IncorrectData", "Время окончания должно быть позже начала");
        if (closed(start) || old != null && closed(old)) return result("PeriodClosed", "Период закрыт для изменений");
        for (String c : customerIds) if (!customers.containsKey(c)) return result("IncorrectData", "Клиент не найден: " + c);
        for (String s : serviceIds.keySet())
            if (!services.containsKey(s) || bool(services.get(s), "group")) return result("IncorrectData", "Услуга недоступна для записи: " + s);
        if (type.equals("PersonalService") && (customerIds.isEmpty() || serviceIds.isEmpty()))
            return result("IncorrectData", "Для тренировки нужны клиент и услуга");
        Booking busy = mine(e).filter(x -> x != old && !x.canceled && x.start.isBefore(end) && start.isBefore(x.end)).findFirst().orElse(null);
        if (busy != null) return result("TimeIsBusy", "На это время уже есть запись: "
                + busy.start.toLocalTime() + "–" + busy.end.toLocalTime() + " " + serviceNames(busy));
        Booking x = old;
        if (x == null) {
            x = new Booking();
            x.id = "B-" + (++lastDocNumber);
            x.emp = str(e, "uid");
            x.status = "New";
            bookings.add(x);
        }
        x.type = type; x.gym = str(gym, "gymId"); x.room = roomId; x.start = start; x.end = end;
        x.customers = customerIds; x.services = serviceIds;
        return ok(obj("result", "Ok", "docId", x.id));
    }

    private Reply cancelBooking(JsonObject e, JsonObject b) {
        Booking x = find(e, str(b, "docId"));
        String cause = str(b, "causeId");
        if (x == null) return result("IncorrectDocId", "Запись не найдена");
        if (x.canceled) return result("AlreadyCanceled", "Запись уже отменена");
        if (!"PersonalService".equals(x.type) && !"Booking".equals(x.type)) return result("NotAvailable", "Эту запись нельзя отменить");
        if (closed(x)) return result("PeriodClosed", "Период закрыт для изменений");
        if (cause != null && !causes.containsKey(cause)) return result("Fail", "Неизвестная причина отмены");
        x.canceled = true;
        x.cause = cause;
        return ok(obj("result", "Ok"));
    }

    private Reply setRating(JsonObject e, JsonObject b) {
        Booking x = find(e, str(b, "docId"));
        int rating = num(b, "count");
        if (x == null) return result("IncorrectDocId", "Запись не найдена");
        if (!"GroupService".equals(x.type) || x.canceled) return result("NotAvailable", "Оценка доступна только для группового занятия");
        if (closed(x)) return result("PeriodIsClosed", "Период закрыт");
        if (rating < 1 || rating > 5) return result("IncorrectData", "Оценка должна быть от 1 до 5");
        x.rating = rating;
        return ok(obj("result", "Ok"));
    }

    private Stream<Booking> mine(JsonObject e) {
        return bookings.stream().filter(x -> x.emp.equals(str(e, "uid")));
    }

    private Booking find(JsonObject e, String docId) {
        return mine(e).filter(x -> x.id.equals(docId)).findFirst().orElse(null);
    }

    private boolean closed(Booking x) {
        return closed(x.start);
    }

    /** Dates more than closedPeriodDays before today lie in a closed (accounted) period. */
    private boolean closed(LocalDateTime start) {
        return start.toLocalDate().isBefore(LocalDate.now().minusDays(num(seed, "closedPeriodDays")));
    }

    private String serviceNames(Booking x) {
        String names = x.services.keySet().stream().map(s -> str(services.get(s), "name")).collect(Collectors.joining(", "));
        return names.isEmpty() && x.room != null ? str(room(x.gym, x.room), "name") : names;
    }

    private String customerNames(Booking x) {
        return x.customers.stream().map(c -> fullName(customers.get(c))).collect(Collectors.joining(", "));
    }

    private Booking booking(JsonObject o) {
        Booking x = new Booking();
        x.id = str(o, "id"); x.emp = str(o, "emp"); x.type = str(o, "type"); x.status = str(o, "status");
        x.gym = str(o, "gym"); x.room = str(o, "room"); x.zoom = str(o, "zoom"); x.barcode = str(o, "barcode");
        x.start = seedDay.plusDays(num(o, "day")).atTime(LocalTime.parse(str(o, "at")));
        x.end = x.start.plusMinutes(num(o, "min"));
        x.customers = strings(o, "customers", null);
        for (JsonElement s : arr(o, "services")) x.services.put(s.getAsJsonArray().get(0).getAsString(), s.getAsJsonArray().get(1).getAsInt());
        x.rating = num(o, "rating");
        for (JsonElement r : arr(o, "reg")) {
            JsonArray a = r.getAsJsonArray();
            x.reg.add(obj("uid", a.get(0).getAsString(), "category", a.get(1).getAsString(), "approved", a.get(2).getAsBoolean()));
        }
        lastDocNumber = Math.max(lastDocNumber, Integer.parseInt(x.id.replaceAll("\\D", "")));
        return x;
    }

    // ---------------------------------------------------------------- services, gyms, rooms

    /** Every service, with selected and the gyms the trainer does it in. */
    private Reply servicesAll(JsonObject e) {
        JsonObject mine = e.getAsJsonObject("services");
        return ok(array(services.keySet().stream().map(id -> {
            JsonObject t = training(id, 1);
            t.addProperty("selected", mine.has(id));
            t.add("gyms", array(stream(mine.has(id) ? mine.getAsJsonArray(id) : new JsonArray()).map(g -> gymOrAll(g.getAsString()))));
            return t;
        })));
    }

    /** The trainer's services in one gym (or in every gym). */
    private Reply servicesInGym(JsonObject e, JsonObject b) {
        JsonObject mine = e.getAsJsonObject("services");
        String gymId = str(b, "gymId");
        return ok(array(mine.keySet().stream().filter(id -> stream(mine.getAsJsonArray(id)).map(JsonElement::getAsString)
                .anyMatch(g -> g.equals(gymId) || g.equals(ALL_GYMS))).map(id -> {
            JsonObject t = training(id, 1);
            t.addProperty("selected", true);
            return t;
        })));
    }

    private Reply changeServices(JsonObject e, JsonObject b) {
        JsonObject chosen = new JsonObject();
        for (JsonElement el : arr(b, "services")) {
            String service = str(el.getAsJsonObject(), "serviceId"), gym = str(el.getAsJsonObject(), "gymId");
            if (!services.containsKey(service) || !ALL_GYMS.equals(gym) && !gyms.containsKey(gym))
                return fail(403, "IncorrectData", "Неизвестная услуга или клуб");
            if (!chosen.has(service)) chosen.add(service, new JsonArray());
            if (!chosen.getAsJsonArray(service).contains(new JsonPrimitive(gym))) chosen.getAsJsonArray(service).add(gym);
        }
        e.add("services", chosen);
        return ok(obj("result", "Ok"));
    }

    private Reply rooms(JsonObject b) {
        JsonObject gym = gyms.get(str(b, "gymId"));
        if (gym == null) return fail(403, "NotFound", "Клуб не найден");
        return ok(array(stream(gym.getAsJsonArray("rooms")).map(r -> room(str(gym, "gymId"), str(r.getAsJsonObject(), "uid")))));
    }

    private JsonObject room(String gymId, String roomId) {
        JsonObject gym = gyms.get(gymId);
        return gym == null ? null : stream(gym.getAsJsonArray("rooms")).map(JsonElement::getAsJsonObject)
                .filter(r -> str(r, "uid").equals(roomId)).map(r -> obj("uid", str(r, "uid"), "name", str(r, "name"), "selected", false))
                .findFirst().orElse(null);
    }

    private JsonObject gym(JsonObject g) {
        return obj("gymId", str(g, "gymId"), "name", str(g, "name"), "gymAddress", str(g, "gymAddress"), "type", str(g, "type"),
                "cityId", str(g, "cityId"), "divisionTitle", str(g, "divisionTitle"), "departments", arr(g, "departments"),
                "metro", arr(g, "metro"), "selected", false);
    }

    private JsonObject gymOrAll(String gymId) {
        return gyms.containsKey(gymId) ? gym(gyms.get(gymId)) : obj("gymId", ALL_GYMS, "name", "Все клубы", "gymAddress", "", "type", "",
                "cityId", "", "divisionTitle", "", "departments", new JsonArray(), "metro", new JsonArray(), "selected", false);
    }

    /** A service as the app's Training: id, name, count, duration, trainerCategory. */
    private JsonObject training(String id, int count) {
        JsonObject s = services.get(id);
        return obj("id", id, "name", str(s, "name"), "count", count, "duration", num(s, "duration"),
                "canUpdateDuration", bool(s, "canUpdateDuration"), "trainerCategory", categories.get(str(s, "category")));
    }

    // ---------------------------------------------------------------- customers

    private Reply findCustomers(JsonObject b) {
        String gymId = str(b, "gymId");
        String q = str(b, "subStr") == null ? "" : str(b, "subStr").trim().toLowerCase(Locale.ROOT);
        return ok(array(customers.values().stream()
                .filter(c -> gymId == null || gymId.isEmpty() || ALL_GYMS.equals(gymId) || gymId.equals(str(c, "gym")))
                .filter(c -> q.isEmpty() || fullName(c).toLowerCase(Locale.ROOT).contains(q) || str(c, "cid").contains(q)
                        || !digits(q).isEmpty() && digits(str(c, "phone")).contains(digits(q))
                        || String.valueOf(str(c, "email")).toLowerCase(Locale.ROOT).contains(q))
                .map(this::customer)));
    }

    /** Customers who came to the gym today ("visit" time in the data), with a debt flag. */
    private Reply customersInGym(JsonObject b) {
        String gymId = str(b, "gymId");
        return ok(array(customers.values().stream()
                .filter(c -> c.has("visit") && (ALL_GYMS.equals(gymId) || str(c, "gym").equals(gymId)))
                .sorted(Comparator.comparing(c -> str(c, "visit")))
                .map(c -> obj("customer", obj("uid", str(c, "uid"), "lastName", str(c, "lastName"), "firstName", str(c, "firstName"),
                                "secondName", str(c, "secondName")),
                        "startDate", LocalDate.now().atTime(LocalTime.parse(str(c, "visit"))),
                        "debt", c.getAsJsonArray("balance").get(0).getAsDouble() > 0))));
    }

    private Reply customerSummary(JsonObject b) {
        JsonObject c = customers.get(str(b, "uid"));
        if (c == null) return fail(403, "NotFound", "Клиент не найден");
        JsonArray balance = c.getAsJsonArray("balance");
        JsonArray cards = new JsonArray(), available = new JsonArray();
        for (JsonElement el : arr(c, "cards")) {
            JsonObject card = el.getAsJsonObject();
            LocalDate from = seedDay.plusDays(num(card, "from")), to = from.plusDays(num(card, "days"));
            String status = LocalDate.now().isBefore(from) ? "ActiveFuture" : LocalDate.now().isAfter(to) ? "Expired" : "Active";
            JsonArray entries = new JsonArray();
            for (JsonElement en : arr(card, "entries")) {
                JsonArray a = en.getAsJsonArray();
                JsonObject s = services.get(a.get(0).getAsString());
                int total = a.get(1).getAsInt(), left = a.get(2).getAsInt();
                entries.add(obj("type", "ClipCard", "trainerCategory", categories.get(str(s, "category")), "name", str(s, "name"),
                        "remainingCount", left, "count", total, "totalCount", total, "duration", num(s, "duration"),
                        "assortment", array(Stream.of(obj("name", str(s, "name"), "duration", num(s, "duration"))))));
                if (status.equals("Active") && left > 0) {
                    JsonObject t = training(a.get(0).getAsString(), left);
                    t.addProperty("endDate", DT.format(to.atTime(23, 59, 59)));
                    available.add(t);
                }
            }
            cards.add(obj("id", str(card, "id"), "name", str(card, "name"), "duration", num(card, "days"),
                    "availableGyms", array(strings(card, "gyms", null).stream().map(g -> gymAccess(g))),
                    "startDate", from.atStartOfDay(), "endDate", to.atTime(23, 59, 59), "status", status, "priceId", "P-" + str(card, "id"),
                    "customerPrice", num(card, "price"), "remainingPayment", num(card, "left"), "entries", entries));
        }
        return ok(obj("profile", customer(c),
                "balance", obj("debts", balance.get(0), "bonuses", balance.get(1), "deposit", balance.get(2)),
                "autoPaymentsAllowed", bool(c, "autoPay"), "clipcards", cards, "availableServices", available));
    }

    private Reply customerPhoto(JsonObject b) {
        JsonObject c = customers.get(str(b, "uid"));
        return c == null ? fail(403, "NotFound", "Клиент не найден") : ok(obj("data", photo(c)));
    }

    private Reply clientObjectives(JsonObject b) {
        JsonObject c = customers.get(str(b, "userId"));
        if (c == null) return fail(403, "NotFound", "Клиент не найден");
        return ok(array(strings(c, "objectives", null).stream().map(objectives::get)));
    }

    private JsonObject customer(JsonObject c) {
        return obj("uid", str(c, "uid"), "login", digits(str(c, "phone")), "lastName", str(c, "lastName"), "firstName", str(c, "firstName"),
                "secondName", str(c, "secondName"), "cid", str(c, "cid"), "customerType", c.has("type") ? str(c, "type") : "customer",
                "birthdayDate", str(c, "birthday") + "T00:00:00", "gender", str(c, "gender"), "gymId", str(c, "gym"),
                "homeAddress", str(c, "address"), "email", str(c, "email"), "phoneNumber", str(c, "phone"),
                "subscriptionEmail", bool(c, "subscribed"), "subscriptionSms", bool(c, "subscribed"), "name", fullName(c));
    }

    private JsonObject gymAccess(String gymId) {
        return obj("gymId", gymId, "accessType", "Access", "name", str(gyms.get(gymId), "name"));
    }

    // ---------------------------------------------------------------- reports

    /** One line per service of each unpaid ("Debt") service; totalAmount = all the customer's debts in the report. */
    private Reply debts(JsonObject e) {
        List<Booking> debts = mine(e).filter(x -> !x.canceled && "Debt".equals(x.status)).sorted(Comparator.comparing(x -> x.start))
                .collect(Collectors.toList());
        Map<String, Double> totals = new HashMap<>();
        for (Booking x : debts) totals.merge(x.customers.get(0), cost(x), Double::sum);
        JsonArray out = new JsonArray();
        for (Booking x : debts)
            x.services.forEach((id, count) -> {
                JsonObject s = services.get(id);
                out.add(obj("count", count, "trainingDate", x.start, "customer", customer(customers.get(x.customers.get(0))),
                        "gym", gymAccess(x.gym), "serviceType", obj("name", str(s, "name"), "duration", num(s, "duration"),
                                "serviceKind", kinds.get(str(s, "kind"))),
                        "debtAmount", num(s, "price") * count, "totalAmount", totals.get(x.customers.get(0))));
            });
        return ok(out);
    }

    /** Per service kind: plan (monthly figure, pro rata for the days asked), fact (services done) and details. */
    private Reply planFact(JsonObject e, JsonObject b) {
        LocalDate from = LocalDate.parse(str(b, "startDate")), to = LocalDate.parse(str(b, "endDate"));
        Map<String, List<JsonObject>> facts = facts(e, from, to);
        JsonObject plans = e.getAsJsonObject("plan");
        Set<String> kindIds = new LinkedHashSet<>(plans.keySet());
        kindIds.addAll(facts.keySet());
        JsonArray out = new JsonArray();
        for (String k : kindIds) {
            double plan = 0;
            for (LocalDate d = from; !d.isAfter(to) && plans.has(k); d = d.plusDays(1)) plan += plans.get(k).getAsDouble() / d.lengthOfMonth();
            plan = Math.round(plan * 10) / 10.0;
            List<JsonObject> details = facts.getOrDefault(k, List.of());
            int fact = details.stream().mapToInt(d -> num(d, "count")).sum();
            out.add(obj("serviceKind", kinds.get(k), "plan", plan, "fact", fact,
                    "factPlanPR", plan > 0 ? Math.round(fact * 1000 / plan) / 10.0 : 0, "details", array(details.stream())));
        }
        return ok(out);
    }

    private Reply factDetails(JsonObject e, JsonObject b) {
        Map<String, List<JsonObject>> facts = facts(e, LocalDate.parse(str(b, "startDate")), LocalDate.parse(str(b, "endDate")));
        return ok(array(facts.getOrDefault(str(b, "serviceKindId"), List.of()).stream()));
    }

    /** Services done between the dates, by kind: paid or unpaid personal services, group services already started. */
    private Map<String, List<JsonObject>> facts(JsonObject e, LocalDate from, LocalDate to) {
        Map<String, List<JsonObject>> byKind = new LinkedHashMap<>();
        mine(e).filter(x -> !x.canceled && !x.start.toLocalDate().isBefore(from) && !x.start.toLocalDate().isAfter(to))
                .filter(x -> "PersonalService".equals(x.type) && !"New".equals(x.status)
                        || "GroupService".equals(x.type) && x.start.isBefore(LocalDateTime.now()))
                .sorted(Comparator.comparing(x -> x.start))
                .forEach(x -> x.services.forEach((id, count) -> {
                    JsonObject s = services.get(id);
                    boolean personal = "PersonalService".equals(x.type);
                    byKind.computeIfAbsent(str(s, "kind"), k -> new ArrayList<>()).add(obj("id", x.id, "name", str(s, "name"), "count", count,
                            "customer", personal ? customer(customers.get(x.customers.get(0))) : null,
                            "doc", "Акт " + x.id + " от " + DAY.format(x.start), "paymentAmount", "Paid".equals(x.status) ? num(s, "price") * count : 0));
                }));
        return byKind;
    }

    private double cost(Booking x) {
        return x.services.entrySet().stream().mapToDouble(s -> num(services.get(s.getKey()), "price") * s.getValue()).sum();
    }

    // ---------------------------------------------------------------- registrations for an event (by its barcode)

    private Reply registrationList(JsonObject e, JsonObject b) {
        Booking x = mine(e).filter(y -> str(b, "barcode") != null && str(b, "barcode").equals(y.barcode)).findFirst().orElse(null);
        if (x == null) return fail(403, "NotFound", "Мероприятие не найдено");
        String place = str(gyms.get(x.gym), "name") + ", " + str(room(x.gym, x.room), "name");
        return ok(obj("registrations", array(x.reg.stream().map(r -> obj("uid", str(r, "uid"), "name", fullName(customers.get(str(r, "uid"))), "eventPlace", place,
                "category", obj("uid", str(r, "category"), "name", str(regCategories.get(str(r, "category")), "name"), "approved", bool(r, "approved")))))));
    }

    private Reply registrationConfirm(JsonObject e, JsonObject b) {
        String event = str(b, "eventId");
        JsonObject reg = mine(e).filter(x -> event != null && (event.equals(x.barcode) || event.equals(x.id)))
                .flatMap(x -> x.reg.stream())
                .filter(r -> str(r, "uid").equals(str(b, "uid")) && str(r, "category").equals(str(b, "categoryId")))
                .findFirst().orElse(null);
        if (reg == null) return fail(403, "NotFound", "Регистрация не найдена");
        reg.addProperty("approved", true);
        return ok(obj("result", "Ok"));
    }

    // ---------------------------------------------------------------- support API

    private Reply support(JsonObject b) {
        // A request with these five fields non-blank is only printed and given a token counting up
        // from SUP-1 for this instance; nothing is forwarded anywhere.
        for (String field : new String[]{"firstName", "lastName", "phoneNumber", "subject", "content"})
            if (str(b, field) == null || str(b, field).isBlank())
                return ok(obj("result", "Error", "description", "Не заполнено поле " + field));
        String token = "SUP-" + (++lastSupportNumber);
        System.out.println("[stub] support request " + token + ": " + b);
        return ok(obj("requestToken", token));
    }

    // ---------------------------------------------------------------- JSON helpers

    static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    /** A business refusal the app reads from a 200 body. */
    static Reply result(String result, String description) {
        return ok(obj("result", result, "description", description));
    }

    /** An HTTP error with the body of ApiError / CommonError. */
    static Reply fail(int status, String result, String description) {
        return new Reply(status, obj("result", result, "title", "Ошибка", "description", description));
    }

    /** An object from key/value pairs; null values are left out, dates are written as yyyy-MM-dd'T'HH:mm:ss. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2) {
            Object v = kv[n + 1];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add((String) kv[n], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[n], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[n], (Boolean) v);
            else if (v instanceof LocalDateTime) o.addProperty((String) kv[n], DT.format((LocalDateTime) v));
            else o.addProperty((String) kv[n], v.toString());
        }
        return o;
    }

    static JsonArray array(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static Stream<JsonElement> stream(JsonArray a) {
        return StreamSupport.stream(a.spliterator(), false);
    }

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** The strings of an array, or the field "field" of each object in it. */
    static List<String> strings(JsonObject o, String key, String field) {
        Function<JsonElement, String> f = field == null ? JsonElement::getAsString : el -> str(el.getAsJsonObject(), field);
        return stream(arr(o, key)).map(f).collect(Collectors.toList());
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    static Map<String, JsonObject> index(JsonObject seed, String key, String id) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonElement el : seed.getAsJsonArray(key)) m.put(str(el.getAsJsonObject(), id), el.getAsJsonObject());
        return m;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String fullName(JsonObject p) {
        return Stream.of(str(p, "lastName"), str(p, "firstName"), str(p, "secondName"))
                .filter(s -> s != null && !s.isEmpty()).collect(Collectors.joining(" "));
    }

    private String photo(JsonObject p) {
        return p.has("photo") ? str(p, "photo") : str(seed, "photo");
    }
}
