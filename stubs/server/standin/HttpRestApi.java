// Stand-in for the REST API servers (vehicle authentication, driver shifts, vehicle, internal municipal API),
// which can't be had here. It issues HS256 JWTs with exp to the drivers and cars the dispatch stand-in knows
// (stubs/data/drivers.csv, cars.csv) when the app's client secret (stubs/data/http/rest.json) comes with them,
// refuses calls without a valid unexpired token, and keeps shifts, breaks, travels, checklists and availability.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.HttpStandIn.Reply;

public class HttpRestApi {
    private static final Pattern SHIFT_PATH = Pattern.compile("/driverShift/(\\d+)/(travel|checklist)");
    private final JsonObject data;
    private final List<Map<String, String>> drivers, cars;
    private final byte[] key = new byte[32];
    private long tokenSeconds;
    private int nextShiftId = 1;
    private int nextBreakId = 1;
    private final Map<Integer, JsonObject> shifts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> breaks = new LinkedHashMap<>();
    private final Map<Integer, JsonArray> travels = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> checklists = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> availability = new LinkedHashMap<>();

    HttpRestApi(Path dir) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("rest.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        drivers = DispatchData.csv(dir.resolveSibling("drivers.csv").toFile());
        cars = DispatchData.csv(dir.resolveSibling("cars.csv").toFile());
        tokenSeconds = data.get("tokenMinutes").getAsLong() * 60;
        new SecureRandom().nextBytes(key);
    }

    /** Lifetime of the tokens issued from now on; zero or less issues tokens that are already expired. */
    public synchronized void setTokenSeconds(long seconds) {
        tokenSeconds = seconds;
    }

    public synchronized List<JsonObject> shifts() {
        List<JsonObject> list = new ArrayList<>();
        shifts.values().forEach(s -> list.add(s.deepCopy()));
        return list;
    }

    public synchronized List<JsonObject> breaks(int shiftId) {
        List<JsonObject> list = new ArrayList<>();
        breaks.values().stream().filter(b -> b.get("driverShiftId").getAsInt() == shiftId).forEach(b -> list.add(b.deepCopy()));
        return list;
    }

    public synchronized int travelCount(int shiftId) {
        return travels.containsKey(shiftId) ? travels.get(shiftId).size() : 0;
    }

    public synchronized JsonObject availability(int vehicleId) {
        return availability.containsKey(vehicleId) ? availability.get(vehicleId).deepCopy() : null;
    }

    synchronized Reply handle(String method, String path, Map<String, String> query, String apiKey, String body) {
        if (method.equals("POST") && path.equals("/vehicle/authentication/alternate")) {
            return authenticate(JsonParser.parseString(body).getAsJsonObject());
        }
        JsonObject claims = verify(apiKey);
        if (claims == null) {
            return Reply.error(401, "missing, invalid or expired api_key");
        }
        int tmcId = claims.get("tmcId").getAsInt();
        Matcher m = SHIFT_PATH.matcher(path);
        String route = method + " " + (m.matches() ? "/driverShift/{id}/" + m.group(2) : path);
        switch (route) {
            case "POST /driverShift":
                return openShift(tmcId, JsonParser.parseString(body).getAsJsonObject());
            case "POST /driverShift/break":
                return postBreak(tmcId, JsonParser.parseString(body).getAsJsonObject());
            case "POST /driverShift/finish":
                return finishShift(tmcId, JsonParser.parseString(body).getAsJsonObject());
            case "POST /driverShift/{id}/travel":
                return postTravel(tmcId, Integer.parseInt(m.group(1)));
            case "POST /driverShift/{id}/checklist":
                return postChecklist(tmcId, Integer.parseInt(m.group(1)), JsonParser.parseString(body).getAsJsonObject());
            case "GET /driverShift/checklist":
                JsonObject checklist = ownShift(tmcId, Integer.parseInt(query.get("shiftId"))) == null ? null : checklists.get(Integer.parseInt(query.get("shiftId")));
                return checklist == null ? Reply.error(404, "no checklist for this shift") : Reply.json(checklist);
            case "POST /vehicle/postNextEstimatedAvailability":
                return postAvailability(tmcId, JsonParser.parseString(body).getAsJsonObject());
            case "GET /municipalCardNumberAPE":
                return cardNumber(query.get("customerId"));
            case "GET /municipalOrderAmountForAPE":
                return orderAmounts(query.get("customerId"));
            default:
                return Reply.error(404, "no such operation: " + route);
        }
    }

