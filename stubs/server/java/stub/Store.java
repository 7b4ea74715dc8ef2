/*
 * Part of the stand-in server (stubs/server) that replaces the app's REST API and identity server
 * for local runs and tests. It is not the real service. This file: the in-memory data, loaded from
 * the seed file (data.json) at each start, and the changes that requests make to it.
 */
package stub;

import static stub.Util.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    static final class User {
        String id, userName, password, first, middle, last, email, unitId, policyId, tenantId;
        List<String> tagIds = new ArrayList<>(), restrictions = new ArrayList<>();
        Set<String> claimKeys = new HashSet<>();      // "ClaimName/actionType"
        JsonArray claims = new JsonArray();
        double vacationDays, carryOver;
        int openingBalance;
        LocalDate startDate;                          // first day with a schedule (employment start)
        LocalDate validThrough;                       // calculations are valid up to this day
        Map<LocalDate, JsonObject> snapshot = new HashMap<>();

        String fullName() { return first + " " + last; }
    }

    static final class Policy {
        String id, name;
        int color, paidBreak;
        Map<DayOfWeek, LocalTime[]> days = new EnumMap<>(DayOfWeek.class);
        LocalTime[] core;
    }

    static final class Holiday { String id, name; LocalDate date; }

    static final class Clocking {
        String id, userId, defId, comment, pointId, requestId;
        Instant time;
        int status;
    }

    static final class Absence {
        String id, userId, defId, groupId, requestId, comment;
        LocalDate date;
        int status;
        boolean partial, overridesHoliday;
        Instant from, to, insertedOn;
    }

    static final class Adjustment {
        String id, userId, defId, requestId, comment;
        LocalDate date;
        double value;
        int status;
        boolean partial;
        Instant from, to;
    }

    static final class Request {
        String id, userId, defId, appliersComment, approversComment, integerValue, timeValue, statusSetBy;
        int type, periodOptions, status;
        LocalDate start, end;
        boolean partial;
        Boolean override;
        Double value;
        Instant from, to, modifiedOn;
    }

    /** Approval statuses that make an event count in calculations and presence. */
    static boolean counts(int status) { return status == 0 || status == 2 || status == 4; }

    final Map<String, JsonObject> clockDefs = new LinkedHashMap<>(), absenceDefs = new LinkedHashMap<>(),
            adjustmentDefs = new LinkedHashMap<>(), requestDefs = new LinkedHashMap<>(), points = new LinkedHashMap<>(),
            resultTypes = new LinkedHashMap<>(), units = new LinkedHashMap<>();
    final List<JsonObject> tags = new ArrayList<>(), settings = new ArrayList<>(), counters = new ArrayList<>(),
            presenceTypes = new ArrayList<>();
    final Map<String, String> claimTypes = new LinkedHashMap<>();
    final Map<String, Integer> claimActions = new LinkedHashMap<>();
    final Map<String, Policy> policies = new LinkedHashMap<>();
    final Map<LocalDate, Holiday> holidays = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Clocking> clockings = new ArrayList<>();
    final List<Absence> absences = new ArrayList<>();
    final List<Adjustment> adjustments = new ArrayList<>();
    final List<Request> requests = new ArrayList<>();
    final LocalDate balanceStart;
    final Calc calc;

    Store(Path file) {
        JsonObject d;
        try {
            d = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stub data " + file.toAbsolutePath(), e);
        }
        calc = new Calc(this);
        LocalDate today = today();
        Integer months = integer(d, "CalculationStartMonthsAgo");
        balanceStart = today.withDayOfMonth(1).minusMonths(months == null ? 3 : months);

        for (Map.Entry<String, JsonElement> e : obj(d, "ClaimTypes").entrySet()) claimTypes.put(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> e : obj(d, "ClaimActions").entrySet()) claimActions.put(e.getKey(), e.getValue().getAsInt());
        index(d, "ClockingDefinitions", clockDefs);
        index(d, "AbsenceDefinitions", absenceDefs);
        index(d, "AdjustmentDefinitions", adjustmentDefs);
        index(d, "ApprovalRequestDefinitions", requestDefs);
        index(d, "ClockingPoints", points);
        index(d, "CalculationResultTypes", resultTypes);
        index(d, "OrganizationUnits", units);
        list(d, "Tags", tags);
        list(d, "SystemSettings", settings);
        list(d, "CounterDefinitions", counters);
        list(d, "PresenceTypes", presenceTypes);

        for (JsonElement e : arr(d, "TimePolicies")) {
            JsonObject p = e.getAsJsonObject();
            Policy pol = new Policy();
            pol.id = str(p, "Id");
            pol.name = str(p, "Name");
            pol.color = integer(p, "Color") == null ? 0 : integer(p, "Color");
            pol.paidBreak = integer(p, "PaidBreakMinutes") == null ? 0 : integer(p, "PaidBreakMinutes");
            pol.core = range(str(p, "Core"));
            for (Map.Entry<String, JsonElement> day : obj(p, "Days").entrySet()) {
                pol.days.put(dayOfWeek(day.getKey()), range(day.getValue().getAsString()));
            }
            policies.put(pol.id, pol);
        }

        for (JsonElement e : arr(d, "Holidays")) {
            JsonObject h = e.getAsJsonObject();
            if (str(h, "Date") != null) {
                for (int y = today.getYear() - 1; y <= today.getYear() + 2; y++) {
                    addHoliday(LocalDate.parse(y + "-" + str(h, "Date")), str(h, "Name"));
                }
            } else if (integer(h, "InWorkdays") != null) {
                LocalDate x = today;
                for (int n = integer(h, "InWorkdays"); n > 0; ) {
                    x = x.plusDays(1);
                    if (x.getDayOfWeek().getValue() <= 5 && !holidays.containsKey(x)) n--;
                }
                addHoliday(x, str(h, "Name"));
            } else if (integer(h, "InDays") != null) {
                addHoliday(today.plusDays(integer(h, "InDays")), str(h, "Name"));
            }
        }

        JsonObject defaults = obj(d, "UserDefaults");
        for (JsonElement e : arr(d, "Users")) {
            JsonObject j = e.getAsJsonObject().deepCopy();
            for (String k : defaults.keySet()) if (!j.has(k)) j.add(k, defaults.get(k));
            users.put(str(j, "Id"), user(j));
        }
        for (JsonElement e : arr(d, "Users")) {
            JsonObject j = e.getAsJsonObject();
            seed(users.get(str(j, "Id")), obj(j, "Seed"));
        }
        for (User u : users.values()) calc.recalculate(u, today.minusDays(1));
    }

    private static void index(JsonObject d, String key, Map<String, JsonObject> into) {
        for (JsonElement e : arr(d, key)) into.put(str(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
    }

    private static void list(JsonObject d, String key, List<JsonObject> into) {
        for (JsonElement e : arr(d, key)) into.add(e.getAsJsonObject());
    }

    private static LocalTime[] range(String s) {
        if (s == null) return null;
        String[] p = s.split("-");
        return new LocalTime[] {LocalTime.parse(p[0].trim()), LocalTime.parse(p[1].trim())};
    }

    private static DayOfWeek dayOfWeek(String s) {
        for (DayOfWeek w : DayOfWeek.values()) if (w.name().startsWith(s.toUpperCase())) return w;
        throw new IllegalArgumentException("Unknown day " + s);
    }

    private void addHoliday(LocalDate date, String name) {
        Holiday h = new Holiday();
        h.id = "holiday-" + date;
        h.name = name;
        h.date = date;
        holidays.putIfAbsent(date, h);
    }

    private User user(JsonObject j) {
        User u = new User();
        u.id = str(j, "Id");
        u.userName = str(j, "UserName") != null ? str(j, "UserName") : str(j, "FirstName").toLowerCase() + "." + str(j, "LastName").toLowerCase();
        u.password = str(j, "Password");
        u.first = str(j, "FirstName");
        u.middle = str(j, "MiddleName");
        u.last = str(j, "LastName");
        u.email = str(j, "Email") != null ? str(j, "Email") : u.userName + "@welvevio.test";
        u.unitId = str(j, "OrganizationUnitId");
        u.policyId = str(j, "TimePolicyId");
        u.tenantId = str(j, "TenantId");
        u.vacationDays = dbl(j, "VacationDays") == null ? 0 : dbl(j, "VacationDays");
        u.carryOver = dbl(j, "VacationCarryOver") == null ? 0 : dbl(j, "VacationCarryOver");
        u.openingBalance = integer(j, "OpeningBalance") == null ? 0 : integer(j, "OpeningBalance");
        JsonObject seed = obj(j, "Seed");
        Integer started = integer(j, "StartedDaysAgo") != null ? integer(j, "StartedDaysAgo") : integer(seed, "HistoryDays");
        u.startDate = today().minusDays(started == null ? 0 : started);
        for (JsonElement t : arr(j, "TagIds")) u.tagIds.add(t.getAsString());
        for (JsonElement t : arr(j, "ClockingPointRestrictions")) u.restrictions.add(t.getAsString());
        for (JsonElement c : arr(j, "Claims")) {
            String[] p = c.getAsString().split("/");
            String claimId = claimTypes.get(p[0]);
            Integer action = claimActions.get(p[1]);
            if (claimId == null || action == null) throw new IllegalArgumentException("Unknown claim " + c);
            u.claimKeys.add(p[0] + "/" + action);
            u.claims.add(o("ClaimName", p[0], "ClaimId", claimId, "ClaimActionType", action,
                    "ClaimActionId", UUID.nameUUIDFromBytes((claimId + "/" + action).getBytes(StandardCharsets.UTF_8)).toString()));
        }
        return u;
    }

    boolean has(User u, String claim, String action) { return u.claimKeys.contains(claim + "/" + claimActions.get(action)); }

    // ---- seed ----------------------------------------------------------------------------------

    private void seed(User u, JsonObject s) {
        LocalDate today = today();
        Instant now = now();
        String point = str(s, "Point");
        Set<LocalDate> explicit = new HashSet<>();
        for (JsonElement e : arr(s, "Events")) {
            JsonObject x = e.getAsJsonObject();
            LocalDate d = today.plusDays(integer(x, "Day"));
            explicit.add(d);
            addClocking(u, str(x, "Def"), at(d, hhmm(str(x, "Time"))), str(x, "Comment"), str(x, "Point"), 0, null);
        }
        for (JsonElement e : arr(s, "Absences")) {
            JsonObject x = e.getAsJsonObject();
            String group = newId();
            for (LocalDate d = today.plusDays(integer(x, "From")); !d.isAfter(today.plusDays(integer(x, "To"))); d = d.plusDays(1)) {
                Absence a = newAbsence(u, str(x, "Def"), d, integer(x, "Status"), group, str(x, "Comment"));
                if (str(x, "PartialFrom") != null) {
                    a.partial = true;
                    a.from = at(d, hhmm(str(x, "PartialFrom")));
                    a.to = at(d, hhmm(str(x, "PartialTo")));
                }
            }
        }
        JsonObject p = obj(s, "PartialAbsenceNow");
        if (str(p, "Def") != null) {
            Instant from = now.minusSeconds(60L * integer(p, "StartedMinutesAgo"));
            Absence a = newAbsence(u, str(p, "Def"), day(from), 0, newId(), null);
            a.partial = true;
            a.from = from;
            a.to = from.plusSeconds(60L * integer(p, "Minutes"));
        }
        for (JsonElement e : arr(s, "Adjustments")) {
            JsonObject x = e.getAsJsonObject();
            Adjustment a = new Adjustment();
            a.id = newId();
            a.userId = u.id;
            a.defId = str(x, "Def");
            a.date = today.plusDays(integer(x, "Day"));
            a.value = dbl(x, "Value") == null ? 0 : dbl(x, "Value");
            a.comment = str(x, "Comment");
            adjustments.add(a);
        }
        for (JsonElement e : arr(s, "Requests")) {
            JsonObject x = e.getAsJsonObject();
            Request r = new Request();
            r.id = newId();
            r.userId = u.id;
            r.defId = str(x, "Def");
            r.type = integer(requestDefs.get(r.defId), "EventDefinitionType");
            r.start = today.plusDays(integer(x, "From"));
            r.end = today.plusDays(integer(x, "To"));
            r.periodOptions = integer(x, "PeriodOptions") == null ? 0 : integer(x, "PeriodOptions");
            r.appliersComment = str(x, "Comment") == null ? "" : str(x, "Comment");
            r.approversComment = str(x, "ApproversComment");
            r.status = integer(x, "Status");
            r.statusSetBy = str(x, "DecidedBy") != null ? str(x, "DecidedBy") : u.id;
            if (str(x, "Time") != null) r.from = at(r.start, hhmm(str(x, "Time")));
            if (str(x, "PartialFrom") != null) {
                r.partial = true;
                r.from = at(r.start, hhmm(str(x, "PartialFrom")));
                r.to = at(r.start, hhmm(str(x, "PartialTo")));
            }
            if (dbl(x, "Minutes") != null) r.value = dbl(x, "Minutes");
            if (dbl(x, "Value") != null) r.value = dbl(x, "Value");
            describeValue(r);
            r.modifiedOn = now.minusSeconds(3600L * (requests.size() + 1));
            requests.add(r);
            materialize(r);
        }
        int historyDays = integer(s, "HistoryDays") == null ? 0 : integer(s, "HistoryDays");
        for (LocalDate d = today.minusDays(historyDays); d.isBefore(today); d = d.plusDays(1)) {
            LocalTime[] w = calc.window(u, d);
            if (w == null || explicit.contains(d) || holidays.containsKey(d) || hasAbsence(u, d)) continue;
            int h = Math.abs((u.id + d).hashCode());
            addClocking(u, "cd-arrival", at(d, w[0].plusMinutes(h % 16 - 5)), null, point, 0, null);
            int planned = (int) java.time.Duration.between(w[0], w[1]).toMinutes();
            if (planned >= 360 && h % 7 != 0) {
                LocalTime b = LocalTime.of(12, 0).plusMinutes(h / 7 % 20);
                addClocking(u, "cd-break", at(d, b), null, null, 0, null);
                addClocking(u, "cd-arrival", at(d, b.plusMinutes(25 + h / 11 % 11)), null, point, 0, null);
            }
            addClocking(u, "cd-departure", at(d, w[1].plusMinutes(h / 13 % 31 - 10)), null, point, 0, null);
        }
        JsonArray todays = arr(s, "Today");
        Instant dayStart = startOf(today);
        for (int i = 0; i < todays.size(); i++) {
            JsonObject x = todays.get(i).getAsJsonObject();
            Instant t = now.minusSeconds(60L * integer(x, "MinutesAgo"));
            if (t.isBefore(dayStart)) t = dayStart.plusSeconds(i + 1L).isAfter(now) ? now : dayStart.plusSeconds(i + 1L);
            addClocking(u, str(x, "Def"), t, str(x, "Comment"), str(x, "Point"), 0, null);
        }
    }

    private boolean hasAbsence(User u, LocalDate d) {
        for (Absence a : absences) if (a.userId.equals(u.id) && a.date.equals(d) && a.status != 3) return true;
        return false;
    }

    // ---- changes -------------------------------------------------------------------------------

    Clocking addClocking(User u, String defId, Instant time, String comment, String pointId, int status, String requestId) {
        Clocking c = new Clocking();
        c.id = newId();
        c.userId = u.id;
        c.defId = defId;
        c.time = time;
        c.comment = comment;
        c.pointId = pointId;
        c.status = status;
        c.requestId = requestId;
        clockings.add(c);
        invalidate(u, day(time));
        return c;
    }

    Absence newAbsence(User u, String defId, LocalDate d, int status, String group, String comment) {
        Absence a = new Absence();
        a.id = newId();
        a.userId = u.id;
        a.defId = defId;
        a.date = d;
        a.status = status;
        a.groupId = group;
        a.comment = comment;
        a.insertedOn = now();
        absences.add(a);
        invalidate(u, d);
        return a;
    }

    /** Calculations of this user from day d on are stale until the next Recalculate. */
    void invalidate(User u, LocalDate d) {
        if (u.validThrough != null && !d.isAfter(u.validThrough)) u.validThrough = d.minusDays(1);
    }

    /** Days of [from, to] that a period option selects: 0 days with scheduled hours, 1 all days, 2 work days. */
    List<LocalDate> periodDays(User u, LocalDate from, LocalDate to, int option, boolean skipHolidays) {
        if (from == null || to == null) throw bad("The period needs a start and an end.");
        if (to.isBefore(from)) throw bad("The end of the period is before its start.");
        if (from.plusDays(366).isBefore(to)) throw bad("The period is longer than a year.");
        List<LocalDate> out = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            boolean ok = option == 1 || (option == 2 ? d.getDayOfWeek().getValue() <= 5 : calc.window(u, d) != null);
            if (ok && skipHolidays && holidays.containsKey(d)) ok = false;
            if (ok) out.add(d);
        }
        return out;
    }

    /** Existing absences (not rejected, not holidays) that a new absence on these days would overlap. */
    List<Absence> overlaps(User u, List<LocalDate> days, Instant partialFrom, Instant partialTo) {
        List<Absence> out = new ArrayList<>();
        for (Absence a : absences) {
            if (!a.userId.equals(u.id) || a.status == 3 || !days.contains(a.date)) continue;
            if (partialFrom != null && partialTo != null && a.partial) {
                LocalTime f = time(partialFrom), t = time(partialTo);
                if (!time(a.from).isBefore(t) || !f.isBefore(time(a.to))) continue;
            }
            out.add(a);
        }
        return out;
    }

    /** TimeValue/IntegerValue as the app shows them: "+1:30" for minutes, the instant for clockings. */
    void describeValue(Request r) {
        JsonObject def = requestDefs.get(r.defId);
        if (r.type == 1) r.timeValue = r.from == null ? null : iso(r.from);
        else if (Boolean.TRUE.equals(bool(def, "TimeValueRequired")) && r.value != null) {
            long m = Math.round(r.value);
            r.timeValue = (m < 0 ? "-" : "+") + Math.abs(m) / 60 + ":" + String.format("%02d", Math.abs(m) % 60);
        } else if (Boolean.TRUE.equals(bool(def, "NumericValueRequired")) && r.value != null) r.integerValue = num(r.value);
    }

    /** (Re)creates the absences, clocking or adjustment that a request stands for, with its status. */
    void materialize(Request r) {
        unmaterialize(r);
        User u = users.get(r.userId);
        invalidate(u, r.start);
        if (r.status == 3) return;
        String target = str(requestDefs.get(r.defId), "TargetDefinitionId");
        if (r.type == 2) {
            boolean override = Boolean.TRUE.equals(r.override);
            for (LocalDate d : periodDays(u, r.start, r.end, r.periodOptions, !override)) {
                Absence a = newAbsence(u, target, d, r.status, r.id, r.appliersComment);
                a.requestId = r.id;
                a.overridesHoliday = override && holidays.containsKey(d);
                if (r.partial && r.from != null && r.to != null) {
                    a.partial = true;
                    a.from = at(d, time(r.from));
                    a.to = at(d, time(r.to));
                }
            }
        } else if (r.type == 1) {
            Instant t = r.from;
            if (t == null) {
                LocalTime[] w = calc.window(u, r.start);
                t = at(r.start, w != null ? w[0] : LocalTime.of(8, 0));
            }
            addClocking(u, target, t, r.appliersComment, null, r.status, r.id);
        } else {
            Adjustment a = new Adjustment();
            a.id = newId();
            a.userId = u.id;
            a.defId = target;
            a.date = r.start;
            a.status = r.status;
            a.requestId = r.id;
            a.comment = r.appliersComment;
            if (r.from != null && r.to != null) {
                a.partial = true;
                a.from = r.from;
                a.to = r.to;
                a.value = minutes(r.from, r.to);
            } else {
                a.value = r.value == null ? 0 : r.value;
            }
            adjustments.add(a);
        }
    }

    void unmaterialize(Request r) {
        clockings.removeIf(c -> r.id.equals(c.requestId));
        absences.removeIf(a -> r.id.equals(a.requestId));
        adjustments.removeIf(a -> r.id.equals(a.requestId));
    }

    // ---- lookups -------------------------------------------------------------------------------

    User userByLogin(String login) {
        if (login == null) return null;
        for (User u : users.values()) {
            if (u.userName.equalsIgnoreCase(login.trim()) || u.email.equalsIgnoreCase(login.trim())) return u;
        }
        return null;
    }

    String effect(String clockDefId) {
        JsonObject d = clockDefs.get(clockDefId);
        return d == null ? "In" : str(d, "Effect");
    }

    String name(Map<String, JsonObject> defs, String id) {
        JsonObject d = defs.get(id);
        return d == null ? id : str(d, "Name");
    }

    String pointName(String pointId) { return pointId == null || !points.containsKey(pointId) ? null : str(points.get(pointId), "Name"); }

    /** The clocking point whose geofence holds the coordinates, or null. */
    String pointAt(double lat, double lon) {
        for (JsonObject p : points.values()) {
            for (JsonElement g : arr(p, "GeoLocations")) {
                JsonObject geo = g.getAsJsonObject();
                double dLat = Math.toRadians(dbl(geo, "Latitude") - lat), dLon = Math.toRadians(dbl(geo, "Longitude") - lon);
                double a = Math.pow(Math.sin(dLat / 2), 2)
                        + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(dbl(geo, "Latitude"))) * Math.pow(Math.sin(dLon / 2), 2);
                double metres = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                if (metres <= dbl(geo, "Radius")) return str(p, "Id");
            }
        }
        return null;
    }

    String pointOfBeacon(String beaconId) {
        for (JsonObject p : points.values()) {
            for (JsonElement b : arr(p, "Beacons")) if (str(b.getAsJsonObject(), "Id").equalsIgnoreCase(beaconId)) return str(p, "Id");
        }
        return null;
    }

    String setting(int type) {
        for (JsonObject s : settings) if (integer(s, "Type") == type) return str(s, "Value");
        return null;
    }

    JsonObject resultTypeByCode(int code) {
        for (JsonObject t : resultTypes.values()) if (integer(t, "Code") == code) return t;
        return null;
    }

    /** The unit and all units below it. */
    Set<String> unitTree(String unitId) {
        Set<String> out = new HashSet<>();
        out.add(unitId);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonObject u : units.values()) {
                if (out.contains(str(u, "ParentOrganizationUnitId")) && out.add(str(u, "Id"))) grew = true;
            }
        }
        return out;
    }
}
