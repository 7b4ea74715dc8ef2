/*
 * Part of the stand-in server (stubs/server) that replaces the app's REST API and identity server
 * for local runs and tests. It is not the real service. This file: the REST endpoints under
 * <address>/TimeSpaceAPI/api/v1/ (paths matched without regard to case), each working on the data
 * in Store. Every call needs a valid, unexpired Bearer token, else 401.
 */
package stub;

import static stub.Util.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import stub.Calc.State;
import stub.Store.Absence;
import stub.Store.Adjustment;
import stub.Store.Clocking;
import stub.Store.Holiday;
import stub.Store.Request;
import stub.Store.User;
import stub.StubServer.Req;
import stub.StubServer.Resp;

final class Rest {
    private static final Set<Integer> PRESENT = Set.of(0, 3, 4, 9), ABSENT = Set.of(1, 2, 5, 6, 8), MISSING = Set.of(7, 10);

    private final Store s;
    private final Calc c;
    private final Identity identity;

    Rest(Store s, Identity identity) {
        this.s = s;
        this.c = s.calc;
        this.identity = identity;
    }

    private static boolean is(Req r, List<String> p, String method, String... pattern) {
        if (!r.method.equals(method) || p.size() != pattern.length) return false;
        for (int i = 0; i < pattern.length; i++) if (!pattern[i].equals("*") && !pattern[i].equalsIgnoreCase(p.get(i))) return false;
        return true;
    }

    private static Resp ok(JsonElement e) { return Resp.ok(e); }

