/*
 * Part of the stand-in server (stubs/server) that replaces the app's REST API and identity server
 * for local runs and tests. It is not the real service. This file: what is computed from the stored
 * data — schedules, daily calculations and balances, presence status, clock buttons, vacation.
 */
package stub;

import static stub.Util.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import stub.Store.Absence;
import stub.Store.Adjustment;
import stub.Store.Clocking;
import stub.Store.Holiday;
import stub.Store.Policy;
import stub.Store.User;

final class Calc {
    private final Store s;

    Calc(Store s) { this.s = s; }

    /** The scheduled window of a day by the user's weekly policy (holidays not applied), or null on a free day. */
    LocalTime[] window(User u, LocalDate d) {
        Policy p = s.policies.get(u.policyId);
        return p == null || d.isBefore(u.startDate) ? null : p.days.get(d.getDayOfWeek());
    }

    /** The public holiday on that day, unless the user has an absence that overrides it. */
    Holiday holiday(User u, LocalDate d) {
        Holiday h = s.holidays.get(d);
        if (h == null) return null;
        for (Absence a : s.absences) {
            if (a.userId.equals(u.id) && a.date.equals(d) && a.overridesHoliday && a.status != 3) return null;
        }
        return h;
    }

    String holidayDefId() {
        for (JsonObject d : s.absenceDefs.values()) if (Boolean.TRUE.equals(bool(d, "Holiday"))) return str(d, "Id");
        return null;
    }

    List<Clocking> clockings(User u, LocalDate d, boolean countedOnly) {
        List<Clocking> out = new ArrayList<>();
        for (Clocking c : s.clockings) {
            if (c.userId.equals(u.id) && (d == null || day(c.time).equals(d)) && (countedOnly ? Store.counts(c.status) : c.status != 3)) out.add(c);
        }
        out.sort(Comparator.comparing(c -> c.time));
        return out;
    }

    // ---- one day -------------------------------------------------------------------------------

    static final class Day {
        int planned, paid, paidAbsence, unpaid, missing, adjust;
        Integer daily;
        JsonObject policy;
        final List<JsonObject> segments = new ArrayList<>(), plannedSegments = new ArrayList<>();
        final JsonArray exceptions = new JsonArray(), accruals = new JsonArray(), shiftStarts = new JsonArray();
    }

    private static JsonObject segment(String name, Instant from, Instant to, int type, int minutes) {
        return o("CategoryDefinitionName", name, "StartTime", from, "EndTime", to, "Type", type, "Value", (double) minutes, "Color", null);
    }

    private JsonObject result(int code, String value) {
        JsonObject t = s.resultTypeByCode(code);
        if (t == null) return null;
        return o("Id", str(t, "Id"), "Name", str(t, "Name"), "Value", value, "ValueType", integer(t, "ValueType"), "CalculationResultTypeCode", code);
    }

    private static void addIf(JsonArray a, JsonObject x) { if (x != null) a.add(x); }

