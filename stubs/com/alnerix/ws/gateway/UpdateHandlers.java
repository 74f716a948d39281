// Services of the gateway stand-in for updating an old subscriber's details and the e-money account upgrade: a code is
// "sent by SMS" (printed) to the subscriber's number, the code gives the customer's details, which an update replaces;
// an e-money account's holder details are registered in two calls, with an OTP (printed) when the account asks for one.
// Tables update_subscriber, update_code, upgrade_account, upgrade_trans (update-data.txt says what the columns hold).
package com.alnerix.ws.gateway;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UpdateHandlers {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    static void register(Gateway gateway) throws IOException {
        gateway.state.seed("update-data.txt");
        gateway.on("getInforCusByCode", UpdateHandlers::customer);
        gateway.on("updateInfoCus", UpdateHandlers::update);
        gateway.on("checkIsdn", UpdateHandlers::checkAccount);
        gateway.on("accountUpgradeInfo", UpdateHandlers::upgradeInfo);
        gateway.on("accountUpgrade", UpdateHandlers::upgrade);
        gateway.on("resendOtp", UpdateHandlers::resendOtp);
    }

    /** getCodeByIsdnCus from a logged-in dealer's SIM (LoginHandlers hands it on): a new code to the subscriber's phone. */
    static Answer sendCode(Call call) {
        if (!call.param("serial").equals(call.dealer.get("serial"))) {
            return Answer.error("1", "update_serial_mismatch", "This SIM is not the one of your dealer account.");
        }
        Map<String, String> subscriber = find(call.state, "update_subscriber", call.param("isdn"));
        if (subscriber == null) {
            return Answer.error("1", "update_sub_not_found", "This number is not a subscriber whose details can be updated.");
        }
        call.state.rows("update_code").removeIf(row -> row.get("isdn").equals(subscriber.get("isdn")));
        Map<String, String> code = new LinkedHashMap<>();
        code.put("isdn", subscriber.get("isdn"));
        code.put("dealer", call.dealer.get("isdn"));
        code.put("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
        code.put("expires", String.valueOf(System.currentTimeMillis()
                + 1000L * Integer.parseInt(call.state.config("updateCodeSeconds"))));
        code.put("checked", "0");
        call.state.rows("update_code").add(code);
        System.out.println("SMS to " + code.get("isdn") + ": your code to update your details is " + code.get("code"));
        Answer answer = Answer.ok();
        answer.messageCode = "update_code_sent";
        answer.description = "A code has been sent to the subscriber's phone.";
        return answer;
    }

    /** The customer's details, for the code last sent to the subscriber for this dealer. */
    static Answer customer(Call call) {
        Map<String, String> code = code(call.state, call.param("isdn"), call.dealer);
        if (code == null || !code.get("code").equals(call.param("code"))
                || Long.parseLong(code.get("expires")) < System.currentTimeMillis()) {
            return Answer.error("1", "update_code_invalid", "The code is not valid or has expired.");
        }
        code.put("checked", "1");
        Map<String, String> subscriber = find(call.state, "update_subscriber", code.get("isdn"));
        return Answer.ok().tag("name", subscriber.get("name")).tag("custId", subscriber.get("custId"))
                .tag("province", subscriber.get("province")).tag("idNo", subscriber.get("idNo"))
                .tag("idType", subscriber.get("idType")).tag("sex", subscriber.get("sex"))
                .tag("birthDate", subscriber.get("birthDate"));
    }

    /** Replaces the customer's details with the request's, once per checked code; name, ID, dates, province and 3 photos needed. */
    static Answer update(Call call) {
        Element request = call.objects.isEmpty() ? null : call.objects.get(0);
        Map<String, String> code = request == null ? null : code(call.state, Call.text(request, "isdn"), call.dealer);
        if (code == null || !"1".equals(code.get("checked"))) {
            return Answer.error("1", "update_code_not_checked", "Check the code sent to the subscriber first.");
        }
        Map<String, String> subscriber = find(call.state, "update_subscriber", code.get("isdn"));
        LocalDate dob = date(Call.text(request, "birthDay"));
        List<String> images = images(request);
        if (Call.text(request, "name").trim().isEmpty() || Call.text(request, "idNo").trim().isEmpty()
                || !Arrays.asList("m", "f").contains(Call.text(request, "sex")) || dob == null || dob.isAfter(LocalDate.now())
                || !"3".equals(subscriber.get("idType")) && Call.text(request, "province").isEmpty()
                || !images.containsAll(Arrays.asList("FRONT_SIDE", "BACK_SIDE", "PORTRAIT"))) {
            return Answer.error("1", "update_incomplete", "The name, ID number, gender, a valid date of birth, the province and the 3 photos are needed.");
        }
        subscriber.put("name", Call.text(request, "name").trim());
        subscriber.put("idNo", Call.text(request, "idNo").trim());
        subscriber.put("sex", Call.text(request, "sex"));
        subscriber.put("birthDate", dob + "T00:00:00");
        subscriber.put("province", Call.text(request, "province"));
        subscriber.put("address", Call.text(request, "address"));
        subscriber.put("isDetect", Call.text(request, "isDetect"));
        subscriber.put("images", String.join(",", images));
        subscriber.put("updatedBy", call.dealer.get("isdn"));
        call.state.rows("update_code").remove(code);
        Answer answer = Answer.ok();
        answer.messageCode = "update_info_success";
        answer.description = "The subscriber's details have been updated.";
        return answer;
    }

    static Answer checkAccount(Call call) {
        Answer refused = refused(find(call.state, "upgrade_account", call.param("isdn")));
        return refused == null ? Answer.ok() : refused;
    }

    /** Keeps the upgrade asked for; when the account asks for an OTP, it is sent to the account's phone. */
    static Answer upgradeInfo(Call call) {
        Element request = call.objects.isEmpty() ? null : call.objects.get(0);
        Map<String, String> account = request == null ? null : find(call.state, "upgrade_account", Call.text(request, "isdn"));
        Answer refused = refused(account);
        if (refused != null) {
            return refused;
        }
        LocalDate dob = date(Call.text(request, "birthDay"));
        int age = dob == null ? -1 : Period.between(dob, LocalDate.now()).getYears();
        List<String> images = images(request);
        if (Call.text(request, "name").trim().isEmpty() || !Arrays.asList("1", "2").contains(Call.text(request, "sex"))
                || age < 13 || age > 120 || !Arrays.asList("0", "1", "-1").contains(Call.text(request, "idType"))
                || Call.text(request, "idNo").trim().isEmpty()
                || !images.containsAll(Arrays.asList("FRONT_SIDE", "BACK_SIDE", "WITH_FACE_SIDE"))) {
            return Answer.error("1", "upgrade_incomplete", "The name, gender, a date of birth (age 13 to 120), the ID type and number and the 3 photos are needed.");
        }
        Map<String, String> trans = new LinkedHashMap<>();
        trans.put("transId", String.format("UP%08d", call.state.rows("upgrade_trans").size() + 1));
        trans.put("isdn", account.get("isdn"));
        trans.put("dealer", call.dealer.get("isdn"));
        for (String field : new String[]{"name", "sex", "birthDay", "idType", "idNo"}) {
            trans.put(field, Call.text(request, field).trim());
        }
        trans.put("images", String.join(",", images));
        trans.put("requiredOTP", account.get("otp"));
        trans.put("status", "pending");
        call.state.rows("upgrade_trans").add(trans);
        if ("1".equals(trans.get("requiredOTP"))) {
            sendOtp(call.state, trans);
        }
        Answer answer = Answer.ok();
        answer.transId = trans.get("transId");
        answer.requiredOTP = trans.get("requiredOTP");
        return answer;
    }

    /** Registers the pending upgrade's details to the account, with the OTP last sent when the account asks for one. */
    static Answer upgrade(Call call) {
        Element request = call.objects.isEmpty() ? null : call.objects.get(0);
        Map<String, String> trans = request == null ? null : trans(call, Call.text(request, "transId"), Call.text(request, "isdn"));
        if (trans == null) {
            return noUpgrade();
        }
        if ("1".equals(trans.get("requiredOTP"))) {
            if (!trans.get("otp").equals(Call.text(request, "otp"))) {
                return Answer.error("1", "wrong_otp", "The OTP is incorrect.");
            }
            if (Long.parseLong(trans.get("otpExpires")) < System.currentTimeMillis()) {
                return Answer.error("1", "otp_expired", "The OTP has expired. Please ask for a new one.");
            }
        }
        Map<String, String> account = find(call.state, "upgrade_account", trans.get("isdn"));
        for (String field : new String[]{"name", "sex", "birthDay", "idType", "idNo", "images", "dealer"}) {
            account.put(field, trans.get(field));
        }
        account.put("level", "full");
        trans.put("status", "done");
        return Answer.ok();
    }

    static Answer resendOtp(Call call) {
        Map<String, String> trans = trans(call, call.param("transId"), call.param("isdn"));
        if (trans == null || !"1".equals(trans.get("requiredOTP"))) {
            return noUpgrade();
        }
        sendOtp(call.state, trans);
        Answer answer = Answer.ok();
        answer.messageCode = "upgrade_otp_sent";
        answer.description = "A new OTP has been sent to the customer's phone.";
        return answer;
    }

    private static Answer refused(Map<String, String> account) {
        if (account == null) {
            return Answer.error("1", "upgrade_account_not_found", "This number has no e-money account.");
        }
        if ("full".equals(account.get("level"))) {
            return Answer.error("3", "upgrade_account_done", "The details of this e-money account are already registered.");
        }
        return null;
    }

    private static void sendOtp(State state, Map<String, String> trans) {
        trans.put("otp", String.format("%06d", RANDOM.nextInt(1_000_000)));
        trans.put("otpExpires", String.valueOf(System.currentTimeMillis()
                + 1000L * Integer.parseInt(state.config("upgradeOtpSeconds"))));
        System.out.println("SMS to " + trans.get("isdn") + ": your OTP to confirm your e-money account details is " + trans.get("otp"));
    }

    private static Answer noUpgrade() {
        return Answer.error("1", "upgrade_trans_not_found", "This upgrade is not pending. Please start again.");
    }

    /** The pending upgrade of this id, asked for the account of this number by this dealer. */
    private static Map<String, String> trans(Call call, String transId, String isdn) {
        Map<String, String> trans = call.state.find("upgrade_trans", "transId", transId == null ? "" : transId);
        return trans == null || !"pending".equals(trans.get("status")) || !trans.get("dealer").equals(call.dealer.get("isdn"))
                || isdn == null || !State.localIsdn(trans.get("isdn")).equals(State.localIsdn(isdn)) ? null : trans;
    }

    /** The code last sent to this subscriber for this dealer. */
    private static Map<String, String> code(State state, String isdn, Map<String, String> dealer) {
        Map<String, String> subscriber = find(state, "update_subscriber", isdn);
        Map<String, String> code = subscriber == null ? null : state.find("update_code", "isdn", subscriber.get("isdn"));
        return code == null || !code.get("dealer").equals(dealer.get("isdn")) ? null : code;
    }

    /** The row of a table whose isdn is this number, written with or without the leading 0 or 855. */
    private static Map<String, String> find(State state, String table, String isdn) {
        for (Map<String, String> row : state.rows(table)) {
            if (isdn != null && !isdn.trim().isEmpty() && State.localIsdn(row.get("isdn")).equals(State.localIsdn(isdn))) {
                return row;
            }
        }
        return null;
    }

    /** A date written dd/MM/yyyy; null when it is not one. */
    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text, DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The names of the request's photos that hold a picture. */
    private static List<String> images(Element request) {
        List<String> images = new ArrayList<>();
        for (Node node = request.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals("lstImage")) {
                byte[] data = Ocr.decode(Call.text((Element) node, "data"));
                if (data != null && data.length > 0) {
                    images.add(Call.text((Element) node, "name"));
                }
            }
        }
        return images;
    }
}
