// Stand-in for the university's servers (mobile API, central API, documents bucket, students site,
// push server, Postmark's e-mail API, the course site's logout, images and course files): one HTTP
// server on this machine, answering from the data files in stubs/data and from each request. What
// the app sends (device tokens, e-mails) is recorded as files in a folder it is given.
package university;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UniversityServer {
    private static final String KEY_EXPIRED = "ERROR: key expired";
    private static final ZoneId CAMPUS_ZONE = ZoneId.of("America/New_York");
    private static final String DAY_LETTERS = "MTWRFSU";

    private final HttpServer server;
    private final Path data;
    private final Path records;
    private final String address;
    private final Gson gson = new Gson();

    public UniversityServer(int port, Path data, Path records) throws IOException {
        this.data = data;
        this.records = records;
        Files.createDirectories(records.resolve("mail"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
    }

    /** Starts the server alone, on the port given (0 picks one), recording into target/records. */
    public static void main(String[] args) throws IOException {
        UniversityServer server = new UniversityServer(Integer.parseInt(args[0]), Paths.get("stubs/data"), Paths.get("target/records"));
        server.start();
        System.out.println("University server at " + server.address() + " (-Dcampus.server=" + server.address() + ")");
    }

    public UniversityServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Scheme, host and port, as the app's "campus.server" setting takes them */
    public String address() {
        return address;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/iPhone/protected/")) mobile(exchange, path.substring(18), query);
            else if (path.startsWith("/prod/")) central(exchange, path.substring(6));
            else if (path.equals("/university-documents-live/teacher_evaluation_mode.json")) send(exchange, 200, "application/json", read("teacher_evaluation_mode.json"));
            else if (path.equals("/mobile-events-json/")) send(exchange, 200, "application/json", events());
            else if (path.equals("/mobile-app-banner")) send(exchange, 200, "application/json", banners());
            else if (path.equals("/mobile-app-feed")) send(exchange, 200, "application/rss+xml", read("news.xml").replace("${server}", address));
            else if (path.equals("/api/university_app/authorize/")) record(exchange, "push-tokens.txt", query.get("devicetoken") + " " + query.get("devicetype"), "OK");
            else if (path.equals("/email") && exchange.getRequestMethod().equals("POST")) email(exchange);
            else if (path.equals("/moodle/local/cmsso/") && "1".equals(query.get("logout"))) send(exchange, 200, "text/plain", "Logged out");
            else if (path.startsWith("/images/") || path.startsWith("/files/")) file(exchange, path.substring(1));
            else send(exchange, 404, "text/plain", "Not found: " + path);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    // ---- mobile API

    private void mobile(HttpExchange exchange, String method, Map<String, String> query) throws IOException {
        JsonObject student = json("student.json").getAsJsonObject();
        if (!student.get("userid").getAsString().equals(query.get("userid")) || !student.get("key").getAsString().equals(query.get("key"))) {
            send(exchange, 200, "text/plain", KEY_EXPIRED);
            return;
        }
        JsonObject account = json("account.json").getAsJsonObject();
        JsonObject answer = new JsonObject();
        switch (method) {
            case "getClassesTerm": answer.add("terms", classesTerm(query.get("term"))); break;
            case "getWeeklyClasses": answer.add("dates", weeklyClasses(LocalDate.parse(query.get("startdate")))); break;
            case "getGrades": answer = grades(query.get("term")); break;
            case "getExams": answer.add("entries", exams()); break;
            case "getFinance": answer = account.getAsJsonObject("finance"); break;
            case "getFinancialDetails":
                answer.add("financialSummary", account.get("financialSummary"));
                answer.add("futureCredits", account.get("futureCredits"));
                break;
            case "getPayments": answer.add("payments", account.get("payments")); break;
            case "getTerms":
                JsonElement charges = account.getAsJsonObject("charges").get(String.valueOf(query.get("termid")));
                answer.add("charges", charges != null ? charges : new JsonArray());
                break;
            case "getTeacherEvaluationKey":
                answer.addProperty("teacherevaluationkey", UUID.nameUUIDFromBytes((query.get("userid") + LocalDate.now()).getBytes(StandardCharsets.UTF_8)).toString());
                break;
            case "getRoomBooking": answer.addProperty("bookingurl", address + "/booking/?userid=" + query.get("userid")); break;
            case "authorizeGradesNotification":
                record(exchange, "grade-tokens.txt", query.get("devicetoken") + " " + query.get("devicetype") + " " + query.get("userid"), "{\"authorized\":true}");
                return;
            default: send(exchange, 404, "text/plain", "ERROR: unknown call " + method); return;
        }
        send(exchange, 200, "application/json", gson.toJson(answer));
    }

    /** Terms from terms.json, with dates as days from today */
    private JsonArray terms() throws IOException {
        return json("terms.json").getAsJsonArray();
    }

    private static LocalDate day(JsonObject object, String member) {
        return LocalDate.now().plusDays(object.get(member).getAsInt());
    }

    private static String termName(JsonObject term) {
        LocalDate start = day(term, "startDays");
        String season = start.getMonthValue() <= 4 ? "Winter" : start.getMonthValue() <= 8 ? "Summer" : "Fall";
        return season + " " + start.getYear();
    }

    private static String neighbour(JsonArray terms, int index, String member) {
        if (index < 0 || index >= terms.size()) return null;
        JsonObject term = terms.get(index).getAsJsonObject();
        return term.has(member) ? term.get("id").getAsString() : null;
    }

    private JsonArray classesTerm(String termId) throws IOException {
        JsonArray terms = terms();
        JsonArray answer = new JsonArray();
        for (int i = 0; i < terms.size(); i++) {
            JsonObject term = terms.get(i).getAsJsonObject();
            boolean now = !day(term, "startDays").isAfter(LocalDate.now()) && !day(term, "endDays").isBefore(LocalDate.now());
            if ("now".equals(termId) ? !now : !term.get("id").getAsString().equals(termId)) continue;
            JsonObject details = new JsonObject();
            details.addProperty("term", term.get("id").getAsString());
            details.addProperty("termName", termName(term));
            details.addProperty("previousTermId", neighbour(terms, i - 1, "courses"));
            details.addProperty("nextTermId", neighbour(terms, i + 1, "courses"));
            JsonArray courses = new JsonArray();
            for (JsonElement element : term.getAsJsonArray("courses")) courses.add(course(term, element.getAsJsonObject()));
            details.add("courses", courses);
            answer.add(details);
        }
        return answer;
    }

    /** A course in the server's raw form */
    private static JsonObject course(JsonObject term, JsonObject data) {
        DateTimeFormatter time = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
        JsonObject course = data.deepCopy();
        course.remove("building");
        course.remove("room");
        course.remove("buildingName");
        course.addProperty("id", term.get("id").getAsString() + data.get("courseId").getAsString());
        course.addProperty("startDate", day(term, "startDays") + "T00:00:00");
        course.addProperty("endDate", day(term, "endDays") + "T00:00:00");
        course.addProperty("startTime", LocalTime.parse(data.get("startTime").getAsString()).format(time));
        course.addProperty("endTime", LocalTime.parse(data.get("endTime").getAsString()).format(time));
        boolean located = data.has("building");
        course.addProperty("locationId", located ? data.get("building").getAsString() + ":" + data.get("room").getAsString() : "");
        course.addProperty("location", located ? data.get("building").getAsString() + ":" + data.get("buildingName").getAsString() + " " + data.get("room").getAsString() : "");
        return course;
    }

    /** The seven days from the start date on */
    private JsonArray weeklyClasses(LocalDate startDate) throws IOException {
        JsonArray dates = new JsonArray();
        for (LocalDate date = startDate; date.isBefore(startDate.plusDays(7)); date = date.plusDays(1)) {
            JsonArray classes = new JsonArray();
            char letter = DAY_LETTERS.charAt(date.getDayOfWeek().getValue() - 1);
            for (JsonElement termElement : terms()) {
                JsonObject term = termElement.getAsJsonObject();
                if (!term.has("courses") || date.isBefore(day(term, "startDays")) || date.isAfter(day(term, "endDays"))) continue;
                for (JsonElement element : term.getAsJsonArray("courses")) {
                    JsonObject course = element.getAsJsonObject();
                    if (course.get("dayOfWeek").getAsString().indexOf(letter) < 0) continue;
                    JsonObject dayClass = new JsonObject();
                    dayClass.addProperty("courseId", course.get("courseId").getAsString());
                    dayClass.addProperty("title", course.get("courseTitle").getAsString());
                    dayClass.addProperty("section", course.get("courseSection").getAsString());
                    dayClass.addProperty("description", course.get("courseDescription").getAsString());
                    dayClass.addProperty("location", course.has("building") ? course.get("building").getAsString() + " " + course.get("room").getAsString() : "");
                    dayClass.addProperty("startTime", course.get("startTime").getAsString());
                    dayClass.addProperty("endTime", course.get("endTime").getAsString());
                    classes.add(dayClass);
                }
            }
            JsonObject day = new JsonObject();
            day.addProperty("date", date.toString());
            day.add("courses", classes);
            dates.add(day);
        }
        return dates;
    }

    private JsonObject grades(String termId) throws IOException {
        JsonArray graded = new JsonArray();
        for (JsonElement term : terms()) if (term.getAsJsonObject().has("grades")) graded.add(term);
        int index = graded.size() - 1;
        for (int i = 0; i < graded.size(); i++)
            if (graded.get(i).getAsJsonObject().get("id").getAsString().equals(termId)) index = i;
        JsonObject term = graded.get(index).getAsJsonObject();
        JsonObject answer = new JsonObject();
        JsonObject termInfo = new JsonObject();
        termInfo.addProperty("id", term.get("id").getAsString());
        termInfo.addProperty("name", termName(term));
        answer.add("term", termInfo);
        answer.addProperty("previousTermId", neighbour(graded, index - 1, "grades"));
        answer.addProperty("nextTermId", neighbour(graded, index + 1, "grades"));
        answer.add("grades", term.get("grades"));
        return answer;
    }

    private JsonArray exams() throws IOException {
        JsonArray exams = json("exams.json").getAsJsonArray();
        for (JsonElement element : exams) {
            JsonObject exam = element.getAsJsonObject();
            if (exam.has("dayOffset"))
                exam.addProperty("examdate", LocalDate.now().plusDays(exam.remove("dayOffset").getAsInt()).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.CANADA)));
        }
        return exams;
    }

    // ---- central API

    private void central(HttpExchange exchange, String call) throws IOException {
        switch (call) {
            case "pkg_campuscard_sso.get_active_datetime_server_url": send(exchange, 200, "text/plain", address + "/prod/datetime"); break;
            case "pkg_campuscard_sso.get_active_login_server_url": send(exchange, 200, "text/plain", address + "/campuscard/login"); break;
            case "datetime": send(exchange, 200, "text/plain", LocalDateTime.now(CAMPUS_ZONE).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))); break;
            default: send(exchange, 404, "text/plain", "Not found: " + call);
        }
    }

    // ---- students site

    private String events() throws IOException {
        JsonObject events = new JsonObject();
        for (JsonElement element : json("events.json").getAsJsonArray()) {
            JsonObject event = element.getAsJsonObject();
            long start = LocalDate.now(CAMPUS_ZONE).plusDays(event.remove("dayOffset").getAsInt())
                    .atTime(event.remove("startHour").getAsInt(), 0).atZone(CAMPUS_ZONE).toEpochSecond();
            event.addProperty("date_start", start);
            event.addProperty("date_end", start + 3600L * event.remove("durationHours").getAsInt());
            events.add(event.get("id").getAsString(), event);
        }
        JsonObject answer = new JsonObject();
        answer.add("events", events);
        return gson.toJson(answer);
    }

    private String banners() throws IOException {
        JsonObject banners = new JsonObject();
        for (Map.Entry<String, JsonElement> type : json("banners.json").getAsJsonObject().entrySet()) {
            JsonArray urls = new JsonArray();
            for (JsonElement image : type.getValue().getAsJsonArray()) urls.add(address + "/images/" + image.getAsString());
            JsonObject banner = new JsonObject();
            banner.add("medium_src", urls);
            banners.add(type.getKey(), banner);
        }
        JsonObject answer = new JsonObject();
        answer.add("banners", banners);
        return gson.toJson(answer);
    }

    // ---- Postmark

    private void email(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("X-Postmark-Server-Token");
        if (token == null || !token.equals(json("student.json").getAsJsonObject().get("postmarkToken").getAsString())) {
            send(exchange, 401, "application/json", "{\"ErrorCode\":10,\"Message\":\"Bad or missing Server API token.\"}");
            return;
        }
        JsonObject message;
        try {
            message = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            message = new JsonObject();
        }
        for (String member : new String[] {"From", "To", "Subject", "TextBody"}) {
            if (!message.has(member) || message.get(member).isJsonNull() || message.get(member).getAsString().isEmpty()) {
                send(exchange, 422, "application/json", "{\"ErrorCode\":300,\"Message\":\"Invalid email request: " + member + " is missing.\"}");
                return;
            }
        }
        String id = UUID.randomUUID().toString();
        // Writes the message as a JSON file under records/mail instead of delivering it, as
        // Postmark would; the name starts with the time in milliseconds, so the files sort in
        // order of arrival.
        Files.writeString(records.resolve("mail").resolve(System.currentTimeMillis() + "-" + id + ".json"), gson.toJson(message));
        JsonObject answer = new JsonObject();
        answer.addProperty("To", message.get("To").getAsString());
        answer.addProperty("SubmittedAt", LocalDateTime.now().toString());
        answer.addProperty("MessageID", id);
        answer.addProperty("ErrorCode", 0);
        answer.addProperty("Message", "OK");
        send(exchange, 200, "application/json", gson.toJson(answer));
    }

    // ---- helpers

    private void record(HttpExchange exchange, String file, String line, String answer) throws IOException {
        Files.writeString(records.resolve(file), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        send(exchange, 200, answer.startsWith("{") ? "application/json" : "text/plain", answer);
    }

    private void file(HttpExchange exchange, String name) throws IOException {
        Path file = data.resolve(name).normalize();
        if (!file.startsWith(data.normalize()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found: " + name);
            return;
        }
        String type = Files.probeContentType(file);
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    private String read(String name) throws IOException {
        return Files.readString(data.resolve(name));
    }

    private JsonElement json(String name) throws IOException {
        return JsonParser.parseString(read(name));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