    Day compute(User u, LocalDate d, Instant now) {
        Day x = new Day();
        LocalDate today = day(now);
        boolean future = d.isAfter(today), isToday = d.equals(today);
        Policy pol = s.policies.get(u.policyId);
        Holiday hol = holiday(u, d);
        LocalTime[] w = hol == null ? window(u, d) : null;
        Instant ps = w == null ? null : at(d, w[0]), pe = w == null ? null : at(d, w[1]);
        int planned = w == null ? 0 : minutes(ps, pe);
        List<Instant[]> covered = new ArrayList<>();

        if (w != null) {
            x.policy = o("Name", pol.name, "Description", w[0] + " - " + w[1], "Color", pol.color);
            x.plannedSegments.add(segment(pol.name, ps, pe, 1, planned));
            if (pol.core != null) {
                x.plannedSegments.add(segment(pol.name, at(d, pol.core[0]), at(d, pol.core[1]), 2, minutes(at(d, pol.core[0]), at(d, pol.core[1]))));
            }
            x.shiftStarts.add(iso(ps));
        } else {
            x.policy = o("Name", "Free day", "Description", hol != null ? hol.name : "", "Color", 0);
        }

        int fullPlan = planned;
        for (Absence a : s.absences) {
            if (!a.userId.equals(u.id) || !a.date.equals(d) || !Store.counts(a.status)) continue;
            String name = s.name(s.absenceDefs, a.defId);
            boolean paid = !Boolean.FALSE.equals(bool(s.absenceDefs.get(a.defId), "Paid"));
            if (!a.partial) {
                if (w == null) continue;
                if (paid) {
                    x.paidAbsence += fullPlan;
                    x.segments.add(segment(name, ps, pe, 3, fullPlan));
                } else {
                    planned = 0;
                }
                covered.add(new Instant[] {ps, pe});
            } else {
                int m = minutes(a.from, a.to);
                if (paid) {
                    x.paidAbsence += m;
                    x.segments.add(segment(name, a.from, a.to, 6, m));
                } else {
                    planned = Math.max(0, planned - m);
                }
                covered.add(new Instant[] {a.from, a.to});
            }
        }
        x.paidAbsence = Math.min(x.paidAbsence, fullPlan);

        String state = null, stateName = null;
        Instant since = null, firstIn = null;
        int work = 0, pause = 0;
        List<Instant[]> intervals = new ArrayList<>();
        List<String> intervalStates = new ArrayList<>(), intervalNames = new ArrayList<>();
        for (Clocking c : clockings(u, d, true)) {
            if (state != null) {
                intervals.add(new Instant[] {since, c.time});
                intervalStates.add(state);
                intervalNames.add(stateName);
            }
            String effect = s.effect(c.defId);
            state = "Out".equals(effect) ? null : effect;
            stateName = s.name(s.clockDefs, c.defId);
            since = c.time;
            if (state != null && !"Break".equals(state) && firstIn == null) firstIn = c.time;
        }
        boolean openPast = false;
        if (state != null) {
            if (isToday) {
                Instant end = startOf(d.plusDays(1));
                end = now.isBefore(end) ? now : end;
                intervals.add(new Instant[] {since, end.isBefore(since) ? since : end});
                intervalStates.add(state);
                intervalNames.add(stateName);
            } else if (!future) {
                openPast = true;
            }
        }
        for (int i = 0; i < intervals.size(); i++) {
            Instant[] iv = intervals.get(i);
            int m = minutes(iv[0], iv[1]);
            if ("Break".equals(intervalStates.get(i))) {
                pause += m;
                x.segments.add(segment(intervalNames.get(i), iv[0], iv[1], 7, m));
            } else {
                work += m;
                x.segments.add(segment(intervalNames.get(i), iv[0], iv[1], 4, m));
                covered.add(iv);
            }
        }
        int paidBreak = Math.min(pause, pol == null ? 0 : pol.paidBreak);
        x.paid = work + paidBreak;
        x.unpaid = pause - paidBreak;

        for (Adjustment a : s.adjustments) {
            if (!a.userId.equals(u.id) || !a.date.equals(d) || !Store.counts(a.status)) continue;
            JsonObject def = s.adjustmentDefs.get(a.defId);
            int valueType = def == null ? 1 : integer(def, "CalculationResultTypeValueType");
            if (a.partial && a.from != null && a.to != null) {
                int m = minutes(a.from, a.to);
                x.paid += m;
                x.segments.add(segment(str(def, "Name"), a.from, a.to, 4, m));
                covered.add(new Instant[] {a.from, a.to});
            } else if (valueType == 1) {
                x.adjust += (int) Math.round(a.value);
            } else if (valueType == 2) {
                x.paid += (int) Math.round(a.value);
            } else {
                x.accruals.add(o("Id", a.defId, "Name", str(def, "Name"), "Value", num(a.value), "ValueType", 0,
                        "CalculationResultTypeCode", integer(def, "Code")));
            }
        }

        if (!future && ps != null && planned > 0) {
            Instant cut = isToday && now.isBefore(pe) ? now : pe;
            if (cut.isAfter(ps)) {
                for (Instant[] gap : subtract(ps, cut, covered)) {
                    int m = minutes(gap[0], gap[1]);
                    if (m <= 0) continue;
                    x.missing += m;
                    x.segments.add(segment(null, gap[0], gap[1], 5, m));
                }
            }
        }
        x.planned = planned;
        x.daily = future ? null : x.paid + x.paidAbsence + x.adjust - planned;

        if (ps != null && firstIn != null && minutes(ps, firstIn) > 0 && x.paidAbsence == 0) {
            addIf(x.exceptions, result(11, Integer.toString(minutes(ps, firstIn))));
        }
        if (openPast) addIf(x.exceptions, result(12, "1"));
        if (x.paid >= 240) addIf(x.accruals, result(21, "1"));
        if (x.daily != null && x.daily > 0) addIf(x.accruals, result(22, Integer.toString(x.daily)));
        if (firstIn != null) addIf(x.accruals, result(23, Long.toString(firstIn.getEpochSecond())));
        x.segments.sort(Comparator.comparing(j -> str(j, "StartTime") == null ? "" : instant(str(j, "StartTime")).toString()));
        return x;
    }

