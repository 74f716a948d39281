// Services of the gateway stand-in for cash-in, the sell-service menu, the exchange package and top-up for a subscriber.
// Each priced call opens a pending row in emoneyTrans (with an OTP when one is needed); the confirming call checks it
// and moves the balances.
package com.alnerix.ws.gateway;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

class EmoneyHandlers {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Gateway gateway) throws IOException {
        gateway.state.seed("emoney-data.txt");
        gateway.on("checkEmoneyAccount", EmoneyHandlers::checkEmoneyAccount);
        gateway.on("getValueParameters", EmoneyHandlers::getValueParameters);
        gateway.on("checkInformationTransfer", EmoneyHandlers::checkInformationTransfer);
        gateway.open("getOTPCode", EmoneyHandlers::getOTPCode);
        gateway.open("doingTransferMoney", EmoneyHandlers::doingTransferMoney);
        gateway.on("getServicesExchange", EmoneyHandlers::getServicesExchange);
        gateway.on("getExchangeInfo", EmoneyHandlers::getExchangeInfo);
        gateway.on("exchangeEmoney", EmoneyHandlers::exchangeEmoney);
        gateway.on("getTopupInfo", EmoneyHandlers::getTopupInfo);
        gateway.on("topupMoney", EmoneyHandlers::topupMoney);
    }

    static Answer checkEmoneyAccount(Call call) {
        return account(call.state, call.param("msisdn")) == null ? noAccount() : Answer.ok();
    }

    static Answer getValueParameters(Call call) {
        Answer answer = Answer.ok();
        for (String key : new String[]{"minimumAmountUSD", "maximumAmountUSD", "minimumAmountRIEL", "maximumAmountRIEL", "maximumContent"}) {
            answer.tag(key, call.state.config(key));
        }
        return answer;
    }

    static Answer checkInformationTransfer(Call call) {
        State state = call.state;
        Map<String, String> sender = account(state, call.param("senderMsisdn"));
        if (sender == null) {
            return noAccount();
        }
        Map<String, String> receiver = account(state, call.param("receiverMsisdn"));
        if (receiver == null) {
            return Answer.error("1", "receiver_not_found", "The receiver has no e-money account.");
        }
        if (receiver == sender) {
            return Answer.error("1", "same_account", "This is your own account.");
        }
        String currency = call.param("currency");
        BigDecimal amount = amount(call.param("amount"), currency);
        String unit = "0".equals(currency) ? "USD" : "RIEL";
        if (amount == null || amount.compareTo(new BigDecimal(state.config("minimumAmount" + unit))) < 0
                || amount.compareTo(new BigDecimal(state.config("maximumAmount" + unit))) > 0) {
            return invalidAmount();
        }
        if (!sender.get("pin").equals(call.param("pin"))) {
            return wrongPin();
        }
        BigDecimal fee = money(amount.multiply(new BigDecimal(state.config("emoneyFeePercent"))).movePointLeft(2), currency);
        if (balance(state, sender, currency).compareTo(amount.add(fee)) < 0) {
            return insufficientBalance();
        }
        boolean otp = amount.compareTo(new BigDecimal(state.config("otpRequired" + unit))) >= 0;
        Map<String, String> trans = newTrans(state, "cashin", sender, receiver.get("isdn"), amount, fee, amount.add(fee), currency, otp);
        trans.put("content", call.param("content").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&"));
        return Answer.ok().xml(emoneyInfo(state, trans, null));
    }

    static Answer getOTPCode(Call call) {
        Map<String, String> trans = call.state.find("emoneyTrans", "transId", call.param("transId"));
        if (trans == null || !"pending".equals(trans.get("status")) || !"1".equals(trans.get("requireOtp"))
                || !State.localIsdn(trans.get("sender")).equals(State.localIsdn(call.param("msisdn")))) {
            return noTransaction();
        }
        sendOtp(call.state, trans);
        return Answer.ok().xml(element("responseEmoneyInfo", Map.of("transId", trans.get("transId"),
                "expiredOtp", call.state.config("otpExpiredSeconds"))));
    }

    static Answer doingTransferMoney(Call call) {
        State state = call.state;
        Map<String, String> trans = pending(call, "cashin");
        if (trans == null) {
            return noTransaction();
        }
        Answer refused = checkOtp(trans, call.param("otp"));
        if (refused != null) {
            return refused;
        }
        Map<String, String> sender = account(state, trans.get("sender"));
        String currency = trans.get("currency");
        if (balance(state, sender, currency).compareTo(new BigDecimal(trans.get("total"))) < 0) {
            return insufficientBalance();
        }
        move(state, sender, currency, new BigDecimal(trans.get("total")).negate());
        move(state, account(state, trans.get("receiver")), currency, new BigDecimal(trans.get("amount")));
        trans.put("status", "done");
        return Answer.ok().xml(emoneyInfo(state, trans, balance(state, sender, currency)));
    }

    /** The offers of the dealer's e-money account: none when the dealer has no account. */
    static Answer getServicesExchange(Call call) {
        Answer answer = Answer.ok();
        if (account(call.state, call.param("dealerIsdn")) != null) {
            for (Map<String, String> offer : call.state.rows("exchangePackage")) {
                answer.xml(element("servicesExchange", offer));
            }
        }
        return answer;
    }

    static Answer getExchangeInfo(Call call) {
        State state = call.state;
        Map<String, String> dealer = account(state, call.param("dealerIsdn"));
        if (dealer == null) {
            return noAccount();
        }
        Map<String, String> offer = state.find("exchangePackage", "code", call.param("packageCode"));
        if (offer == null) {
            return Answer.error("1", "package_not_found", "This package is not offered.");
        }
        if (!mobile(call.param("receiverMsisdn"))) {
            return invalidReceiver();
        }
        String currency = "USD".equalsIgnoreCase(offer.get("currency")) ? "0" : "1";
        BigDecimal price = new BigDecimal(offer.get("price"));
        BigDecimal total = money(price.subtract(price.multiply(new BigDecimal(offer.get("discountRate"))).movePointLeft(2)), currency);
        if (balance(state, dealer, currency).compareTo(total) < 0) {
            return insufficientBalance();
        }
        Map<String, String> trans = newTrans(state, "exchange", dealer, "0" + State.localIsdn(call.param("receiverMsisdn")),
                price, BigDecimal.ZERO, total, currency, true);
        trans.put("content", offer.get("code"));
        Map<String, String> info = new LinkedHashMap<>(offer);
        info.put("transId", trans.get("transId"));
        info.put("total", total.toPlainString());
        info.put("expiredOtp", state.config("otpExpiredSeconds"));
        return Answer.ok().xml(element("servicesExchange", info));
    }

    static Answer exchangeEmoney(Call call) {
        State state = call.state;
        Map<String, String> trans = pending(call, "exchange");
        if (trans == null) {
            return noTransaction();
        }
        Map<String, String> dealer = account(state, trans.get("sender"));
        if (!dealer.get("pin").equals(call.param("pin"))) {
            return wrongPin();
        }
        Answer refused = checkOtp(trans, call.param("otp"));
        if (refused != null) {
            return refused;
        }
        String currency = trans.get("currency");
        if (balance(state, dealer, currency).compareTo(new BigDecimal(trans.get("total"))) < 0) {
            return insufficientBalance();
        }
        move(state, dealer, currency, new BigDecimal(trans.get("total")).negate());
        trans.put("status", "done");
        Answer answer = Answer.ok();
        answer.messageCode = "success";
        answer.description = "The package " + state.find("exchangePackage", "code", trans.get("content")).get("packageName")
                + " has been added to " + trans.get("receiver") + ".";
        return answer;
    }

    static Answer getTopupInfo(Call call) {
        State state = call.state;
        Map<String, String> dealer = account(state, call.param("dealerMsisdn"));
        if (dealer == null) {
            return noAccount();
        }
        if (!mobile(call.param("receiverMsisdn"))) {
            return invalidReceiver();
        }
        String currency = call.param("currency");
        BigDecimal amount = amount(call.param("topupAmount"), currency);
        if (amount == null || amount.signum() <= 0) {
            return invalidAmount();
        }
        if (!dealer.get("pin").equals(call.param("pin"))) {
            return wrongPin();
        }
        String discount = state.config("topupDiscountPercent");
        BigDecimal total = money(amount.subtract(amount.multiply(new BigDecimal(discount)).movePointLeft(2)), currency);
        if (balance(state, dealer, currency).compareTo(total) < 0) {
            return insufficientBalance();
        }
        Map<String, String> trans = newTrans(state, "topup", dealer, "0" + State.localIsdn(call.param("receiverMsisdn")),
                amount, BigDecimal.ZERO, total, currency, true);
        return Answer.ok().tag("transId", trans.get("transId")).tag("dealerMsisdn", dealer.get("isdn"))
                .tag("receiverMsisdn", trans.get("receiver")).tag("topupAmount", trans.get("amount"))
                .tag("discountRate", discount).tag("totalAmount", trans.get("total"))
                .tag("expiredOtp", state.config("otpExpiredSeconds")).tag("currency", currency);
    }

    static Answer topupMoney(Call call) {
        State state = call.state;
        Map<String, String> trans = pending(call, "topup");
        if (trans == null) {
            return noTransaction();
        }
        Answer refused = checkOtp(trans, call.param("otp"));
        if (refused != null) {
            return refused;
        }
        Map<String, String> dealer = account(state, trans.get("sender"));
        String currency = trans.get("currency");
        if (balance(state, dealer, currency).compareTo(new BigDecimal(trans.get("total"))) < 0) {
            return insufficientBalance();
        }
        move(state, dealer, currency, new BigDecimal(trans.get("total")).negate());
        trans.put("status", "done");
        String unit = "0".equals(currency) ? " USD" : " KHR";
        Answer answer = Answer.ok();
        answer.description = "Topped up " + trans.get("amount") + unit + " to " + trans.get("receiver")
                + ". Your balance is " + balance(state, dealer, currency).toPlainString() + unit + ".";
        return answer;
    }

    /** The e-money account of this phone number, written with or without the leading 0 or 855. */
    private static Map<String, String> account(State state, String isdn) {
        for (Map<String, String> row : state.rows("emoneyAccount")) {
            if (isdn != null && State.localIsdn(row.get("isdn")).equals(State.localIsdn(isdn))) {
                return row;
            }
        }
        return null;
    }

    /** The row holding the account's balances: the dealer row for a dealer, else the account's own. */
    private static Map<String, String> wallet(State state, Map<String, String> account) {
        Map<String, String> dealer = state.dealer(account.get("isdn"));
        return dealer != null ? dealer : account;
    }

    private static BigDecimal balance(State state, Map<String, String> account, String currency) {
        return new BigDecimal(wallet(state, account).get("0".equals(currency) ? "balanceUSD" : "balanceRIEL"));
    }

    private static void move(State state, Map<String, String> account, String currency, BigDecimal delta) {
        wallet(state, account).put("0".equals(currency) ? "balanceUSD" : "balanceRIEL",
                money(balance(state, account, currency).add(delta), currency).toPlainString());
    }

    /** The amount of currency "0" (USD, up to 2 decimals) or "1" (KHR, whole), or null when it is not one. */
    private static BigDecimal amount(String text, String currency) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            int decimals = "0".equals(currency) ? 2 : "1".equals(currency) ? 0 : -1;
            return decimals < 0 || amount.stripTrailingZeros().scale() > decimals ? null : money(amount, currency);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static BigDecimal money(BigDecimal value, String currency) {
        return value.setScale("0".equals(currency) ? 2 : 0, RoundingMode.HALF_UP);
    }

    private static boolean mobile(String isdn) {
        return isdn != null && State.localIsdn(isdn).matches("[1-9][0-9]{7,8}");
    }

    private static Map<String, String> newTrans(State state, String type, Map<String, String> sender, String receiver,
                                                BigDecimal amount, BigDecimal fee, BigDecimal total, String currency, boolean otp) {
        Map<String, String> trans = new LinkedHashMap<>();
        trans.put("transId", String.format("EM%08d", state.rows("emoneyTrans").size() + 1));
        trans.put("type", type);
        trans.put("sender", sender.get("isdn"));
        trans.put("receiver", receiver);
        trans.put("amount", amount.toPlainString());
        trans.put("fee", fee.toPlainString());
        trans.put("total", total.toPlainString());
        trans.put("currency", currency);
        trans.put("content", "");
        trans.put("requireOtp", otp ? "1" : "0");
        trans.put("status", "pending");
        state.rows("emoneyTrans").add(trans);
        if (otp) {
            sendOtp(state, trans);
        }
        return trans;
    }

    /** Makes a new OTP for the transaction: the SMS it would go out by is printed. */
    private static void sendOtp(State state, Map<String, String> trans) {
        trans.put("otp", String.format("%06d", RANDOM.nextInt(1000000)));
        trans.put("otpExpires", String.valueOf(System.currentTimeMillis()
                + 1000L * Integer.parseInt(state.config("otpExpiredSeconds"))));
        System.out.println("SMS to " + trans.get("sender") + ": your mDealer OTP is " + trans.get("otp"));
    }

    private static Map<String, String> pending(Call call, String type) {
        Map<String, String> trans = call.state.find("emoneyTrans", "transId", call.param("transId"));
        return trans != null && type.equals(trans.get("type")) && "pending".equals(trans.get("status")) ? trans : null;
    }

    private static Answer checkOtp(Map<String, String> trans, String otp) {
        if (!"1".equals(trans.get("requireOtp"))) {
            return null;
        }
        if (!trans.get("otp").equals(otp)) {
            return Answer.error("1", "wrong_otp", "The OTP is incorrect.");
        }
        if (System.currentTimeMillis() > Long.parseLong(trans.get("otpExpires"))) {
            return Answer.error("1", "otp_expired", "The OTP has expired. Please ask for a new one.");
        }
        return null;
    }

    private static String emoneyInfo(State state, Map<String, String> trans, BigDecimal balance) {
        Map<String, Object> info = new LinkedHashMap<>();
        Map<String, String> sender = account(state, trans.get("sender")), receiver = account(state, trans.get("receiver"));
        info.put("transId", trans.get("transId"));
        info.put("senderName", sender.get("name"));
        info.put("senderMsisdn", sender.get("isdn"));
        info.put("receiverName", receiver.get("name"));
        info.put("receiverMsisdn", receiver.get("isdn"));
        info.put("content", trans.get("content"));
        info.put("currency", trans.get("currency"));
        info.put("amount", trans.get("amount"));
        info.put("fee", trans.get("fee"));
        info.put("requireOtp", trans.get("requireOtp"));
        info.put("expiredOtp", "1".equals(trans.get("requireOtp")) ? state.config("otpExpiredSeconds") : "0");
        info.put("balance", balance == null ? null : balance.toPlainString());
        return element("responseEmoneyInfo", info);
    }

    private static String element(String name, Map<String, ?> fields) {
        StringBuilder xml = new StringBuilder("<").append(name).append('>');
        fields.forEach((field, value) -> Answer.element(xml, field, value));
        return xml.append("</").append(name).append('>').toString();
    }

    private static Answer noAccount() {
        return Answer.error("1", "emoney_account_not_found", "This phone number has no e-money account.");
    }

    private static Answer invalidReceiver() {
        return Answer.error("1", "invalid_receiver", "The receiver number is not a mobile number.");
    }

    private static Answer invalidAmount() {
        return Answer.error("1", "invalid_amount", "The amount is not allowed.");
    }

    private static Answer wrongPin() {
        return Answer.error("1", "wrong_pin", "The e-money PIN is incorrect.");
    }

    private static Answer insufficientBalance() {
        return Answer.error("1", "insufficient_balance", "Your e-money balance is not enough for this transaction.");
    }

    private static Answer noTransaction() {
        return Answer.error("1", "transaction_not_found", "This transaction is not pending.");
    }
}