    private Reply authenticate(JsonObject req) {
        if (!data.get("clientSecret").getAsString().equals(text(req, "secret"))) {
            return Reply.error(401, "unknown client");
        }
        Map<String, String> driver = DispatchData.find(drivers, "userId", text(req, "username"));
        Map<String, String> car = DispatchData.find(cars, "reg", text(req, "regNumber"));
        if (driver == null || !driver.get("pin").equals(text(req, "pin")) || car == null) {
            return Reply.error(401, "unknown driver, PIN or vehicle");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("userId", Integer.parseInt(driver.get("userId")));
        claims.addProperty("driverId", Integer.parseInt(driver.get("shortUserId")));
        claims.addProperty("tmcId", Integer.parseInt(car.get("carId")));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + tokenSeconds);
        String input = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        reply.addProperty("jwt", input + "." + base64(hmac(input)));
        return Reply.json(reply);
    }

    /** The token's claims when it is ours and unexpired, else null. */
    private JsonObject verify(String token) {
        try {
            int dot = token.lastIndexOf('.');
            if (!MessageDigest.isEqual(token.substring(dot + 1).getBytes(StandardCharsets.UTF_8), base64(hmac(token.substring(0, dot))).getBytes(StandardCharsets.UTF_8))) {
                return null;
            }
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token.substring(token.indexOf('.') + 1, dot)), StandardCharsets.UTF_8)).getAsJsonObject();
            return claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000 ? claims : null;
        } catch (RuntimeException e) { // no token or not a JWT
            return null;
        }
    }

    private Reply openShift(int tmcId, JsonObject shift) {
        if (!shift.has("carId") || shift.get("carId").getAsInt() != tmcId || !shift.has("startDatetime") || !shift.has("driverId")) {
            return Reply.error(400, "carId of the token, driverId and startDatetime are needed");
        }
        shift.addProperty("id", nextShiftId++);
        shifts.put(shift.get("id").getAsInt(), shift);
        return Reply.json(shift);
    }

    private Reply postBreak(int tmcId, JsonObject b) {
        JsonObject shift = ownShift(tmcId, b.has("driverShiftId") ? b.get("driverShiftId").getAsInt() : -1);
        if (shift == null || shift.has("endDatetime")) {
            return Reply.error(404, "no open shift of this vehicle with that id");
        }
        if (!b.has("breakId") || b.get("breakId").getAsInt() == -1) {
            if (breaks.values().stream().anyMatch(o -> o.get("driverShiftId").equals(b.get("driverShiftId")) && !o.has("endDatetime"))) {
                return Reply.error(409, "the shift already has a break going on");
            }
            if (!b.has("startDatetime") || b.has("endDatetime")) {
                return Reply.error(400, "a new break needs startDatetime only");
            }
            b.addProperty("breakId", nextBreakId++);
            breaks.put(b.get("breakId").getAsInt(), b);
            return Reply.json(b);
        }
        JsonObject stored = breaks.get(b.get("breakId").getAsInt());
        if (stored == null || !stored.get("driverShiftId").equals(b.get("driverShiftId"))) {
            return Reply.error(404, "no such break in this shift");
        }
        if (stored.has("endDatetime") || !b.has("endDatetime")) {
            return Reply.error(409, "the break has already ended or no endDatetime was given");
        }
        return endBreak(stored, b.get("endDatetime"));
    }

    private Reply endBreak(JsonObject stored, JsonElement end) {
        Duration length = Duration.between(OffsetDateTime.parse(stored.get("startDatetime").getAsString()), OffsetDateTime.parse(end.getAsString()));
        if (length.isNegative()) {
            return Reply.error(400, "endDatetime is before startDatetime");
        }
        stored.add("endDatetime", end);
        stored.addProperty("duration", String.format("%02d:%02d:%02d", length.toHours(), length.toMinutes() % 60, length.getSeconds() % 60));
        return Reply.json(stored);
    }

    private Reply finishShift(int tmcId, JsonObject finish) {
        JsonObject shift = ownShift(tmcId, finish.has("id") ? finish.get("id").getAsInt() : -1);
        if (shift == null || shift.has("endDatetime")) {
            return Reply.error(404, "no open shift of this vehicle with that id");
        }
        if (!finish.has("endDatetime") || !finish.has("endKilometers") || finish.get("endKilometers").getAsFloat() < shift.get("startKilometers").getAsFloat()) {
            return Reply.error(400, "endDatetime and endKilometers (not below startKilometers) are needed");
        }
        for (JsonObject b : breaks.values()) { // a break still going on ends with the shift
            if (b.get("driverShiftId").getAsInt() == shift.get("id").getAsInt() && !b.has("endDatetime")) {
                endBreak(b, finish.get("endDatetime"));
            }
        }
        shift.add("endDatetime", finish.get("endDatetime"));
        shift.add("endKilometers", finish.get("endKilometers"));
        shift.add("endDriverId", finish.get("driverId"));
        return Reply.json(shift);
    }

    /** The vehicle reports a travel to the shift; the reply lists the shift's travels so far. */
    private Reply postTravel(int tmcId, int shiftId) {
        if (ownShift(tmcId, shiftId) == null) {
            return Reply.error(404, "no shift of this vehicle with that id");
        }
        JsonObject travel = new JsonObject();
        travel.addProperty("reportedAt", OffsetDateTime.now().withNano(0).toString());
        travels.computeIfAbsent(shiftId, k -> new JsonArray()).add(travel);
        JsonObject reply = new JsonObject();
        reply.addProperty("info", travels.get(shiftId).size() + " travels");
        reply.add("items", travels.get(shiftId));
        return Reply.json(reply);
    }

    private Reply postChecklist(int tmcId, int shiftId, JsonObject checklist) {
        if (ownShift(tmcId, shiftId) == null || checklist.get("driverShiftId").getAsInt() != shiftId) {
            return Reply.error(404, "no shift of this vehicle with that id");
        }
        checklists.put(shiftId, checklist);
        return Reply.json(checklist);
    }

    private Reply postAvailability(int tmcId, JsonObject post) {
        if (!post.has("vehicleId") || post.get("vehicleId").getAsInt() != tmcId || !post.has("estimatedTime")) {
            return Reply.error(400, "vehicleId of the token and estimatedTime are needed");
        }
        long minutes = Duration.between(OffsetDateTime.now(), OffsetDateTime.parse(post.get("estimatedTime").getAsString())).toMinutes();
        if (minutes < 0) {
            return Reply.error(400, "estimatedTime is in the past");
        }
        post.addProperty("minutesFromReport", minutes);
        availability.put(tmcId, post);
        return Reply.json(post);
    }

    private Reply cardNumber(String customerId) {
        JsonObject customer = find("municipalCustomers", c -> c.get("customerId").getAsString().equals(customerId));
        if (customer == null) {
            return Reply.error(404, "no municipal customer " + customerId);
        }
        JsonObject reply = new JsonObject();
        reply.add("cardNumber", customer.get("cardNumber"));
        reply.add("companyId", customer.get("companyId"));
        return Reply.json(reply);
    }

    /** Counts the customer's orders this month and next (monthsFromNow 0 and 1) against the monthly quota. */
    private Reply orderAmounts(String customerId) {
        JsonObject customer = find("municipalCustomers", c -> c.get("customerId").getAsString().equals(customerId));
        if (customer == null) {
            return Reply.error(404, "no municipal customer " + customerId);
        }
        int[] ordered = new int[2];
        int driven = 0;
        for (JsonElement e : customer.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            int month = order.get("monthsFromNow").getAsInt();
            if (month == 0 || month == 1) {
                ordered[month]++;
            }
            if (month == 0 && order.get("driven").getAsBoolean()) {
                driven++;
            }
        }
        int quota = customer.get("monthlyQuota").getAsInt();
        JsonObject reply = new JsonObject();
        reply.addProperty("thisMonthOrdered", ordered[0]);
        reply.addProperty("nextMonthOrdered", ordered[1]);
        reply.addProperty("thisMonthDriven", driven);
        reply.addProperty("thisMonthRemains", quota - ordered[0]);
        reply.addProperty("nextMonthRemains", quota - ordered[1]);
        return Reply.json(reply);
    }

    private JsonObject ownShift(int tmcId, int shiftId) {
        JsonObject shift = shifts.get(shiftId);
        return shift != null && shift.get("carId").getAsInt() == tmcId ? shift : null;
    }

    private JsonObject find(String list, java.util.function.Predicate<JsonObject> test) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (test.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    private byte[] hmac(String input) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(input.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