    /** Parts of [from, to) not covered by any of the intervals. */
    private static List<Instant[]> subtract(Instant from, Instant to, List<Instant[]> covered) {
        List<Instant[]> gaps = new ArrayList<>();
        gaps.add(new Instant[] {from, to});
        for (Instant[] c : covered) {
            List<Instant[]> next = new ArrayList<>();
            for (Instant[] g : gaps) {
                if (!c[0].isBefore(g[1]) || !c[1].isAfter(g[0])) {
                    next.add(g);
                    continue;
                }
                if (c[0].isAfter(g[0])) next.add(new Instant[] {g[0], c[0]});
                if (c[1].isBefore(g[1])) next.add(new Instant[] {c[1], g[1]});
            }
            gaps = next;
        }
        return gaps;
    }

    private static JsonObject calculated(Day x, Integer running) {
        JsonArray segments = new JsonArray(), planned = new JsonArray();
        x.segments.forEach(segments::add);
        x.plannedSegments.forEach(planned::add);
        return o("CalculationResultSummary", o("DailyBalanceValue", x.daily, "MissingPresenceValue", x.missing,
                        "PaidAbsenceValue", x.paidAbsence, "PaidPresenceValue", x.paid, "RunningBalanceValue", running,
                        "UnpaidPresenceValue", x.unpaid),
                "TimePolicy", x.policy, "Exceptions", x.exceptions, "Accruals", x.accruals, "ShiftStartMarkers", x.shiftStarts,
                "CalculationResultSegments", segments, "PlannedPresenceSegments", planned);
    }

    /** Recomputes the user's days from the start of the balance period up to end, and marks them valid. */
    void recalculate(User u, LocalDate end) {
        Instant now = now();
        int running = u.openingBalance;
        u.snapshot.clear();
        for (LocalDate d = s.balanceStart; !d.isAfter(end); d = d.plusDays(1)) {
            Day x = compute(u, d, now);
            Integer r = null;
            if (x.daily != null) {
                running += x.daily;
                r = running;
            }
            u.snapshot.put(d, calculated(x, r));
        }
        u.validThrough = end;
    }

    /** One DailyCalculation: stored events as they are now, calculated parts from the last Recalculate. */
    JsonObject daily(User u, LocalDate d, Instant now) {
        boolean valid;
        JsonObject calc;
        if (d.isBefore(s.balanceStart)) {
            valid = true;
            calc = calculated(compute(u, d, now), null);
        } else {
            valid = u.validThrough != null && !d.isAfter(u.validThrough);
            calc = u.snapshot.get(d);
            if (calc == null) calc = calculated(compute(u, d, now), null);
        }
        JsonArray absences = new JsonArray(), clockings = new JsonArray(), adjustments = new JsonArray();
        Holiday h = holiday(u, d);
        if (h != null) {
            absences.add(o("Id", h.id, "AbsenceDefinitionId", holidayDefId(), "AbsenceDefinitionName", h.name, "Status", 0,
                    "IsPartial", false, "PartialTimeFrom", null, "PartialTimeTo", null, "ApprovalRequest", null));
        }
        for (Absence a : s.absences) {
            if (a.userId.equals(u.id) && a.date.equals(d) && a.status != 3) absences.add(absence(a));
        }
        for (Clocking c : clockings(u, d, false)) {
            clockings.add(o("Id", c.id, "ClockingDefinitionId", c.defId, "ClockingDefinitionName", s.name(s.clockDefs, c.defId),
                    "Status", c.status, "Timestamp", c.time));
        }
        for (Adjustment a : s.adjustments) {
            if (a.userId.equals(u.id) && a.date.equals(d) && a.status != 3) adjustments.add(adjustment(a));
        }
        JsonObject out = o("Date", d, "IsCalculationValid", valid, "Absences", absences, "Clockings", clockings, "Adjustments", adjustments);
        for (Map.Entry<String, JsonElement> e : calc.entrySet()) out.add(e.getKey(), e.getValue().deepCopy());
        return out;
    }