    private static JsonArray list(Collection<JsonObject> items, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject i : items) a.add(keys.length == 0 ? i.deepCopy() : pick(i, keys));
        return a;
    }

    Resp handle(Req r, List<String> p) {
        User me = identity.bearer(r.header("Authorization"));
        if (me == null) return Resp.json(401, o("Message", "Authorization has been denied for this request."));
        Instant now = now();

        // user and settings
        if (is(r, p, "GET", "UserInfo")) return ok(identity.userInfo(me));
        if (is(r, p, "GET", "SystemSettings")) return ok(list(s.settings, "Type", "Value"));
        if (is(r, p, "GET", "CounterDefinitions")) return ok(list(s.counters, "CalculationResultTypeId", "Visibility"));

        // clocking
        if (is(r, p, "GET", "clocks", "mobile")) {
            State st = c.state(me, now);
            return ok(o("ClockingButtons", c.buttons(st.code), "Status", c.status(me, st)));
        }
        if (is(r, p, "POST", "Clockings", "Authentic")) return ok(clockEvent(authentic(me, r.jsonObject(), now)));
        if (is(r, p, "POST", "Clockings", "Bulk")) return ok(bulkClockings(me, r.jsonObject()));
        if (is(r, p, "DELETE", "Clockings", "*", "Undo")) return undo(me, p.get(1));
        if (is(r, p, "DELETE", "Clockings", "*")) return deleteClocking(me, p.get(1));
        if (is(r, p, "GET", "ClockingDefinitions")) return ok(list(s.clockDefs.values(), "Id", "Name", "Type", "IsActive", "Code"));
        if (is(r, p, "GET", "ClockingDefinitions", "Personal")) {
            return ok(list(active(s.clockDefs.values(), me), "Id", "Name", "Type", "IsActive", "Code"));
        }
        if (is(r, p, "GET", "ClockingPoints", "Summary")) return ok(list(s.points.values(), "Id", "Name", "Beacons", "GeoLocations"));
        if (is(r, p, "GET", "Users", "*", "ClockingPointRestrictions")) {
            User u = target(me, p.get(1));
            JsonArray a = new JsonArray();
            for (String id : u.restrictions) a.add(o("Id", id, "ClockingPointId", id, "Name", s.pointName(id)));
            return ok(a);
        }

        // absences
        if (is(r, p, "GET", "AbsenceDefinitions")) return ok(list(s.absenceDefs.values(), ABSENCE_DEF));
        if (is(r, p, "GET", "AbsenceDefinitions", "Personal")) return ok(list(active(s.absenceDefs.values(), me), ABSENCE_DEF));
        if (is(r, p, "GET", "Absences", "Availability")) return ok(availability(me, r));
        if (is(r, p, "POST", "Absences", "Bulk")) return ok(bulkAbsences(me, r.jsonObject()));
        if (is(r, p, "GET", "Absences", "Personal")) return ok(personalAbsences(me, r));
        if (is(r, p, "DELETE", "Absences", "*")) return deleteAbsence(me, p.get(1), r.q("eventDeleteMode"));

        // adjustments
        if (is(r, p, "GET", "AdjustmentDefinitions")) return ok(list(s.adjustmentDefs.values(), ADJUSTMENT_DEF));
        if (is(r, p, "GET", "AdjustmentDefinitions", "Personal")) return ok(list(active(s.adjustmentDefs.values(), me), ADJUSTMENT_DEF));
        if (is(r, p, "POST", "Adjustments")) return ok(createAdjustment(me, r.jsonObject()));
        if (is(r, p, "DELETE", "Adjustments", "*")) return deleteAdjustment(me, p.get(1));

        // approval requests
        if (is(r, p, "GET", "ApprovalRequests", "ApprovalRequestDefinitions")) {
            return ok(list(s.requestDefs.values(), "Id", "Name", "RequestType", "StartTimeParameterRequired", "EndTimeParameterRequired",
                    "NumericValueRequired", "TimeValueRequired"));
        }
        if (is(r, p, "GET", "ApprovalRequests")) {
            requireManager(me);
            return ok(requests(r, q -> true));
        }
        if (is(r, p, "GET", "ApprovalRequests", "Personal")) return ok(requests(r, q -> q.userId.equals(me.id)));
        if (is(r, p, "POST", "ApprovalRequests")) return ok(c.request(createRequest(me, r.jsonObject(), now)));
        if (is(r, p, "PUT", "ApprovalRequests", "Bulk")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : r.jsonArray()) {
                JsonObject x = e.getAsJsonObject();
                out.add(c.request(decide(me, str(x, "ApprovalRequestId"), integer(x, "ApprovalAction"), null, now)));
            }
            return ok(out);
        }
        if (is(r, p, "PUT", "ApprovalRequests", "*")) {
            Integer action = r.q("approvalAction") == null ? null : Integer.valueOf(r.q("approvalAction"));
            return ok(c.request(decide(me, p.get(1), action, r.q("Comment"), now)));
        }
        if (is(r, p, "DELETE", "ApprovalRequests", "*")) {
            Request q = request(p.get(1));
            if (!q.userId.equals(me.id) && !manager(me)) throw forbidden("You may only delete your own requests.");
            s.requests.remove(q);
            s.unmaterialize(q);
            s.invalidate(s.users.get(q.userId), q.start);
            return Resp.empty();
        }

        // calculations and balances
        if (is(r, p, "GET", "Presence", "Current")) return ok(presenceList(me, r, now));
        if (is(r, p, "GET", "Presence", "Types")) return ok(list(s.presenceTypes, "Name", "Type"));
        if (is(r, p, "GET", "Presence", "*")) return ok(c.presence(target(me, p.get(1)), now));
        if (is(r, p, "GET", "UserCalculations", "*")) {
            User u = target(me, p.get(1));
            LocalDate from = date(r.q("dateFrom")), to = date(r.q("dateTo"));
            if (from == null || to == null) throw bad("dateFrom and dateTo are required.");
            if (to.isBefore(from) || from.plusDays(400).isBefore(to)) throw bad("The range is empty or longer than 400 days.");
            JsonArray days = new JsonArray();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) days.add(c.daily(u, d, now));
            return ok(o("DailyCalculations", days, "DateFrom", from, "DateTo", to));
        }
        if (is(r, p, "POST", "UserCalculations", "*", "Recalculate")) {
            User u = target(me, p.get(1));
            LocalDate end = r.body.isBlank() ? null : date(str(r.jsonObject(), "EndDate"));
            c.recalculate(u, end == null ? today() : end);
            return Resp.empty();
        }
        if (is(r, p, "GET", "UserCalculations", "*", "CalculationValues")) {
            User u = target(me, p.get(1));
            LocalDate d = r.q("date") == null ? today() : date(r.q("date"));
            int code = r.q("calculationResultTypeCode") == null ? 27 : Integer.parseInt(r.q("calculationResultTypeCode"));
            JsonArray values = new JsonArray();
            JsonObject type = s.resultTypeByCode(code);
            if (code == 27 && type != null) {
                values.add(o("Id", str(type, "Id"), "Name", str(type, "Name"), "Value", num(c.vacationLeft(u, d.getYear())),
                        "ValueType", integer(type, "ValueType"), "CalculationResultTypeCode", code));
            } else {
                Calc.Day x = c.compute(u, d, now);
                for (JsonArray a : List.of(x.exceptions, x.accruals)) {
                    for (JsonElement e : a) if (integer(e.getAsJsonObject(), "CalculationResultTypeCode") == code) values.add(e);
                }
            }
            boolean valid = u.validThrough != null && !d.isAfter(u.validThrough);
            return ok(o("UserId", u.id, "Date", r.q("date") == null ? d.toString() : r.q("date"), "IsCalculationValid", valid,
                    "CalculationResultValues", values));
        }
        if (is(r, p, "GET", "UserCalculations", "*", "VacationQuota")) return ok(c.vacationQuota(target(me, p.get(1))));

        // organisation
        if (is(r, p, "GET", "OrganizationUnits")) return ok(list(s.units.values(), "Id", "Name", "ParentOrganizationUnitId"));
        if (is(r, p, "GET", "Tags")) return ok(list(s.tags, "Id", "Name", "Color"));

        throw notFound("No endpoint " + r.method + " " + String.join("/", p));
    }

    private static final String[] ABSENCE_DEF = {"Id", "Name", "Type", "IsAvailableForAdminsOnly", "Code", "IsActive"};
    private static final String[] ADJUSTMENT_DEF = {"Id", "Name", "Type", "IsAvailableForAdminsOnly", "CalculationResultTypeValueType", "Code", "IsActive"};

    // ---- access --------------------------------------------------------------------------------

    private boolean manager(User u) { return s.has(u, "ApprovalRequests", "Manage"); }

    private void requireManager(User u) {
        if (!manager(u)) throw forbidden("You may not manage approval requests.");
    }

    /** The user a call is about: the caller, or (for managers) someone else. */
    private User target(User me, String userId) {
        if (userId == null || userId.isBlank() || userId.equalsIgnoreCase(me.id)) return me;
        User u = null;
        for (User x : s.users.values()) if (x.id.equalsIgnoreCase(userId)) u = x;
        if (u == null) throw notFound("No user " + userId + ".");
        if (!manager(me)) throw forbidden("You may not act on another user's data.");
        return u;
    }

    /** Active definitions; those for admins only just for managers. */
    private List<JsonObject> active(Collection<JsonObject> defs, User me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : defs) {
            if (Boolean.FALSE.equals(bool(d, "IsActive"))) continue;
            if (Boolean.TRUE.equals(bool(d, "IsAvailableForAdminsOnly")) && !manager(me)) continue;
            out.add(d);
        }
        return out;
    }

    // ---- clockings -----------------------------------------------------------------------------

    private JsonObject clockEvent(Clocking k) {
        return o("Id", k.id, "TimeStamp", k.time, "UserId", k.userId, "OriginalClockingDefinitionId", k.defId,
                "OriginalClockingDefinitionName", s.name(s.clockDefs, k.defId), "Comment", k.comment == null ? "" : k.comment,
                "ClockingPointId", k.pointId, "ClockingPointName", s.pointName(k.pointId));
    }

    private JsonObject clockDef(String id) {
        JsonObject def = id == null ? null : s.clockDefs.get(id);
        if (def == null || Boolean.FALSE.equals(bool(def, "IsActive"))) throw bad("Unknown or inactive clocking definition " + id + ".");
        return def;
    }

    private Clocking authentic(User me, JsonObject b, Instant now) {
        User u = target(me, str(b, "UserId"));
        JsonObject def = clockDef(str(b, "ClockingDefinitionId"));
        if (!s.has(u, "AllowClockingOnMobile", "Enabled")) throw forbidden("Clocking from a mobile device is not allowed for this user.");
        String point = str(b, "ClockingPointId");
        if (point != null && !s.points.containsKey(point)) throw bad("Unknown clocking point " + point + ".");
        if (point == null && str(b, "BeaconId") != null) point = s.pointOfBeacon(str(b, "BeaconId"));
        Double lat = dbl(b, "Latitude"), lon = dbl(b, "Longitude");
        if (point == null && lat != null && lon != null) point = s.pointAt(lat, lon);
        if (s.has(u, "RequireLocationBeforeClockingEvent", "Enabled") && (lat == null || lon == null)) {
            throw bad("A location is required before clocking.");
        }
        if (s.has(u, "MobileClientAllowGeoFencing", "Enabled") && point == null) throw bad("You are not at an allowed clocking point.");
        if (point != null && !u.restrictions.isEmpty() && !u.restrictions.contains(point)) {
            throw bad("You may not clock at " + s.pointName(point) + ".");
        }
        State st = c.state(u, now);
        if (!Calc.enabled(str(def, "Effect"), st.code)) throw bad(str(def, "Name") + " is not possible in your current status.");
        return s.addClocking(u, str(def, "Id"), now, str(b, "Comment"), point, 0, null);
    }

    private JsonArray bulkClockings(User me, JsonObject b) {
        User u = target(me, str(b, "UserId"));
        JsonObject def = clockDef(str(b, "ClockingDefinitionId"));
        Instant from = instant(str(b, "PeriodFrom")), to = instant(str(b, "PeriodTo"));
        if (from == null) throw bad("PeriodFrom is required.");
        if (to == null) to = from;
        Integer option = integer(b, "PeriodOptions");
        JsonArray out = new JsonArray();
        for (LocalDate d : s.periodDays(u, day(from), day(to), option == null ? 1 : option, false)) {
            out.add(clockEvent(s.addClocking(u, str(def, "Id"), at(d, time(from)), str(b, "Comment"), null, 0, null)));
        }
        return out;
    }

    private Clocking clocking(String id) {
        for (Clocking k : s.clockings) if (k.id.equalsIgnoreCase(id)) return k;
        throw notFound("No clocking " + id + ".");
    }

    private Resp undo(User me, String id) {
        Clocking k = clocking(id);
        if (!k.userId.equals(me.id) && !manager(me)) throw forbidden("You may only undo your own clockings.");
        s.clockings.remove(k);
        s.invalidate(s.users.get(k.userId), day(k.time));
        return Resp.empty();
    }

    private Resp deleteClocking(User me, String id) {
        Clocking k = clocking(id);
        boolean own = k.userId.equals(me.id);
        if (!manager(me) && !(own && (k.status == 1 || s.has(me, "EditDeleteClockings", "Delete")))) {
            throw forbidden("You may not delete this clocking.");
        }
        s.clockings.remove(k);
        s.invalidate(s.users.get(k.userId), day(k.time));
        return Resp.empty();
    }

    // ---- absences ------------------------------------------------------------------------------

    private JsonObject holidayJson(User u, Holiday h) {
        return o("Id", h.id, "UserId", u.id, "Timestamp", h.date, "AbsenceDefinitionId", c.holidayDefId(), "AbsenceDefinitionName", h.name,
                "InsertedOn", LocalDate.of(h.date.getYear(), 1, 1), "Origin", 0, "OriginDisplayName", "System", "Comment", null,
                "IsAuthentic", true, "IconId", "holiday", "IsCalculated", true, "Status", 0, "ApprovalRequest", null,
                "PartialTimeFrom", null, "PartialTimeTo", null, "PartialTimeDuration", 0, "IsPartial", false,
                "OverrideHolidayAbsence", false, "IsModified", false, "ModifiedByUser", null, "ModifiedOn", null);
    }

    private JsonObject absenceRecord(Absence a) {
        JsonObject def = s.absenceDefs.get(a.defId);
        return o("Id", a.id, "UserId", a.userId, "Timestamp", a.date, "AbsenceDefinitionId", a.defId, "AbsenceDefinitionName", str(def, "Name"),
                "InsertedOn", a.insertedOn, "Origin", 1, "OriginDisplayName", "Mobile", "Comment", a.comment, "IsAuthentic", true,
                "IconId", str(def, "IconId"), "IsCalculated", false, "Status", a.status, "ApprovalRequest", null,
                "PartialTimeFrom", a.from, "PartialTimeTo", a.to, "PartialTimeDuration", a.partial ? minutes(a.from, a.to) : 0,
                "IsPartial", a.partial, "OverrideHolidayAbsence", a.overridesHoliday, "IsModified", false, "ModifiedByUser", null,
                "ModifiedOn", null, "GroupId", a.groupId);
    }

    private JsonObject availability(User me, Req r) {
        User u = target(me, r.q("userId"));
        String defId = r.q("absenceDefinitionId");
        int type;
        if (defId != null && s.requestDefs.containsKey(defId)) type = integer(s.requestDefs.get(defId), "EventDefinitionType");
        else if (defId != null && s.absenceDefs.containsKey(defId)) type = 2;
        else throw bad("Unknown definition " + defId + ".");
        LocalDate from = date(r.q("dateFrom")), to = date(r.q("dateTo"));
        int option = r.q("periodOptions") == null ? 0 : Integer.parseInt(r.q("periodOptions"));
        List<LocalDate> days = s.periodDays(u, from, to, option, false);
        boolean partial = "true".equalsIgnoreCase(r.q("isPartial")), available = true;
        JsonArray holidays = new JsonArray();
        if (type == 2) {
            for (Absence a : s.overlaps(u, days, null, null)) if (!partial || !a.partial) available = false;
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                Holiday h = s.holidays.get(d);
                if (h != null) holidays.add(holidayJson(u, h));
            }
        }
        return o("HolidaysList", holidays, "IsAvailable", available, "DateFrom", from, "DateTo", to);
    }

    private JsonArray bulkAbsences(User me, JsonObject b) {
        User u = target(me, str(b, "UserId"));
        String defId = str(b, "AbsenceDefinitionId");
        JsonObject def = defId == null ? null : s.absenceDefs.get(defId);
        if (def == null || Boolean.FALSE.equals(bool(def, "IsActive")) || Boolean.TRUE.equals(bool(def, "Holiday"))) {
            throw bad("Unknown or inactive absence definition " + defId + ".");
        }
        boolean override = Boolean.TRUE.equals(bool(b, "OverrideHolidayAbsence"));
        boolean partial = Boolean.TRUE.equals(bool(b, "IsPartial"));
        Instant pf = partial ? instant(str(b, "PartialTimeFrom")) : null, pt = partial ? instant(str(b, "PartialTimeTo")) : null;
        if (partial && (pf == null || pt == null || !pt.isAfter(pf))) throw bad("A partial absence needs a start and a later end time.");
        Integer option = integer(b, "PeriodOptions");
        List<LocalDate> days = s.periodDays(u, date(str(b, "PeriodFrom")), date(str(b, "PeriodTo")), option == null ? 0 : option, !override);
        if (days.isEmpty()) throw bad("The period has no days to insert the absence on.");
        if (!s.overlaps(u, days, pf, pt).isEmpty()) throw bad("The period overlaps an existing absence.");
        int status = manager(me) || s.has(me, "AddAbsences", "Add") || s.has(me, "Absence", "Add") ? 0 : 1;
        String group = newId();
        JsonArray out = new JsonArray();
        for (LocalDate d : days) {
            Absence a = s.newAbsence(u, defId, d, status, group, str(b, "Comment"));
            a.overridesHoliday = override && s.holidays.containsKey(d);
            if (partial) {
                a.partial = true;
                a.from = at(d, time(pf));
                a.to = at(d, time(pt));
            }
            out.add(absenceRecord(a));
        }
        return out;
    }

    private JsonArray personalAbsences(User me, Req r) {
        LocalDate from = date(r.q("dateFrom")), to = date(r.q("dateTo"));
        Predicate<LocalDate> in = d -> (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
        List<JsonObject> out = new ArrayList<>();
        for (Absence a : s.absences) {
            if (!a.userId.equals(me.id) || a.status == 3 || !in.test(a.date)) continue;
            JsonObject def = s.absenceDefs.get(a.defId);
            out.add(o("Id", a.id, "Status", a.status, "AbsenceDefinitionType", integer(def, "Type"), "IsPartial", a.partial,
                    "IsCalculated", false, "AbsenceDefinitionName", str(def, "Name"), "Timestamp", a.date, "GroupId", a.groupId,
                    "PartialTimeFrom", a.from, "PartialTimeTo", a.to));
        }
        for (Holiday h : s.holidays.values()) {
            if (!in.test(h.date) || c.holiday(me, h.date) == null) continue;
            out.add(o("Id", h.id, "Status", 0, "AbsenceDefinitionType", integer(s.absenceDefs.get(c.holidayDefId()), "Type"),
                    "IsPartial", false, "IsCalculated", true, "AbsenceDefinitionName", h.name, "Timestamp", h.date, "GroupId", h.id,
                    "PartialTimeFrom", null, "PartialTimeTo", null));
        }
        out.sort(Comparator.comparing(j -> instant(str(j, "Timestamp"))));
        JsonArray a = new JsonArray();
        out.forEach(a::add);
        return a;
    }

    private Resp deleteAbsence(User me, String id, String mode) {
        if (id.startsWith("holiday-")) throw bad("Public holidays cannot be deleted.");
        Absence a = null;
        for (Absence x : s.absences) if (x.id.equalsIgnoreCase(id)) a = x;
        if (a == null) throw notFound("No absence " + id + ".");
        boolean own = a.userId.equals(me.id);
        if (!manager(me) && !(own && (a.status == 1 || s.has(me, "EditDeleteAbsences", "Delete")))) {
            throw forbidden("You may not delete this absence.");
        }
        List<Absence> gone = new ArrayList<>();
        if ("0".equals(mode)) {
            for (Absence x : s.absences) if (x.userId.equals(a.userId) && a.groupId.equals(x.groupId)) gone.add(x);
        } else {
            gone.add(a);
        }
        s.absences.removeAll(gone);
        for (Absence x : gone) s.invalidate(s.users.get(x.userId), x.date);
        return Resp.empty();
    }

    // ---- adjustments ---------------------------------------------------------------------------

    private JsonObject createAdjustment(User me, JsonObject b) {
        User u = target(me, str(b, "UserId"));
        String defId = str(b, "AdjustmentDefinitionId");
        JsonObject def = defId == null ? null : s.adjustmentDefs.get(defId);
        if (def == null || Boolean.FALSE.equals(bool(def, "IsActive"))) throw bad("Unknown or inactive adjustment definition " + defId + ".");
        LocalDate d = date(str(b, "Timestamp"));
        if (d == null) throw bad("Timestamp is required.");
        Adjustment a = new Adjustment();
        a.id = newId();
        a.userId = u.id;
        a.defId = defId;
        a.date = d;
        a.comment = str(b, "Comment");
        a.status = 0;
        Instant from = instant(str(b, "PartialTimeFrom")), to = instant(str(b, "PartialTimeTo"));
        if (from != null || to != null) {
            if (from == null || to == null || !to.isAfter(from)) throw bad("The interval needs a start and a later end time.");
            a.partial = true;
            a.from = at(d, time(from));
            a.to = at(d, time(to));
            a.value = minutes(a.from, a.to);
        } else {
            Double v = dbl(b, "Value");
            if (v == null) throw bad("Value is required.");
            a.value = v;
        }
        s.adjustments.add(a);
        s.invalidate(u, d);
        return c.adjustment(a);
    }

    private Resp deleteAdjustment(User me, String id) {
        Adjustment a = null;
        for (Adjustment x : s.adjustments) if (x.id.equalsIgnoreCase(id)) a = x;
        if (a == null) throw notFound("No adjustment " + id + ".");
        boolean own = a.userId.equals(me.id);
        if (!manager(me) && !(own && (a.status == 1 || s.has(me, "EditDeleteAdjustments", "Delete")))) {
            throw forbidden("You may not delete this adjustment.");
        }
        s.adjustments.remove(a);
        s.invalidate(s.users.get(a.userId), a.date);
        return Resp.empty();
    }

    // ---- approval requests ---------------------------------------------------------------------

    private Request request(String id) {
        for (Request q : s.requests) if (q.id.equalsIgnoreCase(id)) return q;
        throw notFound("No approval request " + id + ".");
    }

    private JsonArray requests(Req r, Predicate<Request> who) {
        LocalDate from = date(r.q("dateFrom")), to = date(r.q("dateTo"));
        Integer status = r.q("requestStatus") == null || r.q("requestStatus").isBlank() ? null : Integer.valueOf(r.q("requestStatus"));
        Integer type = r.q("eventDefinitionType") == null || r.q("eventDefinitionType").isBlank() ? null : Integer.valueOf(r.q("eventDefinitionType"));
        List<Request> found = new ArrayList<>();
        for (Request q : s.requests) {
            if (!who.test(q)) continue;
            if (from != null && q.end.isBefore(from)) continue;
            if (to != null && q.start.isAfter(to)) continue;
            if (status != null && status != 0 && q.status != status) continue;
            if (type != null && type != 0 && q.type != type) continue;
            found.add(q);
        }
        found.sort(Comparator.comparing((Request q) -> q.modifiedOn).reversed());
        JsonArray a = new JsonArray();
        for (Request q : found) a.add(c.request(q));
        return a;
    }

    private Request createRequest(User me, JsonObject b, Instant now) {
        String defId = str(b, "EventDefinitionId");
        JsonObject def = defId == null ? null : s.requestDefs.get(defId);
        if (def == null) throw bad("Unknown approval request definition " + defId + ".");
        User u = target(me, str(b, "UserId"));
        Request q = new Request();
        q.id = newId();
        q.userId = u.id;
        q.defId = str(def, "Id");
        q.type = integer(def, "EventDefinitionType");
        q.start = date(str(b, "PeriodStart"));
        if (q.start == null) throw bad("PeriodStart is required.");
        q.end = date(str(b, "PeriodEnd")) == null ? q.start : date(str(b, "PeriodEnd"));
        if (q.end.isBefore(q.start)) throw bad("The end of the period is before its start.");
        q.periodOptions = integer(b, "PeriodOptions") == null ? 0 : integer(b, "PeriodOptions");
        JsonObject data = obj(b, "AdditionalData");
        q.appliersComment = str(data, "AppliersComment") == null ? "" : str(data, "AppliersComment");
        if (Boolean.TRUE.equals(bool(def, "TimeValueRequired"))) {
            q.value = dbl(data, "TimeValue");
            if (q.value == null) throw bad("A time value is required.");
        } else if (Boolean.TRUE.equals(bool(def, "NumericValueRequired"))) {
            q.value = dbl(data, "IntegerValue");
            if (q.value == null) throw bad("A value is required.");
        }
        q.from = instant(str(b, "PartialTimeFrom"));
        q.to = instant(str(b, "PartialTimeTo"));
        if (Boolean.TRUE.equals(bool(def, "StartTimeParameterRequired")) && q.from == null) throw bad("A start time is required.");
        if (Boolean.TRUE.equals(bool(def, "EndTimeParameterRequired")) && q.to == null) throw bad("An end time is required.");
        if (q.from != null && q.to != null && !time(q.to).isAfter(time(q.from))) throw bad("The end time must be after the start time.");
        q.partial = q.from != null && q.to != null;
        q.override = bool(b, "OverrideHolidayAbsence");
        if (q.type == 2) {
            List<LocalDate> days = s.periodDays(u, q.start, q.end, q.periodOptions, !Boolean.TRUE.equals(q.override));
            if (days.isEmpty()) throw bad("The period has no days to insert the absence on.");
            if (!s.overlaps(u, days, q.partial ? q.from : null, q.partial ? q.to : null).isEmpty()) {
                throw bad("The period overlaps an existing absence.");
            }
        }
        q.status = s.has(u, "ApprovalRequests", "AddRequestAndPreApprove") ? 4 : 1;
        q.statusSetBy = me.id;
        q.modifiedOn = now;
        s.describeValue(q);
        s.requests.add(q);
        s.materialize(q);
        return q;
    }

    private Request decide(User me, String id, Integer action, String comment, Instant now) {
        requireManager(me);
        Request q = request(id == null ? "" : id);
        if (action == null || (action != 1 && action != 2)) throw bad("approvalAction must be 1 (approve) or 2 (reject).");
        int status = action == 1 ? 2 : 3;
        q.statusSetBy = me.id;
        if (comment != null) q.approversComment = comment;
        q.modifiedOn = now;
        boolean linked = s.absences.stream().anyMatch(a -> q.id.equals(a.requestId))
                || s.clockings.stream().anyMatch(k -> q.id.equals(k.requestId))
                || s.adjustments.stream().anyMatch(a -> q.id.equals(a.requestId));
        q.status = status;
        if (status == 3 || !linked) {
            s.materialize(q);
        } else {
            s.absences.stream().filter(a -> q.id.equals(a.requestId)).forEach(a -> a.status = status);
            s.clockings.stream().filter(k -> q.id.equals(k.requestId)).forEach(k -> k.status = status);
            s.adjustments.stream().filter(a -> q.id.equals(a.requestId)).forEach(a -> a.status = status);
            s.invalidate(s.users.get(q.userId), q.start);
        }
        return q;
    }

    // ---- presence list -------------------------------------------------------------------------

    private static Set<String> eqList(String v) {
        Set<String> out = new HashSet<>();
        if (v == null || v.isBlank()) return out;
        String list = v.contains(":") ? v.substring(v.indexOf(':') + 1) : v;
        for (String x : list.split(",")) if (!x.isBlank()) out.add(x.trim());
        return out;
    }

    private JsonObject presenceList(User me, Req r, Instant now) {
        if (!s.has(me, "PresenceView", "Enabled") && !s.has(me, "PresenceWidget", "Enabled")) {
            throw forbidden("You may not see the presence of others.");
        }
        int viewType = r.q("viewType") == null ? 6 : Integer.parseInt(r.q("viewType"));
        JsonObject view = null;
        for (JsonObject t : s.presenceTypes) if (integer(t, "Type") == viewType) view = t;
        if (view == null) throw bad("Unknown viewType " + viewType + ".");
        Set<Integer> statuses = new HashSet<>();
        for (JsonElement e : arr(view, "Statuses")) statuses.add(e.getAsInt());
        Set<String> units = new HashSet<>();
        for (String u : eqList(r.q("organizationUnitId"))) units.addAll(s.unitTree(u));
        Set<String> tags = eqList(r.q("tagId"));
        String term = r.q("searchTerm") == null ? "" : r.q("searchTerm").trim().toLowerCase(Locale.ROOT);

        List<User> base = new ArrayList<>();
        List<State> states = new ArrayList<>();
        int present = 0, absent = 0, missing = 0;
        for (User u : s.users.values()) {
            if (!units.isEmpty() && !units.contains(u.unitId)) continue;
            if (!tags.isEmpty() && u.tagIds.stream().noneMatch(tags::contains)) continue;
            String middle = u.middle == null ? " " : " " + u.middle + " ";
            String names = String.join("|", u.first + " " + u.last, u.last + " " + u.first, u.first + middle + u.last,
                    u.last + middle + u.first).toLowerCase(Locale.ROOT);
            if (!term.isEmpty() && !names.contains(term)) continue;
            State st = c.state(u, now);
            if (PRESENT.contains(st.code)) present++;
            if (ABSENT.contains(st.code)) absent++;
            if (MISSING.contains(st.code)) missing++;
            if (!statuses.contains(st.code)) continue;
            base.add(u);
            states.add(st);
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < base.size(); i++) order.add(i);
        Comparator<Integer> byName = Comparator.comparing((Integer i) -> base.get(i).last.toLowerCase(Locale.ROOT))
                .thenComparing(i -> base.get(i).first.toLowerCase(Locale.ROOT));
        if ("1".equals(r.q("presenceViewSortedBy"))) order.sort(Comparator.comparing((Integer i) -> states.get(i).code).thenComparing(byName));
        else order.sort(byName);
        int offset = r.q("offset") == null ? 0 : Math.max(0, Integer.parseInt(r.q("offset")));
        int limit = r.q("limit") == null ? 20 : Math.max(0, Integer.parseInt(r.q("limit")));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(order.size(), offset + limit); i++) {
            int k = order.get(i);
            page.add(c.userPresence(base.get(k), states.get(k)));
        }
        return o("AbsentUserCount", absent, "CalculatedPresenceTimeStamp", iso(now), "IsCalculationValid", true,
                "MissingUserCount", missing, "PresentUserCount", present, "UserPresences", page, "UsersCount", order.size());
    }
}
