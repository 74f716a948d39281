// Services of the gateway stand-in for SIM registration: a SIM is checked by serial or number (with its PUK where the
// dealer's level asks for it) or several serials at once, an existing customer is found by ID number, the photo of an
// ID card or passport is read (tesseract, through Ocr), and the SIMs are registered to an existing or a new customer.
// Tables register_sim and register_customer (register-data.txt says what the columns hold).
package com.alnerix.ws.gateway;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RegisterHandlers {
    private static final DateTimeFormatter DOB = DateTimeFormatter.ofPattern("d/M/uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final Pattern ID_NUMBER = Pattern.compile("(?<!\\d)\\d{9}(?!\\d)");
    private static final Pattern PASSPORT_NUMBER = Pattern.compile("\\b[A-Z]\\d{7,8}\\b");
    private static final Pattern DATE = Pattern.compile("(?<!\\d)(\\d{1,2})[./-](\\d{1,2})[./-](\\d{4})(?!\\d)");

    static void register(Gateway gateway) throws IOException {
        gateway.state.seed("register-data.txt");
        gateway.on("checkSubIsdn", RegisterHandlers::check);
        gateway.on("checkSubMultiIsdn", RegisterHandlers::checkSerials);
        gateway.on("getInforCusByIdNo", RegisterHandlers::customer);
        gateway.on("updateInfoByExistsCustIdMulti", call -> registerSims(call, false));
        gateway.on("updateInfoByNewCustMulti", call -> registerSims(call, true));
        gateway.on("idCardReader", RegisterHandlers::readIdCard);
        gateway.on("passportReader", RegisterHandlers::readPassport);
    }

    /** The SIM of the serial, or else of the number, is free in the dealer's stock; typed in by a level-2 dealer, its PUK is needed. */
    static Answer check(Call call) {
        Map<String, String> sim = sim(call, call.param("serial"), call.param("isdn"));
        Answer refused = refused(call, sim);
        if (refused != null) {
            return refused;
        }
        if ("2".equals(call.dealer.get("ownerType")) && "0".equals(call.param("isScan"))) {
            if (call.param("puk").isEmpty()) {
                return Answer.error("1", "error.empty.puk", "The PUK is needed.");
            }
            if (!call.param("puk").equals(sim.get("puk"))) {
                return Answer.error("1", "error.puk", "The PUK is not the SIM's.");
            }
        }
        return Answer.ok();
    }

    /** Every serial (comma-separated) is free in the dealer's stock; the first refused one is named after the message code. */
    static Answer checkSerials(Call call) {
        for (String serial : call.param("serial").split(",")) {
            Answer refused = refused(call, sim(call, serial, null));
            if (refused != null) {
                refused.messageCode += ":" + serial;
                return refused;
            }
        }
        return Answer.ok();
    }

    static Answer customer(Call call) {
        Map<String, String> customer = call.state.find("register_customer", "idNo", call.param("idNo").trim());
        if (customer == null) {
            return Answer.error("1", "register_customer_not_found", "No customer has this ID number.");
        }
        return Answer.ok().tag("name", customer.get("name")).tag("custId", customer.get("custId"))
                .tag("province", customer.get("province")).tag("idNo", customer.get("idNo"))
                .tag("idType", customer.get("idType")).tag("sex", customer.get("sex"))
                .tag("birthDate", customer.get("birthDate"));
    }

    /**
     * Registers the SIMs of the request (its serials, comma-separated, or else its number) to a customer: the existing
     * one of its ID number, whose name, date of birth, sex and province are corrected from the request, or a new one,
     * sent with the photos of both sides of the ID (from which the back office reads what the app could not).
     */
    static Answer registerSims(Call call, boolean newCustomer) {
        Element request = call.objects.get(0);
        String serials = Call.text(request, "serial");
        List<Map<String, String>> sims = new ArrayList<>();
        for (String serial : serials.isEmpty() ? new String[]{null} : serials.split(",")) {
            Map<String, String> sim = sim(call, serial, Call.text(request, "isdn"));
            Answer refused = refused(call, sim);
            if (refused != null) {
                return refused;
            }
            sims.add(sim);
        }
        String idNumber = Call.text(request, "idNumber").trim(), name = Call.text(request, "fullName").trim();
        LocalDate dob;
        try {
            dob = Call.text(request, "dob").isEmpty() ? null : LocalDate.parse(Call.text(request, "dob"), DOB);
        } catch (DateTimeParseException e) {
            dob = LocalDate.MAX; // not a date: refused below as after today
        }
        List<String> images = new ArrayList<>();
        for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals("lstImage")) {
                byte[] data = Ocr.decode(Call.text((Element) node, "data"));
                if (data != null && data.length > 0) {
                    images.add(Call.text((Element) node, "name"));
                }
            }
        }
        if (!Arrays.asList("1", "2", "3", "4", "5").contains(Call.text(request, "idType")) || dob != null && dob.isAfter(LocalDate.now())
                || (newCustomer ? !(images.contains("FRONT_SIDE") && images.contains("BACK_SIDE")) : idNumber.isEmpty())) {
            return Answer.error("1", "register_incomplete", "The ID type, a valid date of birth and both ID photos are needed.");
        }
        Map<String, String> customer = idNumber.isEmpty() ? null : call.state.find("register_customer", "idNo", idNumber);
        if (newCustomer && customer != null) {
            return Answer.error("1", "register_customer_exists", "A customer with this ID number is already registered.");
        }
        if (!newCustomer && customer == null) {
            return Answer.error("1", "register_customer_not_found", "No customer has this ID number.");
        }
        if (newCustomer) {
            int custId = 1000;
            for (Map<String, String> row : call.state.rows("register_customer")) {
                custId = Math.max(custId, Integer.parseInt(row.get("custId")));
            }
            customer = new LinkedHashMap<>();
            customer.put("custId", String.valueOf(custId + 1));
            customer.put("idNo", idNumber);
            customer.put("idType", Call.text(request, "idType"));
            customer.put("sex", "");
            customer.put("province", "");
            customer.put("images", String.join(",", images));
            call.state.rows("register_customer").add(customer);
        }
        if (!name.isEmpty() || newCustomer) {
            customer.put("name", name);
        }
        if (dob != null || newCustomer) {
            customer.put("birthDate", dob == null ? "" : dob + "T00:00:00");
        }
        for (String field : new String[]{"sex", "province"}) {
            if (!Call.text(request, field).isEmpty()) {
                customer.put(field, Call.text(request, field).toUpperCase());
            }
        }
        for (Map<String, String> sim : sims) {
            sim.put("custId", customer.get("custId"));
            sim.put("registerDate", LocalDate.now().toString());
        }
        Answer answer = Answer.ok();
        answer.messageCode = "register_success";
        return answer;
    }

    /** idCardReader: idCardInfo with idNumber, name and enDob (dd.MM.yyyy) read from the photo of the ID card's front. */
    static Answer readIdCard(Call call) {
        String text = read(call.param("image"));
        if (text == null) {
            return notRead();
        }
        Matcher date = DATE.matcher(text);
        String id = find(ID_NUMBER, text), name = labelled(text, "NAME"),
                dob = date.find() ? String.format("%02d.%02d.%s", Integer.parseInt(date.group(1)),
                        Integer.parseInt(date.group(2)), date.group(3)) : "";
        StringBuilder info = new StringBuilder();
        Answer.element(info, "idNumber", id);
        Answer.element(info, "name", name);
        Answer.element(info, "enDob", dob);
        return readAnswer(info, "idCardInfo", id, name, dob);
    }

    /** passportReader: passportInfo with documentNum, surname, givenName and birthday (yyyy/MM/dd) read from the photo. */
    static Answer readPassport(Call call) {
        String text = read(call.param("image"));
        if (text == null) {
            return notRead();
        }
        Matcher date = DATE.matcher(text);
        String number = find(PASSPORT_NUMBER, text), surname = labelled(text, "SURNAME"),
                givenName = labelled(text, "GIVEN NAMES?"), birthday = date.find() ? String.format("%s/%02d/%02d",
                date.group(3), Integer.parseInt(date.group(2)), Integer.parseInt(date.group(1))) : "";
        StringBuilder info = new StringBuilder();
        Answer.element(info, "documentNum", number);
        Answer.element(info, "surname", surname);
        Answer.element(info, "givenName", givenName);
        Answer.element(info, "birthday", birthday);
        return readAnswer(info, "passportInfo", number, surname, givenName, birthday);
    }

    /** Code "000" when every field was read, "012" when only some were; an error when none was. */
    private static Answer readAnswer(StringBuilder info, String tag, String... fields) {
        if (Arrays.stream(fields).allMatch(String::isEmpty)) {
            return notRead();
        }
        Answer answer = Answer.ok();
        answer.errorCode = Arrays.stream(fields).anyMatch(String::isEmpty) ? "012" : "000";
        return answer.xml("<" + tag + ">" + info + "</" + tag + ">");
    }

    private static Answer notRead() {
        return Answer.error("1", "register_id_not_read", "The ID could not be read from the photo.");
    }

    /** The text in the Base64 picture, or null when there is none or it is not a picture. */
    private static String read(String image) {
        byte[] picture = Ocr.decode(image);
        try {
            String text = picture == null ? null : Ocr.read(picture);
            return text == null || text.isEmpty() ? null : text;
        } catch (IOException e) {
            return null;
        }
    }

    private static String find(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group() : "";
    }

    /** The letters after the label that starts a line ("NAME: SOK DARA"), in capitals. */
    private static String labelled(String text, String label) {
        Matcher matcher = Pattern.compile("(?im)^\\W*" + label + "\\b[^A-Za-z]*(.*)$").matcher(text);
        return matcher.find() ? matcher.group(1).replaceAll("[^A-Za-z ]", "").trim().toUpperCase() : "";
    }

    private static Map<String, String> sim(Call call, String serial, String isdn) {
        if (serial != null && !serial.isEmpty()) {
            return call.state.find("register_sim", "serial", serial.trim());
        }
        for (Map<String, String> sim : call.state.rows("register_sim")) {
            if (isdn != null && !isdn.trim().isEmpty() && State.localIsdn(sim.get("isdn")).equals(State.localIsdn(isdn))) {
                return sim;
            }
        }
        return null;
    }

    private static Answer refused(Call call, Map<String, String> sim) {
        if (sim == null || !State.localIsdn(sim.get("dealer")).equals(State.localIsdn(call.dealer.get("isdn")))) {
            return Answer.error("1", "register_sim_not_found", "No SIM with this serial or number is in your stock.");
        }
        if (!sim.get("custId").isEmpty()) {
            return Answer.error("1", "register_sim_registered", "This SIM is already registered to a customer.");
        }
        return null;
    }
}