    JsonObject absence(Absence a) {
        Store.Request r = null;
        for (Store.Request q : s.requests) if (q.id.equals(a.requestId)) r = q;
        return o("Id", a.id, "AbsenceDefinitionId", a.defId, "AbsenceDefinitionName", s.name(s.absenceDefs, a.defId), "Status", a.status,
                "IsPartial", a.partial, "PartialTimeFrom", a.from, "PartialTimeTo", a.to, "Comment", a.comment,
                "ApprovalRequest", r == null ? null : request(r));
    }

    JsonObject adjustment(Adjustment a) {
        JsonObject def = s.adjustmentDefs.get(a.defId);
        Instant dayStart = startOf(a.date);
        return o("Id", a.id, "Value", a.value, "AdjustmentDefinitionId", a.defId, "AdjustmentDefinitionName", str(def, "Name"),
                "CalculationResultTypeValueType", integer(def, "CalculationResultTypeValueType"), "Status", a.status,
                "PartialTimeFrom", a.from != null ? a.from : dayStart, "PartialTimeTo", a.to != null ? a.to : dayStart,
                "IsPartial", a.partial, "Timestamp", a.date, "Comment", a.comment);
    }

    JsonObject request(Store.Request r) {
        User u = s.users.get(r.userId), by = s.users.get(r.statusSetBy);
        JsonObject def = s.requestDefs.get(r.defId);
        return o("AdditionalData", o("AppliersComment", r.appliersComment, "ApproversComment", r.approversComment,
                        "IntegerValue", r.integerValue, "TimeValue", r.timeValue),
                "EventDefinitionId", r.defId, "EventDefinitionType", r.type, "EventDefinitionName", str(def, "Name"),
                "IconId", str(def, "IconId"), "Id", r.id, "PeriodEnd", r.end, "PeriodStart", r.start, "PeriodOptions", r.periodOptions,
                "Status", r.status, "StatusSetByUserId", r.statusSetBy, "StatusSetByUser", by == null ? "" : by.fullName(),
                "FirstName", u.first, "LastName", u.last, "UserName", u.userName, "UserId", u.id, "ModifiedOn", r.modifiedOn,
                "IsPartial", r.partial, "PartialTimeFrom", r.from, "PartialTimeTo", r.to, "OverrideHolidayAbsence", r.override);
    }

    /** Today's daily balance and the running balance up to now, computed live. */
    JsonObject presence(User u, Instant now) {
        LocalDate today = day(now);
        int running = u.openingBalance;
        Integer daily = null;
        for (LocalDate d = s.balanceStart; !d.isAfter(today); d = d.plusDays(1)) {
            Day x = compute(u, d, now);
            if (x.daily == null) continue;
            running += x.daily;
            if (d.equals(today)) daily = x.daily;
        }
        return o("Status", state(u, now).code, "Balance", daily == null ? null : (double) daily, "RunningBalance", (double) running);
    }

    // ---- presence status -----------------------------------------------------------------------

    static final class State {
        int code;
        Clocking last;
        String absenceName, absenceDefId, info;
    }

    State state(User u, Instant now) {
        LocalDate today = day(now);
        State st = new State();
        for (Clocking c : clockings(u, null, true)) if (!c.time.isAfter(now)) st.last = c;
        Clocking lastToday = st.last != null && day(st.last.time).equals(today) ? st.last : null;
        String effect = lastToday == null ? null : s.effect(lastToday.defId);
        if (effect != null && !"Out".equals(effect)) {
            st.code = switch (effect) {
                case "Break" -> 4;
                case "Offsite" -> 3;
                case "Home" -> 9;
                default -> 0;
            };
            if (st.code == 3 || st.code == 9) st.info = lastToday.comment != null ? lastToday.comment : s.name(s.clockDefs, lastToday.defId);
            return st;
        }
        Absence full = null, partialNow = null;
        for (Absence a : s.absences) {
            if (!a.userId.equals(u.id) || !a.date.equals(today) || !Store.counts(a.status)) continue;
            if (!a.partial) full = a;
            else if (!now.isBefore(a.from) && now.isBefore(a.to)) partialNow = a;
        }
        Holiday h = holiday(u, today);
        if (partialNow != null) {
            st.code = 6;
            st.absenceDefId = partialNow.defId;
            st.absenceName = s.name(s.absenceDefs, partialNow.defId);
        } else if (effect != null) {
            st.code = 1;
        } else if (full != null) {
            st.code = 5;
            st.absenceDefId = full.defId;
            st.absenceName = s.name(s.absenceDefs, full.defId);
        } else if (h != null) {
            st.code = 5;
            st.absenceDefId = holidayDefId();
            st.absenceName = h.name;
        } else if (st.last != null && !"Out".equals(s.effect(st.last.defId)) && day(st.last.time).equals(today.minusDays(1))) {
            st.code = 7;
        } else {
            st.code = 2;
        }
        if (st.absenceName != null) st.info = st.absenceName;
        return st;
    }

