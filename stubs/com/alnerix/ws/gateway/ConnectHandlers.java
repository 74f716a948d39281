// Services of the gateway stand-in for connecting a subscriber (normal, ordered and purchased nice numbers).
// Products, reasons, numbers, SIMs and connections are in the connect_* tables (connect-data.txt says what the columns
// hold); a purchased nice number is read from and marked registered in NiceNumberHandlers' tables nice_number and
// nice_transaction.
package com.alnerix.ws.gateway;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ConnectHandlers {
    private static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("dd/MM/uuuu")
            .withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String NICE_NOT_READY = "This number is not in your stock, or its register fee is not paid.";

    static void register(Gateway gateway) throws IOException {
        gateway.state.seed("connect-data.txt");
        gateway.on("getListProductPrepaid", call -> products(call, "prepaid"));
        gateway.on("getListConnectReasonPrepaid", call -> reasons(call, "prepaid"));
        gateway.on("searchIsdnMobile", ConnectHandlers::search);
        gateway.on("connectSubscriberPre", call -> connect(call, false));
        gateway.on("getListProductNiceNumber", call -> products(call, "nice"));
        gateway.on("getListConnectReasonNiceNumber", call -> reasons(call, "nice"));
        gateway.on("searchIsdnNiceToConnect", ConnectHandlers::searchNice);
        gateway.on("connectSubscriberPreNice", call -> connect(call, true));
    }

    static Answer products(Call call, String kind) {
        Answer answer = Answer.ok();
        for (Map<String, String> product : call.state.rows("connect_product")) {
            if (product.get("kind").equals(kind)) {
                answer.xml("<product>" + element("productCode", product) + element("productName", product)
                        + "</product>");
            }
        }
        return answer;
    }

    static Answer reasons(Call call, String kind) {
        if (product(call.state, call.param("productCode"), kind) == null) {
            return invalidProduct();
        }
        Answer answer = Answer.ok();
        for (Map<String, String> reason : call.state.rows("connect_reason")) {
            if (reason.get("productCode").equals(call.param("productCode"))) {
                answer.xml("<reasonConnect>" + element("reasonId", reason) + element("code", reason)
                        + element("name", reason) + "</reasonConnect>");
            }
        }
        return answer;
    }

    /** Free numbers (ordered ones with pinCode) holding the digits typed, one page, with allowNoneID of the reason. */
    static Answer search(Call call) {
        Map<String, String> reason = reason(call.state, call.param("productCode"), "code", call.param("reasonCode"),
                "prepaid");
        if (reason == null) {
            return invalidProduct();
        }
        String pin = call.param("pinCode");
        if (pin != null && call.state.rows("connect_number").stream().noneMatch(number -> available(number, pin))) {
            return Answer.error("1", "connect_wrong_pin", "No order has this PIN.");
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> number : call.state.rows("connect_number")) {
            if (available(number, pin) && holds(number.get("isdn"), call.param("isdn"))) {
                found.add(number);
            }
        }
        int size = Integer.parseInt(call.param("pageSize")), first = Integer.parseInt(call.param("pageNo")) * size;
        return numbers(found.subList(Math.min(first, found.size()), Math.min(first + size, found.size())), found.size(),
                "connect_no_number", "No free number matches your search.").tag("allowNoneID", reason.get("noneId"));
    }

    /** The dealer's nice numbers in stock with the register fee paid that hold the digits typed. */
    static Answer searchNice(Call call) {
        if (reason(call.state, call.param("productCode"), "reasonId", call.param("reasonId"), "nice") == null) {
            return invalidProduct();
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> number : call.state.rows("nice_number")) {
            if (niceReady(call.dealer, number) && holds(number.get("isdn"), call.param("isdn"))) {
                found.add(number);
            }
        }
        return numbers(found, found.size(), "connect_nice_not_ready", NICE_NOT_READY);
    }

    /**
     * Connects the number of the request (a free one, an ordered one with its pin, or with nice the dealer's nice
     * number) to a free SIM of the dealer's stock, found by serial or by a kit's last serial digits and number.
     */
    static Answer connect(Call call, boolean nice) {
        Element request = call.objects.isEmpty() ? null : call.objects.get(0);
        if (request == null) {
            return Answer.error("1", "invalid_request", "The request is invalid.");
        }
        String isdn = field(request, "isdn"), pin = field(request, "pinNumber");
        Map<String, String> number = nice ? call.state.find("nice_number", "isdn", isdn)
                : call.state.find("connect_number", "isdn", isdn);
        if (number == null || !(nice ? niceReady(call.dealer, number) : available(number, pin))) {
            return nice ? Answer.error("1", "connect_nice_not_ready", NICE_NOT_READY)
                    : Answer.error("1", "connect_number_taken", "This number can no longer be connected.");
        }
        Map<String, String> reason = reason(call.state, field(request, "productCode"), "code",
                field(request, "reasonCode"), nice ? "nice" : "prepaid");
        if (reason == null) {
            return invalidProduct();
        }
        boolean withId = !"1".equals(field(request, "typeConnect"));
        if (!withId && !reason.get("noneId").equals("1")) {
            return Answer.error("1", "connect_id_required", "This reason needs the customer's ID.");
        }
        if (withId && !customer(request)) {
            return Answer.error("1", "connect_id_incomplete",
                    "The customer's ID type and number, name, a valid date of birth and both ID photos are needed.");
        }
        Map<String, String> sim = sim(call, request);
        if (sim == null) {
            return Answer.error("1", "connect_sim_invalid", "This SIM is not free in your stock.");
        }
        String now = LocalDateTime.now().format(TIME);
        sim.put("status", "used");
        if (nice) {
            number.put("status", "registered");
            number.put("registerDate", now);
            Map<String, String> register = new LinkedHashMap<>();
            for (String column : new String[]{"type", "dealer", "isdn", "price", "staffName", "receiveName", "content",
                    "createDate", "registerDate"}) {
                register.put(column, "");
            }
            register.put("type", "register");
            register.put("dealer", call.dealer.get("isdn"));
            register.put("isdn", isdn);
            register.put("price", number.get("price"));
            register.put("registerDate", now);
            call.state.rows("nice_transaction").add(register);
        } else {
            number.put("status", "connected");
        }
        Map<String, String> subscriber = new LinkedHashMap<>();
        for (String column : new String[]{"isdn", "serial", "productCode", "reasonCode", "typeConnect", "idType",
                "idNumber", "fullName", "dob", "contact"}) {
            subscriber.put(column, column.equals("serial") ? sim.get("serial") : value(field(request, column)));
        }
        subscriber.put("dealer", call.dealer.get("isdn"));
        subscriber.put("pin", value(pin));
        subscriber.put("connectDate", now);
        call.state.rows("connect_subscriber").add(subscriber);
        Answer answer = Answer.ok();
        answer.description = "The number " + isdn + " is now connected to the SIM " + sim.get("serial") + ".";
        return answer;
    }

    private static boolean available(Map<String, String> number, String pin) {
        return pin == null ? number.get("status").equals("free")
                : number.get("status").equals("ordered") && number.get("pin").equals(pin);
    }

    private static boolean niceReady(Map<String, String> dealer, Map<String, String> number) {
        return number.get("status").equals("stock") && !number.get("dealer").isEmpty()
                && same(number.get("dealer"), dealer.get("isdn"))
                && new BigDecimal(number.get("registerFee")).signum() == 0;
    }

    private static boolean same(String isdn, String other) {
        return State.localIsdn(isdn).equals(State.localIsdn(other));
    }

    private static boolean holds(String isdn, String typed) {
        return typed != null && !typed.isBlank() && State.localIsdn(isdn).contains(State.localIsdn(typed));
    }

    /** ID type, number, name, a past date of birth and both photos. */
    private static boolean customer(Element request) {
        String dob = value(field(request, "dob"));
        try {
            if (LocalDate.parse(dob, DOB).isAfter(LocalDate.now())) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        int photos = 0;
        for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals("lstImageIDCard")
                    && !value(field((Element) node, "data")).isBlank()) {
                photos++;
            }
        }
        return photos == 2 && List.of("1", "2", "3", "5").contains(value(field(request, "idType")))
                && !value(field(request, "idNumber")).isBlank() && !value(field(request, "fullName")).isBlank();
    }

    private static Map<String, String> sim(Call call, Element request) {
        String serial = field(request, "serial"), last = value(field(request, "lastSerial"));
        String kitIsdn = State.localIsdn(value(field(request, "kitPhoneNumber")));
        boolean kit = "1".equals(field(request, "isKit"));
        for (Map<String, String> sim : call.state.rows("connect_sim")) {
            if (sim.get("status").equals("free") && same(sim.get("dealer"), call.dealer.get("isdn"))
                    && (kit ? !last.isEmpty() && sim.get("serial").endsWith(last) && !sim.get("kitIsdn").isEmpty()
                    && State.localIsdn(sim.get("kitIsdn")).equals(kitIsdn) : sim.get("serial").equals(serial))) {
                return sim;
            }
        }
        return null;
    }

    private static Map<String, String> product(State state, String productCode, String kind) {
        Map<String, String> product = state.find("connect_product", "productCode", productCode);
        return product != null && product.get("kind").equals(kind) ? product : null;
    }

    /** The reason whose column (code or reasonId) holds the value, when it is one of the product's. */
    private static Map<String, String> reason(State state, String productCode, String column, String value,
                                              String kind) {
        if (product(state, productCode, kind) == null) {
            return null;
        }
        for (Map<String, String> reason : state.rows("connect_reason")) {
            if (reason.get("productCode").equals(productCode) && reason.get(column).equals(value)) {
                return reason;
            }
        }
        return null;
    }

    private static Answer numbers(List<Map<String, String>> rows, int total, String emptyCode, String emptyText) {
        Answer answer = Answer.ok().tag("totalRecord", total);
        if (total == 0) {
            answer.messageCode = emptyCode;
            answer.description = emptyText;
        }
        for (Map<String, String> row : rows) {
            answer.xml("<StockIsdnMobile>" + element("isdn", row) + element("price", row) + "</StockIsdnMobile>");
        }
        return answer;
    }

    private static Answer invalidProduct() {
        return Answer.error("1", "connect_invalid_product", "The product or reason is not valid.");
    }

    private static String element(String name, Map<String, String> row) {
        StringBuilder xml = new StringBuilder();
        Answer.element(xml, name, row.get(name));
        return xml.toString();
    }

    private static String field(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                return node.getTextContent();
            }
        }
        return null;
    }

    private static String value(String text) {
        return text == null ? "" : text;
    }
}
