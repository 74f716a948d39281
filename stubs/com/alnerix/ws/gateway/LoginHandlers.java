// Login services of the gateway stand-in: password and code login, login codes, digital dealer sign-up with OTP,
// password change. Codes and OTPs "sent by SMS" are printed and kept in the tables smsCode and signUp.
package com.alnerix.ws.gateway;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

class LoginHandlers {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Gateway gateway) {
        gateway.open("doLoginRegInfoCus", LoginHandlers::login);
        gateway.open("getCodeByIsdnCus", LoginHandlers::getCode);
        gateway.open("doLoginByGetCode", LoginHandlers::loginByCode);
        gateway.open("signUpDigitalDealer", LoginHandlers::signUp);
        gateway.open("resendDigitalDealerOtp", LoginHandlers::resendOtp);
        gateway.open("confirmDigitalDealer", LoginHandlers::confirmSignUp);
        gateway.on("changePassword", LoginHandlers::changePassword);
    }

    static Answer login(Call call) {
        Map<String, String> dealer = call.state.dealer(call.param("isdn"));
        if (dealer == null) {
            return Answer.notDealer();
        }
        if (!dealer.get("password").equals(call.param("password"))) {
            return Answer.error("1", "wrong_password", "The password is incorrect.");
        }
        State state = call.state;
        return Answer.ok()
                .tag("token", state.newSession(dealer))
                .tag("ownerType", dealer.get("ownerType"))
                .tag("ownerCode", dealer.get("ownerCode"))
                .tag("serial", dealer.get("serial"))
                .tag("detectID", dealer.get("detectID"))
                .tag("isLockScanSim", dealer.get("isLockScanSim"))
                .tag("isAllowChangeSim", dealer.get("isAllowChangeSim"))
                .tag("v_android", state.config("v_android"))
                .tag("v_android_des_en", state.config("v_android_des_en"))
                .tag("v_android_des_kh", state.config("v_android_des_kh"))
                .tag("notificationMessageEn", state.config("notificationMessageEn"))
                .tag("notificationMessageKhm", state.config("notificationMessageKhm"));
    }

    /** Sends a new login code to the dealer's phone; it replaces any earlier one. */
    static Answer getCode(Call call) {
        // From a logged-in dealer's SIM the code goes to a subscriber whose details the dealer updates.
        if (call.dealer != null && !call.param("serial").isEmpty()) {
            return UpdateHandlers.sendCode(call);
        }
        Map<String, String> dealer = call.state.dealer(call.param("isdn"));
        if (dealer == null) {
            return Answer.notDealer();
        }
        call.state.rows("smsCode").removeIf(row -> row.get("isdn").equals(dealer.get("isdn")));
        Map<String, String> code = new LinkedHashMap<>();
        code.put("isdn", dealer.get("isdn"));
        code.put("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
        code.put("expires", String.valueOf(System.currentTimeMillis()
                + 1000L * Integer.parseInt(call.state.config("loginCodeSeconds"))));
        call.state.rows("smsCode").add(code);
        System.out.println("SMS to " + code.get("isdn") + ": your mDealer login code is " + code.get("code"));
        return Answer.ok();
    }

    /** A password login that also spends the code last sent to the dealer. */
    static Answer loginByCode(Call call) {
        Map<String, String> dealer = call.state.dealer(call.param("isdn"));
        Map<String, String> code = dealer == null ? null : call.state.find("smsCode", "isdn", dealer.get("isdn"));
        if (dealer != null && dealer.get("password").equals(call.param("password"))) {
            if (code == null) {
                return Answer.error("1", "error.not.exists.code", "No code was sent to this phone number.");
            }
            if (!code.get("code").equals(call.param("code"))) {
                return Answer.error("1", "error.invalid.code", "The code is not valid.");
            }
            call.state.rows("smsCode").remove(code);
            if (Long.parseLong(code.get("expires")) < System.currentTimeMillis()) {
                return Answer.error("1", "error.expire.code", "The code has expired.");
            }
        }
        return login(call);
    }

    static Answer signUp(Call call) {
        State state = call.state;
        String msisdn = call.param("msisdn");
        if (state.dealer(msisdn) != null) {
            return Answer.error("1", "dealer_exists", "This phone number is already registered as a dealer.");
        }
        Map<String, String> signUp = signUp(state, msisdn);
        if (signUp == null) {
            signUp = new LinkedHashMap<>();
            signUp.put("msisdn", msisdn);
            state.rows("signUp").add(signUp);
        } else if (locked(signUp) != null) {
            return locked(signUp);
        }
        signUp.put("password", call.param("password"));
        signUp.put("tries", "0");
        sendOtp(state, signUp);
        return Answer.ok();
    }

    static Answer resendOtp(Call call) {
        Map<String, String> signUp = signUp(call.state, call.param("msisdn"));
        if (signUp == null) {
            return noSignUp();
        }
        if (locked(signUp) != null) {
            return locked(signUp);
        }
        sendOtp(call.state, signUp);
        return Answer.ok();
    }

    /** A right OTP makes the dealer; after signUpOtpTries wrong ones the sign-up waits signUpLockMinutes. */
    static Answer confirmSignUp(Call call) {
        State state = call.state;
        Map<String, String> signUp = signUp(state, call.param("msisdn"));
        if (signUp == null) {
            return noSignUp();
        }
        if (locked(signUp) != null) {
            return locked(signUp);
        }
        if (!signUp.get("otp").equals(call.param("otp"))) {
            int tries = Integer.parseInt(signUp.get("tries")) + 1;
            signUp.put("tries", String.valueOf(tries));
            if (tries < Integer.parseInt(state.config("signUpOtpTries"))) {
                return Answer.error("1", "otp_invalid", "The OTP is not valid.");
            }
            signUp.put("tries", "0");
            signUp.put("lockedUntil", String.valueOf(System.currentTimeMillis()
                    + 60_000L * Integer.parseInt(state.config("signUpLockMinutes"))));
            return locked(signUp);
        }
        if (Long.parseLong(signUp.get("otpExpires")) < System.currentTimeMillis()) {
            return Answer.error("1", "otp_expired", "The OTP has expired. Please ask for a new one.");
        }
        Map<String, String> dealer = new LinkedHashMap<>();
        for (String column : state.rows("dealer").get(0).keySet()) {
            dealer.put(column, "");
        }
        dealer.put("isdn", signUp.get("msisdn"));
        dealer.put("password", signUp.get("password"));
        dealer.put("ownerType", state.config("digitalDealerOwnerType"));
        dealer.put("ownerCode", state.config("digitalDealerOwnerCode") + State.localIsdn(signUp.get("msisdn")));
        dealer.put("isLockScanSim", "false");
        dealer.put("isAllowChangeSim", "false");
        state.rows("dealer").add(dealer);
        state.rows("signUp").remove(signUp);
        return Answer.ok();
    }

    static Answer changePassword(Call call) {
        Map<String, String> dealer = call.state.dealer(call.param("dealerISDN"));
        if (dealer != call.dealer) {
            return Answer.notDealer();
        }
        if (!dealer.get("password").equals(call.param("oldPassword"))) {
            return Answer.error("1", "wrong_old_password", "The old password is incorrect.");
        }
        dealer.put("password", call.param("newPassword"));
        Answer answer = Answer.ok();
        answer.messageCode = "password_changed";
        answer.description = "Your password has been changed.";
        return answer;
    }

    private static Map<String, String> signUp(State state, String msisdn) {
        for (Map<String, String> row : state.rows("signUp")) {
            if (msisdn != null && State.localIsdn(row.get("msisdn")).equals(State.localIsdn(msisdn))) {
                return row;
            }
        }
        return null;
    }

    private static void sendOtp(State state, Map<String, String> signUp) {
        signUp.put("otp", String.format("%06d", RANDOM.nextInt(1_000_000)));
        signUp.put("otpExpires", String.valueOf(System.currentTimeMillis()
                + 1000L * Integer.parseInt(state.config("signUpOtpSeconds"))));
        System.out.println("SMS to " + signUp.get("msisdn") + ": your mDealer sign-up OTP is " + signUp.get("otp"));
    }

    /** The refusal of a locked sign-up, with the minutes left to wait; null when it is not locked. */
    private static Answer locked(Map<String, String> signUp) {
        long left = signUp.get("lockedUntil") == null ? 0
                : Long.parseLong(signUp.get("lockedUntil")) - System.currentTimeMillis();
        if (left <= 0) {
            return null;
        }
        return Answer.error("1", "otp_locked", "Too many wrong OTPs. Please try again in a few minutes.")
                .tag("minWait", (left + 59_999) / 60_000);
    }

    private static Answer noSignUp() {
        return Answer.error("1", "sign_up_not_found", "Please sign up again.");
    }
}
