/*
 * Part of the stand-in server (stubs/server) that replaces the app's REST API and identity server
 * for local runs and tests. It is not the real service. This file: JSON, date and error helpers.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.UUID;

final class Util {
    private Util() {}

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** Zone of the current request (header x-timezone), else the JVM default. */
    static final ThreadLocal<ZoneId> ZONE = new ThreadLocal<>();

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    static ZoneId zone() {
        ZoneId z = ZONE.get();
        return z != null ? z : ZoneId.systemDefault();
    }

    static ZoneId zoneOf(String header) {
        if (header == null || header.isBlank()) return null;
        try {
            return ZoneId.of(header.trim());
        } catch (DateTimeException e) {
            return null;
        }
    }

    static Instant now() { return Instant.now(); }
    static LocalDate today() { return LocalDate.now(zone()); }
    static String iso(Instant i) { return i == null ? null : ISO.format(i.atZone(zone())); }
    static String iso(LocalDate d) { return d == null ? null : ISO.format(d.atStartOfDay(zone())); }
    static Instant at(LocalDate d, LocalTime t) { return d.atTime(t).atZone(zone()).toInstant(); }
    static Instant startOf(LocalDate d) { return d.atStartOfDay(zone()).toInstant(); }
    static LocalDate day(Instant i) { return i.atZone(zone()).toLocalDate(); }
    static LocalTime time(Instant i) { return i.atZone(zone()).toLocalTime(); }
    static int minutes(Instant a, Instant b) { return (int) Duration.between(a, b).toMinutes(); }
    static String newId() { return UUID.randomUUID().toString(); }

    /** "2" for 2.0, "2.5" for 2.5. */
    static String num(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return Long.toString((long) v);
        return Double.toString(Math.round(v * 100) / 100.0);
    }

    /** ISO date-time with or without offset, or yyyy-MM-dd (start of that day); null, "" and "null" give null. */
    static Instant instant(String s) {
        if (s == null || s.isBlank() || s.equalsIgnoreCase("null")) return null;
        String v = s.trim().replace(' ', '+');
        try {
            if (v.length() == 10) return startOf(LocalDate.parse(v));
            try {
                return OffsetDateTime.parse(v).toInstant();
            } catch (DateTimeException e) {
                return LocalDateTime.parse(v).atZone(zone()).toInstant();
            }
        } catch (DateTimeException e) {
            throw bad("Invalid date: " + s);
        }
    }

    /** yyyy-MM-dd, or the day (in the request's zone) of an ISO date-time. */
    static LocalDate date(String s) {
        if (s == null || s.isBlank() || s.equalsIgnoreCase("null")) return null;
        String v = s.trim();
        if (v.length() == 10) {
            try {
                return LocalDate.parse(v);
            } catch (DateTimeException e) {
                throw bad("Invalid date: " + s);
            }
        }
        return day(instant(v));
    }

    static LocalTime hhmm(String s) { return s == null ? null : LocalTime.parse(s); }

    /** JSON object from key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Instant) return new JsonPrimitive(iso((Instant) v));
        if (v instanceof LocalDate) return new JsonPrimitive(iso((LocalDate) v));
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        throw new IllegalArgumentException("No JSON for " + v.getClass());
    }

    /** A copy of the object with only the given keys (missing ones as null). */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.has(k) ? src.get(k) : JsonNull.INSTANCE);
        return o;
    }

    static JsonElement get(JsonObject o, String k) {
        if (o == null) return null;
        for (String key : o.keySet()) {
            if (key.equalsIgnoreCase(k)) {
                JsonElement e = o.get(key);
                return e == null || e.isJsonNull() ? null : e;
            }
        }
        return null;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Integer integer(JsonObject o, String k) {
        String s = str(o, k);
        if (s == null || s.isBlank()) return null;
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw bad("Invalid number for " + k + ": " + s);
        }
    }

    static Double dbl(JsonObject o, String k) {
        String s = str(o, k);
        if (s == null || s.isBlank()) return null;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw bad("Invalid number for " + k + ": " + s);
        }
    }

    static Boolean bool(JsonObject o, String k) {
        String s = str(o, k);
        return s == null || s.isBlank() ? null : Boolean.parseBoolean(s);
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = get(o, k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** An error answered as JSON: {"Message": ...} (REST) or {"error": ...} (identity). */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        HttpError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    static HttpError bad(String message) { return new HttpError(400, o("Message", message)); }
    static HttpError notFound(String message) { return new HttpError(404, o("Message", message)); }
    static HttpError forbidden(String message) { return new HttpError(403, o("Message", message)); }
}
