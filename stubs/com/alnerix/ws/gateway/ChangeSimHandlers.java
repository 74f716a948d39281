// Services of the gateway stand-in for changing a SIM (outsource and 4G) and restoring a number. Customers, SIMs in
// stock, verifications, pending changes and restorable numbers live in the state (changesim-data.txt says what the
// columns hold). The change-SIM calls carry no token: the dealer is msisdn_agent, and the answers use the screens' own
// codes ("00" passes, "05" customer not found...), which the screens turn into text from their message maps.
package com.alnerix.ws.gateway;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChangeSimHandlers {
    static final String SUBSCRIBERS = "changesim_subscriber", SIMS = "changesim_sim", VERIFIED = "changesim_verify",
            CHANGES = "changesim_trans", RESTORABLE = "restore_number", CAPTCHAS = "restore_captcha";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final List<String> PHOTOS = List.of("OLD_SERIAL", "ID_CARD", "COMMITED_FORM");

    static void register(Gateway gateway) throws IOException {
        gateway.state.seed("changesim-data.txt");
        gateway.open("verifyChangeSimOutSource", call -> verifyCustomer(call, false));
        gateway.open("verifyChangeSimContactOutSource", call -> verifyCustomer(call, true));
        gateway.open("verifyChangeSimOutSourceNew", call -> validate(call, "OA", false));
        gateway.open("verifyChangeKitOutSource", call -> validate(call, "OA", true));
        gateway.open("verifyChangeSim", call -> validate(call, "4G", false));
        gateway.open("verifyChangeKit", call -> validate(call, "4G", true));
        gateway.open("changeSimOutSource", ChangeSimHandlers::change);
        gateway.on("getCaptchaRestore", call -> Answer.ok().tag("Captcha", newCaptcha(call)));
        gateway.on("searchRestoreNumber", ChangeSimHandlers::search);
        gateway.on("getListReasonRestoreNumber", ChangeSimHandlers::reasons);
        gateway.on("requestRestoreNumber", ChangeSimHandlers::restore);
    }

    /** An outsource agent proves the customer owns the number: the old SIM's last 6 digits, or the 3 numbers it calls. */
    static Answer verifyCustomer(Call call, boolean byContacts) {
        Map<String, String> agent = call.state.dealer(call.param("msisdn_agent"));
        Map<String, String> customer = subscriber(call.state, call.param("msisdn_customer"));
        Answer refused = refused(agent, customer, "OA");
        if (refused != null) {
            return refused;
        }
        if (byContacts) {
            Set<String> called = Set.of(State.localIsdn(customer.get("contact1")),
                    State.localIsdn(customer.get("contact2")), State.localIsdn(customer.get("contact3")));
            for (int i = 1; i <= 3; i++) {
                if (!called.contains(State.localIsdn(call.param("contact_" + i)))) {
                    return Answer.error(String.valueOf(181 + i), "", "Contact number " + i + " is not a number the customer calls.");
                }
            }
        } else if (call.param("last_serial").length() < 6 || !customer.get("serial").endsWith(call.param("last_serial"))) {
            return Answer.error("08", "", "The serial is not the one of the customer's SIM.");
        }
        call.state.rows(VERIFIED).removeIf(row -> row.get("agent").equals(agent.get("isdn"))
                && row.get("customer").equals(customer.get("isdn")));
        call.state.rows(VERIFIED).add(row("agent", agent.get("isdn"), "customer", customer.get("isdn"),
                "method", byContacts ? "contacts" : "serial"));
        return passed("The customer is verified.");
    }

    /** Checks the new SIM (a bare SIM found by its last digits, or a KIT found by its number) and keeps the change pending. */
    static Answer validate(Call call, String type, boolean kit) {
        Map<String, String> agent = call.state.dealer(call.param("msisdn_agent"));
        Map<String, String> customer = subscriber(call.state, call.param("msisdn_customer"));
        Answer refused = refused(agent, customer, type);
        if (refused != null) {
            return refused;
        }
        if (type.equals("OA") && verified(call.state, agent, customer) == null) {
            return Answer.error("09", "", "The customer has not been verified for a SIM change.");
        }
        String last = call.param("last_serial");
        Map<String, String> sim = null;
        if (kit) {
            for (Map<String, String> row : call.state.rows(SIMS)) {
                if (!row.get("isdn").isEmpty() && State.localIsdn(row.get("isdn"))
                        .equals(State.localIsdn(call.param("new_msisdn_customer")))) {
                    sim = row;
                }
            }
            if (sim == null) {
                return Answer.error("12", "", "No KIT has this number.");
            }
            if (!sim.get("status").equals("free")) {
                return Answer.error("13", "", "This KIT is already activated.");
            }
            if (!sameIsdn(sim.get("dealer"), agent.get("isdn"))) {
                return Answer.error("16", "", "This KIT is not in your stock.");
            }
            if (last.length() < 6 || !sim.get("serial").endsWith(last)) {
                return Answer.error("08", "", "The serial is not the one of this KIT.");
            }
        } else {
            for (Map<String, String> row : call.state.rows(SIMS)) {
                if (sim == null && last.length() >= 6 && row.get("serial").endsWith(last) && row.get("isdn").isEmpty()
                        && row.get("status").equals("free") && sameIsdn(row.get("dealer"), agent.get("isdn"))) {
                    sim = row;
                }
            }
            if (sim == null) {
                return Answer.error("16", "", "No free SIM with this serial is in your stock.");
            }
        }
        if (type.equals("4G") && !sim.get("type").equals("usim")) {
            return Answer.error("15", "", "This SIM is not a 4G USIM.");
        }
        Map<String, String> change = row("transId", String.format("CS%08d", call.state.rows(CHANGES).size() + 1),
                "type", type, "agent", agent.get("isdn"), "customer", customer.get("isdn"), "serial", sim.get("serial"),
                "status", "pending");
        call.state.rows(CHANGES).add(change);
        Answer answer = passed("The new SIM is valid. Confirm the change.");
        answer.transId = change.get("transId");
        return answer;
    }

    /** The confirmed change: the customer's number moves onto the new SIM, which leaves the stock. */
    static Answer change(Call call) {
        Map<String, String> change = call.state.find(CHANGES, "transId", call.param("trans_id"));
        if (change == null || !change.get("status").equals("pending")) {
            return Answer.error("10", "", "There is no pending SIM change with this transaction id.");
        }
        Map<String, String> sim = call.state.find(SIMS, "serial", change.get("serial"));
        if (!sim.get("status").equals("free")) {
            return Answer.error("16", "", "The new SIM is no longer in stock.");
        }
        Map<String, String> customer = subscriber(call.state, change.get("customer"));
        customer.put("serial", sim.get("serial"));
        customer.put("usim", String.valueOf(customer.get("usim").equals("true") || sim.get("type").equals("usim")));
        sim.put("status", "used");
        sim.put("isdn", customer.get("isdn"));
        change.put("status", "done");
        call.state.rows(VERIFIED).remove(verified(call.state, call.state.dealer(change.get("agent")), customer));
        return passed("The number " + customer.get("isdn") + " is now on the SIM " + sim.get("serial") + ".");
    }

    /** Finds a cancelled number; a dealer whose last search found nothing (or had a wrong captcha) must type a captcha. */
    static Answer search(Call call) {
        Map<String, String> pending = call.state.find(CAPTCHAS, "dealer", call.dealer.get("isdn"));
        if (pending != null && !pending.get("code").equalsIgnoreCase(call.param("captchaCode").trim())) {
            return askCaptcha(call, "restore_wrong_captcha", "The captcha is not correct. Type the new one.");
        }
        call.state.rows(CAPTCHAS).remove(pending);
        Map<String, String> number = null;
        for (Map<String, String> row : call.state.rows(RESTORABLE)) {
            if (sameIsdn(row.get("isdn"), call.param("isdn")) && row.get("status").equals("cancelled")) {
                number = row;
            }
        }
        if (number == null) {
            return askCaptcha(call, "restore_not_found", "This number is not a cancelled number that can be restored.");
        }
        StringBuilder subscriber = new StringBuilder("<subscriber>");
        Answer.element(subscriber, "isdn", number.get("isdn"));
        Answer.element(subscriber, "subId", number.get("subId"));
        return Answer.ok().tag("isCaptcha", "0").xml(subscriber.append("</subscriber>").toString());
    }

    static Answer reasons(Call call) {
        StringBuilder xml = new StringBuilder();
        for (Map<String, String> reason : call.state.rows("restore_reason")) {
            xml.append("<reasonRestore>");
            Answer.element(xml, "reasonId", reason.get("reasonId"));
            Answer.element(xml, "name", reason.get("name"));
            xml.append("</reasonRestore>");
        }
        return Answer.ok().xml(xml.toString());
    }

    /** Restores a cancelled number on a free SIM of the dealer's stock, with the photos of old SIM, ID card and form. */
    static Answer restore(Call call) {
        Element request = call.objects.get(0);
        Map<String, String> number = call.state.find(RESTORABLE, "subId", text(request, "subId"));
        if (number == null || !sameIsdn(number.get("isdn"), text(request, "isdn"))
                || !number.get("status").equals("cancelled")) {
            return Answer.error("1", "restore_not_found", "This number is not a cancelled number that can be restored.");
        }
        if (call.state.find("restore_reason", "reasonId", text(request, "reasonId")) == null) {
            return Answer.error("1", "restore_reason_invalid", "The reason is not valid.");
        }
        Map<String, String> sim = call.state.find(SIMS, "serial", text(request, "serial").trim());
        if (sim == null || !sim.get("isdn").isEmpty() || !sim.get("status").equals("free")
                || !sameIsdn(sim.get("dealer"), call.dealer.get("isdn"))) {
            return Answer.error("1", "restore_serial_not_in_stock", "No free SIM with this serial is in your stock.");
        }
        List<String> photos = new ArrayList<>();
        NodeList images = request.getElementsByTagName("lstImage");
        for (int i = 0; i < images.getLength(); i++) {
            byte[] jpeg = Base64.getMimeDecoder().decode(text((Element) images.item(i), "data"));
            if (jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8) {
                photos.add(text((Element) images.item(i), "name"));
            }
        }
        if (!photos.containsAll(PHOTOS)) {
            return Answer.error("1", "restore_photos_missing", "The photos of the old SIM, the ID card and the form are needed.");
        }
        number.put("status", "restored");
        number.put("serial", sim.get("serial"));
        sim.put("status", "used");
        sim.put("isdn", number.get("isdn"));
        call.state.rows("restore_request").add(row("isdn", number.get("isdn"), "subId", number.get("subId"),
                "reasonId", text(request, "reasonId"), "serial", sim.get("serial"), "dealer", call.dealer.get("isdn"),
                "photos", String.join(",", photos)));
        Answer answer = Answer.ok();
        answer.description = "The number " + number.get("isdn") + " is restored on the SIM " + sim.get("serial") + ".";
        return answer;
    }

    /** The first refusal that applies to the agent and the customer, in the screens' codes; null when none. */
    private static Answer refused(Map<String, String> agent, Map<String, String> customer, String type) {
        if (agent == null) {
            return Answer.error("01", "", "The agent is not a dealer.");
        }
        if (type.equals("OA") && !agent.get("isAllowChangeSim").equals("true")) {
            return Answer.error("02", "", "This dealer may not change SIMs.");
        }
        if (customer == null) {
            return Answer.error("05", "", "The customer number was not found.");
        }
        if (customer.get("status").equals("blocked")) {
            return Answer.error("06", "", "The customer number is blocked.");
        }
        if (type.equals("OA") && customer.get("nice").equals("true")) {
            return Answer.error("07", "", "A nice number's SIM can't be changed here.");
        }
        if (type.equals("4G") && customer.get("usim").equals("true")) {
            return Answer.error("07", "", "The customer number is already on a 4G SIM.");
        }
        return null;
    }

    private static Answer askCaptcha(Call call, String messageCode, String description) {
        return Answer.error("1", messageCode, description).tag("isCaptcha", "1").tag("captchaCode", newCaptcha(call));
    }

    /** A new captcha text for the dealer, which its next search must carry. */
    private static String newCaptcha(Call call) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            code.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
        }
        call.state.rows(CAPTCHAS).removeIf(row -> row.get("dealer").equals(call.dealer.get("isdn")));
        call.state.rows(CAPTCHAS).add(row("dealer", call.dealer.get("isdn"), "code", code.toString()));
        return code.toString();
    }

    private static Answer passed(String description) {
        Answer answer = Answer.ok();
        answer.errorCode = "00";
        answer.description = description;
        return answer;
    }

    private static Map<String, String> subscriber(State state, String isdn) {
        for (Map<String, String> row : state.rows(SUBSCRIBERS)) {
            if (sameIsdn(row.get("isdn"), isdn)) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, String> verified(State state, Map<String, String> agent, Map<String, String> customer) {
        for (Map<String, String> row : state.rows(VERIFIED)) {
            if (row.get("agent").equals(agent.get("isdn")) && row.get("customer").equals(customer.get("isdn"))) {
                return row;
            }
        }
        return null;
    }

    private static boolean sameIsdn(String a, String b) {
        return b != null && !b.isBlank() && State.localIsdn(a).equals(State.localIsdn(b));
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static Map<String, String> row(String... columns) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columns.length; i += 2) {
            row.put(columns[i], columns[i + 1]);
        }
        return row;
    }
}
