// Login services of the gateway stand-in.
package com.alnerix.ws.gateway;

import java.util.Map;

class LoginHandlers {
    static void register(Gateway gateway) {
        gateway.open("doLoginRegInfoCus", LoginHandlers::login);
    }

    static Answer login(Call call) {
        Map<String, String> dealer = call.state.dealer(call.param("isdn"));
        if (dealer == null) {
            return Answer.error("1", "dealer_not_found", "This phone number is not registered as a dealer.");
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
}