    JsonObject status(User u, State st) {
        Clocking c = st.last;
        return o("UserId", u.id, "FirstName", u.first, "MiddleName", u.middle == null ? "" : u.middle, "LastName", u.last,
                "UserStatus", st.code, "EventTimestamp", c == null ? null : c.time,
                "LastClockedEventClockingPointName", c == null ? null : s.pointName(c.pointId),
                "ClockingDefinitionName", c == null ? null : s.name(s.clockDefs, c.defId),
                "ClockingDefinitionId", c == null ? null : c.defId,
                "IsCalculationValid", u.validThrough != null && !u.validThrough.isBefore(today()),
                "UserPictureUri", null, "AbsenceDefinitionName", st.absenceName, "AbsenceDefinitionId", st.absenceDefId,
                "UserStatusAdditionalInfo", st.info);
    }

    JsonObject userPresence(User u, State st) {
        Clocking c = st.last;
        return o("UserId", u.id, "FirstName", u.first, "MiddleName", u.middle, "LastName", u.last, "UserStatus", st.code,
                "EventTimestamp", c == null ? null : c.time, "LastClockedEventClockingPointName", c == null ? null : s.pointName(c.pointId),
                "UserPictureUri", null, "UserStatusAdditionalInfo", st.info, "AbsenceDefinitionName", st.absenceName);
    }

    /** Whether a clocking with this effect makes sense in the given presence status. */
    static boolean enabled(String effect, int code) {
        boolean working = code == 0 || code == 3 || code == 9;
        return switch (effect) {
            case "Out" -> working || code == 4;
            case "Break" -> working;
            case "Offsite" -> code != 3;
            case "Home" -> code != 9;
            default -> code != 0;
        };
    }

    JsonArray buttons(int code) {
        JsonArray a = new JsonArray();
        for (JsonObject d : s.clockDefs.values()) {
            if (Boolean.FALSE.equals(bool(d, "IsActive"))) continue;
            a.add(o("ClockingDefinitionId", str(d, "Id"), "ClockingDefinitionName", str(d, "Name"), "IconId", str(d, "IconId"),
                    "IsEnabled", enabled(str(d, "Effect"), code), "Color", d.get("Color")));
        }
        return a;
    }

    // ---- vacation ------------------------------------------------------------------------------

    /** Vacation days used (not rejected) in the year, up to and including `until` when given. */
    double vacationUsed(User u, int year, LocalDate until) {
        double used = 0;
        for (Absence a : s.absences) {
            if (!a.userId.equals(u.id) || a.status == 3 || a.date.getYear() != year || (until != null && a.date.isAfter(until))) continue;
            if (!Boolean.TRUE.equals(bool(s.absenceDefs.get(a.defId), "Vacation"))) continue;
            if (!a.partial) {
                used += 1;
            } else {
                LocalTime[] w = window(u, a.date);
                int full = w == null ? 480 : (int) java.time.Duration.between(w[0], w[1]).toMinutes();
                used += minutes(a.from, a.to) / (double) full;
            }
        }
        return used;
    }

    double vacationLeft(User u, int year) { return u.vacationDays + u.carryOver - vacationUsed(u, year, null); }

    JsonObject vacationQuota(User u) {
        int year = today().getYear();
        LocalDate cut = LocalDate.of(year, 6, 30);
        double used = vacationUsed(u, year, null), carryUsed = Math.min(u.carryOver, vacationUsed(u, year, cut));
        return o("UserId", u.id,
                "PreviousPeriodVacationQuota", o("Value", u.carryOver - carryUsed, "ValueType", 0, "VacationCutDate", cut.toString()),
                "CurrentPeriodVacationQuota", o("Value", u.vacationDays - (used - carryUsed), "ValueType", 0,
                        "VacationTransferDate", LocalDate.of(year, 12, 31).toString()));
    }
}
