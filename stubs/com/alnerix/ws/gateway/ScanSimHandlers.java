// Services of the gateway stand-in for scanning SIMs into stock, the scanned-SIM report and loyalty points.
// The operator's SIMs live in the state (seeded from scansim-data.txt): a scan check and an import read and move them
// into the dealer's stock with the scan time; the report and the loyalty points are computed from the SIMs in stock.
package com.alnerix.ws.gateway;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ScanSimHandlers {
    /** The dates the app sends: dd/MM/yyyy, or unpadded from the report's date picker. */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yyyy");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    static void register(Gateway gateway) throws IOException {
        gateway.state.seed("scansim-data.txt");
        LocalDateTime now = LocalDateTime.now();
        for (Map<String, String> sim : gateway.state.rows("scansim_sim")) {
            String daysAgo = sim.remove("daysAgo"), time = sim.remove("time"), activeDaysAgo = sim.remove("activeDaysAgo");
            LocalDateTime scanned = daysAgo.isEmpty() ? null
                    : LocalDate.now().minusDays(Long.parseLong(daysAgo)).atTime(LocalTime.parse(time));
            sim.put("scanTime", scanned == null ? "" : TIME.format(scanned.isAfter(now) ? now : scanned));
            sim.put("activeDate", activeDaysAgo.isEmpty() ? ""
                    : DATE.format(LocalDate.now().minusDays(Long.parseLong(activeDaysAgo))));
        }
        gateway.on("getLocationAgent", ScanSimHandlers::agentPoint);
        gateway.on("checkSerialImport", ScanSimHandlers::checkSerial);
        gateway.on("importSimByScanerMdealer", ScanSimHandlers::importSims);
        gateway.on("reportScanSerial", ScanSimHandlers::report);
        gateway.on("reportScanSerialDetal", ScanSimHandlers::reportDetail);
        gateway.on("getreportPointLoyaty", ScanSimHandlers::points);
        gateway.on("getreportPointLoyatyDetail", ScanSimHandlers::pointsDetail);
    }

    static Answer agentPoint(Call call) {
        Map<String, String> owner = owner(call);
        Map<String, String> point = owner == null ? null : call.state.find("scansim_agent", "isdn", owner.get("isdn"));
        if (point == null) {
            return Answer.error("1", "scansim_no_agent_point", "Your agent point is not registered.");
        }
        return Answer.ok().tag("x", point.get("x")).tag("y", point.get("y"));
    }

    static Answer checkSerial(Call call) {
        Map<String, String> owner = owner(call);
        if (owner == null) {
            return Answer.error("1", "invalid_request", "The request is invalid.");
        }
        Answer refused = refused(call.state, call.param("serial"));
        return refused != null ? refused : Answer.ok();
    }

    static Answer importSims(Call call) {
        Map<String, String> owner = owner(call);
        String serials = call.param("serial");
        if (owner == null || serials == null || serials.isBlank()) {
            return Answer.error("1", "invalid_request", "The request is invalid.");
        }
        Set<String> list = new LinkedHashSet<>(List.of(serials.trim().split(";")));
        for (String serial : list) {
            Answer refused = refused(call.state, serial);
            if (refused != null) {
                refused.messageCode += ":" + serial;
                return refused;
            }
        }
        String now = TIME.format(LocalDateTime.now());
        for (String serial : list) {
            Map<String, String> sim = call.state.find("scansim_sim", "serial", serial.trim());
            sim.put("dealer", owner.get("isdn"));
            sim.put("scanTime", now);
        }
        Answer answer = Answer.ok();
        answer.messageCode = "scansim_imported";
        answer.description = String.valueOf(list.size());
        return answer;
    }

    static Answer report(Call call) {
        return models(call, "startDate", "endDate", true);
    }

    static Answer reportDetail(Call call) {
        Answer refused = refusedReport(call, "startDate", "endDate");
        if (refused != null) {
            return refused;
        }
        Map<String, String> model = call.state.find("scansim_model", "name", String.valueOf(call.param("stockCode")));
        Answer answer = Answer.ok();
        for (Map<String, String> sim : scanned(call, "startDate", "endDate")) {
            if (model != null && sim.get("stockModel").equals(model.get("code"))) {
                StringBuilder xml = new StringBuilder("<stockSerialDetail>");
                Answer.element(xml, "serial", sim.get("serial"));
                Answer.element(xml, "create_date", sim.get("scanTime"));
                Answer.element(xml, "status", sim.get("activeDate").isEmpty() ? "0" : "1");
                answer.xml(xml.append("</stockSerialDetail>").toString());
            }
        }
        return answer;
    }

    static Answer points(Call call) {
        Answer answer = models(call, "fromDate", "toDate", false);
        if (!answer.errorCode.equals("0")) {
            return answer;
        }
        String isdn = owner(call).get("isdn");
        Map<String, String> loyalty = call.state.find("scansim_loyalty", "isdn", isdn);
        int lastYear = loyalty == null ? 0 : Integer.parseInt(loyalty.get("lastYear")), thisYear = 0;
        for (Map<String, String> sim : call.state.rows("scansim_sim")) {
            if (sim.get("dealer").equals(isdn)
                    && LocalDateTime.parse(sim.get("scanTime"), TIME).getYear() == LocalDate.now().getYear()) {
                thisYear++;
            }
        }
        int total = lastYear + thisYear;
        return answer.tag("totalLastYear", lastYear).tag("existPoint", lastYear)
                .tag("totalThisYear", thisYear).tag("scoreYear", thisYear).tag("totalScore", total)
                .tag("rankingLastYear", rank(call.state, lastYear)).tag("rankingThisYear", rank(call.state, total));
    }

    /**
     * One row per model of the SIMs scanned into the dealer's stock in the dates: how many (one loyalty point each)
     * and, for the scan report, how many of them are still idle in stock.
     */
    private static Answer models(Call call, String from, String to, boolean remain) {
        Answer refused = refusedReport(call, from, to);
        if (refused != null) {
            return refused;
        }
        List<Map<String, String>> sims = scanned(call, from, to);
        Answer answer = Answer.ok();
        for (Map<String, String> model : call.state.rows("scansim_model")) {
            int total = 0, idle = 0;
            for (Map<String, String> sim : sims) {
                if (sim.get("stockModel").equals(model.get("code"))) {
                    total++;
                    idle += sim.get("activeDate").isEmpty() ? 1 : 0;
                }
            }
            if (total > 0) {
                StringBuilder xml = new StringBuilder("<stockSerial>");
                Answer.element(xml, "stockModel", model.get("name"));
                Answer.element(xml, "stockModelCode", model.get("code"));
                Answer.element(xml, "total", total);
                Answer.element(xml, "remain", remain ? String.valueOf(idle) : null);
                answer.xml(xml.append("</stockSerial>").toString());
            }
        }
        return answer;
    }

    static Answer pointsDetail(Call call) {
        Answer refused = refusedReport(call, "fromDate", "toDate");
        if (refused != null) {
            return refused;
        }
        Answer answer = Answer.ok();
        for (Map<String, String> sim : scanned(call, "fromDate", "toDate")) {
            if (sim.get("stockModel").equals(call.param("stockModelCode"))) {
                StringBuilder xml = new StringBuilder("<stockSerialDetail>");
                Answer.element(xml, "serial", sim.get("serial"));
                Answer.element(xml, "create_date", sim.get("scanTime"));
                Answer.element(xml, "active_date", sim.get("activeDate"));
                answer.xml(xml.append("</stockSerialDetail>").toString());
            }
        }
        return answer;
    }

    /** Why this SIM can't go into the dealer's stock, or null when it can. */
    private static Answer refused(State state, String serial) {
        Map<String, String> sim = serial == null ? null : state.find("scansim_sim", "serial", serial.trim());
        if (sim == null) {
            return Answer.error("1", "scansim_serial_not_found", "This serial is not a SIM of the operator.");
        }
        if (!sim.get("dealer").isEmpty()) {
            return Answer.error("1", "scansim_serial_in_stock", "This SIM is already in a dealer's stock.");
        }
        return null;
    }

    private static Answer refusedReport(Call call, String from, String to) {
        LocalDate start = date(call.param(from)), end = date(call.param(to));
        if (owner(call) == null) {
            return Answer.error("1", "invalid_request", "The request is invalid.");
        }
        if (start == null || end == null || start.isAfter(end)) {
            return Answer.error("1", "scansim_invalid_date", "The dates are not valid.");
        }
        return null;
    }

    /** The SIMs scanned into the dealer's stock in the dates of the request, oldest first. */
    private static List<Map<String, String>> scanned(Call call, String from, String to) {
        LocalDate start = date(call.param(from)), end = date(call.param(to));
        List<Map<String, String>> sims = new ArrayList<>();
        for (Map<String, String> sim : call.state.rows("scansim_sim")) {
            if (sim.get("dealer").equals(owner(call).get("isdn"))) {
                LocalDate day = LocalDateTime.parse(sim.get("scanTime"), TIME).toLocalDate();
                if (!day.isBefore(start) && !day.isAfter(end)) {
                    sims.add(sim);
                }
            }
        }
        sims.sort((a, b) -> LocalDateTime.parse(a.get("scanTime"), TIME).compareTo(LocalDateTime.parse(b.get("scanTime"), TIME)));
        return sims;
    }

    private static String rank(State state, int points) {
        String rank = "";
        for (Map<String, String> row : state.rows("scansim_rank")) {
            if (points >= Integer.parseInt(row.get("from"))) {
                rank = row.get("name");
            }
        }
        return rank;
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.trim(), DAY);
        } catch (Exception e) {
            return null;
        }
    }

    /** The dealer named by dealerIsdn when it is the dealer of the token, else null. */
    private static Map<String, String> owner(Call call) {
        Map<String, String> dealer = call.state.dealer(call.param("dealerIsdn"));
        return dealer != null && dealer == call.dealer ? dealer : null;
    }
}
