// Services of the gateway stand-in for the multi-level agent dashboard, sub-dealers, transfer, reload and transaction reports.
// Sub-dealers and digital transactions live in the state (seeded from agent-data.txt). A transfer, top-up or PIN-code sale
// moves the dealers' balanceUSD and is recorded (after its OTP when the amount needs one); the dashboard, the reports and
// the exported files are computed from the records. An export is served by the stand-in itself (Gateway.file).
package com.alnerix.ws.gateway;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AgentHandlers {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Report row types (TransactionModel): 1 receive, 2 top-up, 3 PIN code, 4 transfer. */
    private static final Map<String, String> ROW_TYPE = Map.of("LOAD", "2", "PINCODE", "3", "TRANSFER", "4");
    /** The row types each request type filter lists (TransactionModel.TYPE_REQUEST_*). */
    private static final Map<String, String> FILTER = Map.of("0", "1234", "1", "14", "2", "23", "3", "4", "4", "1",
            "5", "2", "6", "3");
    private static final String[] TYPE_NAME = {"", "Receive", "Top-up", "PIN code", "Transfer"};

    static void register(Gateway gateway) throws IOException {
        gateway.state.seed("agent-data.txt");
        LocalDateTime now = LocalDateTime.now();
        for (Map<String, String> trans : gateway.state.rows("digitalTrans")) {
            LocalDateTime time = LocalDate.now().minusDays(Long.parseLong(trans.remove("daysAgo")))
                    .atTime(LocalTime.parse(trans.remove("time")));
            trans.put("transTime", TIME.format(time.isAfter(now) ? now : time));
        }
        gateway.on("getInfoDigitalDealer", AgentHandlers::info);
        gateway.on("getSubDigitalDealer", AgentHandlers::subDealers);
        gateway.on("addSubDigitalDealer", call -> saveSubDealer(call, true));
        gateway.on("editSubDigitalDealer", call -> saveSubDealer(call, false));
        gateway.on("delSubDigitalDealer", AgentHandlers::deleteSubDealer);
        gateway.on("checkDiscountTransDigital", AgentHandlers::checkDiscount);
        gateway.on("makeTransDigital", AgentHandlers::makeTrans);
        gateway.on("confirmTransDigital", AgentHandlers::confirmTrans);
        gateway.on("getTransDigital", call -> report(call, false));
        gateway.on("sumTransDigital", call -> report(call, true));
        gateway.on("exportTransDigital", call -> export(gateway, call, false));
        gateway.on("expSumTransDigital", call -> export(gateway, call, true));
    }

    static Answer info(Call call) {
        Answer refused = refusedReport(call);
        if (refused != null) {
            return refused;
        }
        Map<String, String> owner = owner(call);
        int[] times = new int[5];
        BigDecimal[] amounts = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (Map<String, String> row : rows(call)) {
            int type = Integer.parseInt(row.get("type"));
            times[type]++;
            amounts[type] = amounts[type].add(new BigDecimal(row.get("amount")));
        }
        StringBuilder xml = new StringBuilder("<infoDigitalDealer>");
        Answer.element(xml, "accountInfo", owner.get("balanceUSD"));
        String[] groups = {"", "infoReceive", "infoTopup", "infoPincode", "infoTransfer"};
        for (int type = 1; type < groups.length; type++) {
            xml.append('<').append(groups[type]).append('>');
            Answer.element(xml, "times", times[type]);
            Answer.element(xml, "amount", money(amounts[type]));
            xml.append("</").append(groups[type]).append('>');
        }
        return Answer.ok().xml(xml.append("</infoDigitalDealer>").toString());
    }

    static Answer subDealers(Call call) {
        Map<String, String> owner = owner(call);
        if (owner == null) {
            return Answer.notDealer();
        }
        Answer answer = Answer.ok();
        for (Map<String, String> sub : call.state.rows("subDealer")) {
            if (sub.get("owner").equals(owner.get("isdn"))) {
                StringBuilder xml = new StringBuilder("<subDealer>");
                Answer.element(xml, "name", sub.get("name"));
                Answer.element(xml, "phoneNumber", sub.get("isdn"));
                Answer.element(xml, "limitedAmount", sub.get("limitAmount"));
                answer.xml(xml.append("</subDealer>").toString());
            }
        }
        return answer;
    }

    static Answer saveSubDealer(Call call, boolean add) {
        Map<String, String> owner = owner(call);
        if (owner == null) {
            return Answer.notDealer();
        }
        String isdn = call.param("subMsisdn"), name = call.param("subName");
        BigDecimal limit = amount(call.param("subLimitAmount"));
        if (name == null || name.isBlank()) {
            return Answer.error("1", "invalid_request", "The request is invalid.");
        }
        if (!mobile(isdn)) {
            return Answer.error("1", "invalid_isdn", "The phone number is not a mobile number.");
        }
        if (same(isdn, owner.get("isdn"))) {
            return sameAccount();
        }
        if (limit == null) {
            return invalidAmount();
        }
        Map<String, String> sub = subDealer(call.state, owner, isdn);
        if (add && sub != null) {
            return Answer.error("1", "sub_dealer_exists", "This phone number is already one of your sub-dealers.");
        }
        if (!add && sub == null) {
            return subDealerNotFound();
        }
        if (add) {
            sub = new LinkedHashMap<>();
            sub.put("owner", owner.get("isdn"));
            sub.put("isdn", "0" + State.localIsdn(isdn));
            call.state.rows("subDealer").add(sub);
        }
        sub.put("name", name.trim());
        sub.put("limitAmount", money(limit));
        Answer answer = Answer.ok();
        answer.description = "Sub-dealer " + sub.get("name") + " (" + sub.get("isdn") + ") has been "
                + (add ? "added." : "updated.");
        return answer;
    }

    static Answer deleteSubDealer(Call call) {
        Map<String, String> owner = owner(call);
        if (owner == null) {
            return Answer.notDealer();
        }
        Map<String, String> sub = subDealer(call.state, owner, call.param("subMsisdn"));
        if (sub == null) {
            return subDealerNotFound();
        }
        call.state.rows("subDealer").remove(sub);
        Answer answer = Answer.ok();
        answer.description = "Sub-dealer " + sub.get("name") + " (" + sub.get("isdn") + ") has been removed.";
        return answer;
    }

    static Answer checkDiscount(Call call) {
        Map<String, String> owner = owner(call);
        if (owner == null) {
            return Answer.notDealer();
        }
        Map<String, String> rule = call.state.find("digitalRule", "transType", call.param("transType"));
        BigDecimal amount = amount(call.param("amount"));
        if (rule == null) {
            return Answer.error("1", "invalid_request", "The request is invalid.");
        }
        if (amount == null) {
            return invalidAmount();
        }
        BigDecimal discount = discount(rule, amount);
        return discount.signum() == 0 ? Answer.ok() : Answer.ok().tag("discount", money(discount) + " USD");
    }

    static Answer makeTrans(Call call) {
        Map<String, String> owner = owner(call);
        if (owner == null) {
            return Answer.notDealer();
        }
        Map<String, String> trans = new LinkedHashMap<>();
        trans.put("msisdn", owner.get("isdn"));
        trans.put("transType", call.param("transType"));
        trans.put("targetIsdn", call.param("targetIsdn") == null ? "" : call.param("targetIsdn").trim());
        trans.put("amount", call.param("amount"));
        trans.put("content", call.param("content") == null ? "" : call.param("content"));
        Answer refused = refused(call.state, owner, trans);
        if (refused != null) {
            return refused;
        }
        Map<String, String> rule = call.state.find("digitalRule", "transType", trans.get("transType"));
        if (new BigDecimal(trans.get("amount")).compareTo(new BigDecimal(rule.get("otpFrom"))) < 0) {
            return complete(call.state, owner, trans);
        }
        call.state.rows("digitalPending").removeIf(pending -> pending.get("msisdn").equals(owner.get("isdn")));
        trans.put("otp", String.format("%06d", RANDOM.nextInt(1_000_000)));
        call.state.rows("digitalPending").add(trans);
        System.out.println("SMS to " + owner.get("isdn") + ": your OTP is " + trans.get("otp"));
        Answer answer = Answer.ok().tag("confirmOtp", "1");
        answer.description = "Enter the OTP sent to your phone to confirm the transaction.";
        return answer;
    }

    static Answer confirmTrans(Call call) {
        Map<String, String> owner = owner(call);
        if (owner == null) {
            return Answer.notDealer();
        }
        Map<String, String> trans = call.state.find("digitalPending", "msisdn", owner.get("isdn"));
        if (trans == null) {
            return Answer.error("1", "transaction_not_found", "This transaction is not pending.");
        }
        if (!trans.get("otp").equals(call.param("otp"))) {
            return Answer.error("1", "wrong_otp", "The OTP is incorrect.");
        }
        call.state.rows("digitalPending").remove(trans);
        trans.remove("otp");
        Answer refused = refused(call.state, owner, trans);
        return refused != null ? refused : complete(call.state, owner, trans);
    }

    static Answer report(Call call, boolean summary) {
        Answer refused = refusedReport(call);
        if (refused != null) {
            return refused;
        }
        List<Map<String, String>> rows = rows(call);
        BigDecimal[] totals = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        BigDecimal afterDiscount = BigDecimal.ZERO;
        for (Map<String, String> row : rows) {
            int type = Integer.parseInt(row.get("type"));
            totals[type] = totals[type].add(new BigDecimal(row.get("amount")));
            if (type == 4) {
                afterDiscount = afterDiscount.add(new BigDecimal(row.getOrDefault("amountAfterDis", row.get("amount"))));
            }
        }
        List<Map<String, String>> list = summary ? summary(rows) : rows;
        Answer answer = Answer.ok().tag("total", list.size()).tag("totalAmountTransfer", money(totals[4]))
                .tag("totalAmountReceive", money(totals[1])).tag("totalAmountReload", money(totals[2].add(totals[3])))
                .tag("totalAmountAfterDis", money(afterDiscount));
        int size = Integer.parseInt(call.params.getOrDefault("pageSize", "10"));
        int start = Math.min(list.size(), Integer.parseInt(call.params.getOrDefault("pageIndex", "0")) * size);
        for (Map<String, String> row : list.subList(start, Math.min(list.size(), start + size))) {
            StringBuilder xml = new StringBuilder("<transaction>");
            row.forEach((tag, value) -> Answer.element(xml, tag, value));
            answer.xml(xml.append("</transaction>").toString());
        }
        return answer;
    }

    /** All transactions, or the transfer summary, of the dates asked as a CSV file that the stand-in serves. */
    static Answer export(Gateway gateway, Call call, boolean summary) {
        call.params.put("type", summary ? "3" : "0");
        Answer refused = refusedReport(call);
        if (refused != null) {
            return refused;
        }
        StringBuilder csv = new StringBuilder(summary ? "Name,Phone,Transactions,Amount,Amount after discount\n"
                : "Time,Type,Phone,Name,Amount,Amount after discount,Content\n");
        for (Map<String, String> row : summary ? summary(rows(call)) : rows(call)) {
            String[] cells = summary
                    ? new String[]{row.get("name"), row.get("phoneNumber"), row.get("times"), row.get("amount"),
                    row.get("amountAfterDis")}
                    : new String[]{row.get("transTime"), TYPE_NAME[Integer.parseInt(row.get("type"))], row.get("phoneNumber"),
                    row.get("name"), row.get("amount"), row.getOrDefault("amountAfterDis", ""), row.get("content")};
            for (int i = 0; i < cells.length; i++) {
                String cell = cells[i] == null ? "" : cells[i];
                csv.append(i == 0 ? "" : ",").append(cell.matches("(?s).*[\",\n].*") ? '"' + cell.replace("\"", "\"\"") + '"' : cell);
            }
            csv.append('\n');
        }
        String name = (summary ? "transfer_summary_" : "transactions_") + State.localIsdn(owner(call).get("isdn")) + "_"
                + date(call.param("fromDate")).toString().replace("-", "") + "_"
                + date(call.param("toDate")).toString().replace("-", "") + ".csv";
        return Answer.ok().tag("urlFile", gateway.file(name, csv.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Why a dashboard or report request is refused (not the token's dealer, bad dates or type), or null. */
    private static Answer refusedReport(Call call) {
        LocalDate from = date(call.param("fromDate")), to = date(call.param("toDate"));
        if (owner(call) == null) {
            return Answer.notDealer();
        }
        if (from == null || to == null || from.isAfter(to)) {
            return Answer.error("1", "invalid_date", "The dates are not valid.");
        }
        return FILTER.containsKey(call.params.getOrDefault("type", "0")) ? null
                : Answer.error("1", "invalid_request", "The request is invalid.");
    }

    /** The report rows of the request: the dealer's transactions of its dates, type, phone and name. */
    private static List<Map<String, String>> rows(Call call) {
        String types = FILTER.get(call.params.getOrDefault("type", "0"));
        String isdn = call.params.getOrDefault("searchIsdn", "").trim();
        String name = call.params.getOrDefault("searchName", "").trim().toLowerCase();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : records(call.state, owner(call), date(call.param("fromDate")), date(call.param("toDate")))) {
            if (types.contains(row.get("type")) && row.get("phoneNumber").contains(isdn)
                    && row.get("name").toLowerCase().contains(name)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Why the sale or transfer can't be done now, or null when it can. */
    private static Answer refused(State state, Map<String, String> owner, Map<String, String> trans) {
        Map<String, String> rule = state.find("digitalRule", "transType", trans.get("transType"));
        BigDecimal amount = amount(trans.get("amount"));
        String target = trans.get("targetIsdn");
        if (rule == null) {
            return Answer.error("1", "invalid_request", "The request is invalid.");
        }
        if (amount == null) {
            return invalidAmount();
        }
        trans.put("amount", money(amount));
        if (trans.get("transType").equals("TRANSFER")) {
            Map<String, String> receiver = state.dealer(target);
            if (receiver == null) {
                return Answer.error("1", "receiver_not_found", "The receiver has no e-money account.");
            }
            if (receiver == owner) {
                return sameAccount();
            }
            Map<String, String> sub = subDealer(state, owner, target);
            if (sub != null && amount.compareTo(new BigDecimal(sub.get("limitAmount"))) > 0) {
                return Answer.error("1", "over_limit", "The amount is over the limit of " + sub.get("limitAmount")
                        + " USD set for this sub-dealer.");
            }
            trans.put("targetIsdn", receiver.get("isdn"));
        } else if (!target.isEmpty() || trans.get("transType").equals("LOAD")) {
            if (!mobile(target)) {
                return Answer.error("1", "invalid_receiver", "The receiver number is not a mobile number.");
            }
            trans.put("targetIsdn", "0" + State.localIsdn(target));
        }
        if (new BigDecimal(owner.get("balanceUSD")).compareTo(amount.subtract(discount(rule, amount))) < 0) {
            return Answer.error("1", "insufficient_balance", "Your e-money balance is not enough for this transaction.");
        }
        return null;
    }

    /** Records the transaction and moves the balances: the dealer pays the amount less the discount. */
    private static Answer complete(State state, Map<String, String> owner, Map<String, String> trans) {
        BigDecimal amount = new BigDecimal(trans.get("amount"));
        BigDecimal discount = discount(state.find("digitalRule", "transType", trans.get("transType")), amount);
        owner.put("balanceUSD", money(new BigDecimal(owner.get("balanceUSD")).subtract(amount).add(discount)));
        if (trans.get("transType").equals("TRANSFER")) {
            Map<String, String> receiver = state.dealer(trans.get("targetIsdn"));
            receiver.put("balanceUSD", money(new BigDecimal(receiver.get("balanceUSD")).add(amount)));
        }
        trans.put("transId", String.format("DG%08d", state.rows("digitalTrans").size() + 1));
        trans.put("discount", money(discount));
        trans.put("pincode", trans.get("transType").equals("PINCODE")
                ? String.format("%07d%07d", RANDOM.nextInt(10_000_000), RANDOM.nextInt(10_000_000)) : "");
        trans.put("transTime", TIME.format(LocalDateTime.now()));
        state.rows("digitalTrans").add(trans);
        Answer answer = Answer.ok().tag("confirmOtp", "0").tag("balance", owner.get("balanceUSD"));
        if (!trans.get("pincode").isEmpty()) {
            answer.tag("pincode", trans.get("pincode"));
        }
        answer.transId = trans.get("transId");
        answer.description = "The transaction " + trans.get("transId") + " is successful.";
        return answer;
    }

    /** The dealer's transactions of the dates (inclusive) as report rows, newest first. */
    private static List<Map<String, String>> records(State state, Map<String, String> owner, LocalDate from, LocalDate to) {
        List<Map<String, String>> rows = new ArrayList<>();
        List<Map<String, String>> records = new ArrayList<>(state.rows("digitalTrans"));
        records.sort(Comparator.comparing((Map<String, String> trans) -> LocalDateTime.parse(trans.get("transTime"), TIME))
                .thenComparing(trans -> trans.get("transId")).reversed());
        for (Map<String, String> trans : records) {
            boolean sent = same(trans.get("msisdn"), owner.get("isdn"));
            boolean received = trans.get("transType").equals("TRANSFER") && same(trans.get("targetIsdn"), owner.get("isdn"));
            LocalDate day = LocalDateTime.parse(trans.get("transTime"), TIME).toLocalDate();
            if ((!sent && !received) || day.isBefore(from) || day.isAfter(to)) {
                continue;
            }
            String other = sent ? trans.get("targetIsdn") : trans.get("msisdn");
            Map<String, String> sub = subDealer(state, owner, other);
            Map<String, String> dealer = other.isEmpty() ? null : state.dealer(other);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("type", sent ? ROW_TYPE.get(trans.get("transType")) : "1");
            row.put("phoneNumber", other);
            row.put("name", sub != null ? sub.get("name") : dealer != null ? dealer.get("name") : "");
            row.put("amount", trans.get("amount"));
            if (sent && new BigDecimal(trans.get("discount")).signum() > 0) {
                row.put("amountAfterDis", money(new BigDecimal(trans.get("amount")).subtract(new BigDecimal(trans.get("discount")))));
            }
            if (sent && sub != null && trans.get("transType").equals("TRANSFER")) {
                row.put("amountLimit", sub.get("limitAmount"));
            }
            row.put("transTime", trans.get("transTime"));
            row.put("content", trans.get("content"));
            rows.add(row);
        }
        return rows;
    }

    /** One row per counterpart (per type for top-ups and PIN codes) with its count and sums. */
    private static List<Map<String, String>> summary(List<Map<String, String>> rows) {
        Map<String, Map<String, String>> groups = new LinkedHashMap<>();
        for (Map<String, String> row : rows) {
            boolean reload = "23".contains(row.get("type"));
            Map<String, String> group = groups.computeIfAbsent(row.get("type") + (reload ? "" : row.get("phoneNumber")), key -> {
                Map<String, String> first = new LinkedHashMap<>();
                first.put("type", row.get("type"));
                if (!reload) {
                    first.put("name", row.get("name"));
                    first.put("phoneNumber", row.get("phoneNumber"));
                }
                first.put("times", "0");
                first.put("amount", "0.00");
                if (row.get("type").equals("4")) {
                    first.put("amountAfterDis", "0.00");
                }
                return first;
            });
            group.put("times", String.valueOf(Integer.parseInt(group.get("times")) + 1));
            group.put("amount", money(new BigDecimal(group.get("amount")).add(new BigDecimal(row.get("amount")))));
            if (group.containsKey("amountAfterDis")) {
                group.put("amountAfterDis", money(new BigDecimal(group.get("amountAfterDis"))
                        .add(new BigDecimal(row.getOrDefault("amountAfterDis", row.get("amount"))))));
            }
        }
        return new ArrayList<>(groups.values());
    }

    /** The dealer named by the msisdn param, when that is the dealer the token belongs to. */
    private static Map<String, String> owner(Call call) {
        Map<String, String> dealer = call.state.dealer(call.param("msisdn"));
        return dealer != null && dealer == call.dealer ? dealer : null;
    }

    private static Map<String, String> subDealer(State state, Map<String, String> owner, String isdn) {
        for (Map<String, String> sub : state.rows("subDealer")) {
            if (sub.get("owner").equals(owner.get("isdn")) && same(sub.get("isdn"), isdn)) {
                return sub;
            }
        }
        return null;
    }

    private static BigDecimal discount(Map<String, String> rule, BigDecimal amount) {
        return amount.compareTo(new BigDecimal(rule.get("discountFrom"))) < 0 ? BigDecimal.ZERO
                : amount.multiply(new BigDecimal(rule.get("discountRate"))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    private static boolean same(String isdn, String other) {
        return isdn != null && other != null && !isdn.isBlank() && State.localIsdn(isdn).equals(State.localIsdn(other));
    }

    private static boolean mobile(String isdn) {
        return isdn != null && State.localIsdn(isdn).matches("[1-9][0-9]{7,8}");
    }

    /** A positive amount in USD with at most 2 decimals, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 && amount.stripTrailingZeros().scale() <= 2 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text, DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Answer sameAccount() {
        return Answer.error("1", "same_account", "This is your own account.");
    }

    private static Answer subDealerNotFound() {
        return Answer.error("1", "sub_dealer_not_found", "This phone number is not one of your sub-dealers.");
    }

    private static Answer invalidAmount() {
        return Answer.error("1", "invalid_amount", "The amount is not allowed.");
    }
}
