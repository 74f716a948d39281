// Services of the gateway stand-in for buying, selling and registering nice numbers, and the nice-number report.
// Numbers and their status are in table nice_number, the buys, sells and registers in nice_transaction
// (nicenumber-data.txt says what the columns hold).
package com.alnerix.ws.gateway;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NiceNumberHandlers {
    static final String NUMBERS = "nice_number", TRANSACTIONS = "nice_transaction";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] FIELDS = {"isdn", "price", "fee", "discount", "total", "content", "staffName",
            "receiveName", "createDate", "registerDate"};

    static void register(Gateway gateway) throws IOException {
        gateway.state.seed("nicenumber-data.txt");
        for (String table : new String[]{NUMBERS, TRANSACTIONS}) {
            for (Map<String, String> row : gateway.state.rows(table)) {
                row.replaceAll((column, value) -> value.startsWith("today-") ? LocalDate.now()
                        .minusDays(Integer.parseInt(value.substring(6, value.indexOf(' '))))
                        .atTime(LocalTime.parse(value.substring(value.indexOf(' ') + 1))).format(TIME) : value);
            }
        }
        gateway.on("searchIsdnMobileNice", NiceNumberHandlers::search);
        gateway.on("buyIsdnMobileNice", NiceNumberHandlers::buy);
        gateway.on("lstIsdnMobileNice", NiceNumberHandlers::list);
        gateway.on("sellIsdnMobileNice", NiceNumberHandlers::sell);
        gateway.on("checkFeeBuyNice", NiceNumberHandlers::checkFee);
        gateway.on("payFeeRegisterNumberNice", NiceNumberHandlers::payFee);
        gateway.on("reportIsdnMobileNice", NiceNumberHandlers::report);
    }

    /** Numbers for sale that start with the prefix, hold the digits after it and cost fromPrice..toPrice. */
    static Answer search(Call call) {
        String prefix = call.param("prefix"), digits = call.param("isdn");
        BigDecimal from = new BigDecimal(call.param("fromPrice")), to = new BigDecimal(call.param("toPrice"));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> number : call.state.rows(NUMBERS)) {
            String isdn = number.get("isdn");
            BigDecimal price = new BigDecimal(number.get("price"));
            if (number.get("status").equals("sale") && isdn.startsWith(prefix)
                    && isdn.substring(prefix.length()).contains(digits)
                    && price.compareTo(from) >= 0 && price.compareTo(to) <= 0) {
                found.add(number);
            }
        }
        return page(call, found, "nice_not_found", "No number for sale matches your search.");
    }

    static Answer buy(Call call) {
        Map<String, String> number = call.state.find(NUMBERS, "isdn", call.param("isdn"));
        if (number == null || !number.get("status").equals("sale")) {
            return Answer.error("1", "nice_not_for_sale", "This number is no longer for sale.");
        }
        BigDecimal total = total(number);
        if (!pay(call.dealer, total)) {
            return Answer.error("1", "nice_balance_not_enough", "Your balance is not enough for this number.");
        }
        number.put("status", "stock");
        number.put("dealer", call.dealer.get("isdn"));
        number.put("createDate", LocalDateTime.now().format(TIME));
        record(call.state, "buy", call.dealer, number, number.get("staffName"), number.get("receiveName"), "");
        Answer answer = Answer.ok();
        answer.description = "$" + total + " was paid from your balance. The number is now in your stock.";
        return answer;
    }

    /** The dealer's numbers in stock (type inStock) or registered (type Register), the newest first. */
    static Answer list(Call call) {
        boolean registered = "Register".equals(call.param("type"));
        if (!registered && !"inStock".equals(call.param("type"))) {
            return Answer.error("1", "invalid_request", "The request is invalid.");
        }
        String date = registered ? "registerDate" : "createDate";
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> number : call.state.rows(NUMBERS)) {
            if (number.get("status").equals(registered ? "registered" : "stock") && owns(call.dealer, number)) {
                found.add(number);
            }
        }
        found.sort(Comparator.comparing((Map<String, String> number) -> number.get(date)).reversed());
        return registered ? page(call, found, "nice_none_registered", "You have not registered any nice number.")
                : page(call, found, "nice_none_in_stock", "You have no nice number in stock.");
    }

    static Answer sell(Call call) {
        Map<String, String> number = inStock(call);
        Map<String, String> buyer = call.state.dealer(call.param("destIsdn"));
        if (number == null) {
            return Answer.error("1", "nice_not_in_stock", "This number is not in your stock.");
        }
        if (buyer == null) {
            return Answer.error("1", "nice_buyer_not_dealer", "The buyer number is not a dealer's number.");
        }
        if (buyer == call.dealer) {
            return Answer.error("1", "nice_buyer_is_you", "You cannot sell a number to yourself.");
        }
        number.put("dealer", buyer.get("isdn"));
        number.put("createDate", LocalDateTime.now().format(TIME));
        String content = call.param("content");
        record(call.state, "sell", call.dealer, number, buyer.get("isdn"), buyer.get("name"), content);
        record(call.state, "buy", buyer, number, call.dealer.get("isdn"), call.dealer.get("name"), content);
        Answer answer = Answer.ok();
        answer.description = "The number " + number.get("isdn") + " is now in the stock of " + buyer.get("name")
                + " (" + buyer.get("isdn") + ").";
        return answer;
    }

    /** The fee to pay before a number of the dealer's stock can be connected, and the product it is connected with. */
    static Answer checkFee(Call call) {
        Map<String, String> number = inStock(call);
        if (number == null) {
            return Answer.error("1", "nice_not_in_stock", "This number is not in your stock.");
        }
        Map<String, String> product = call.state.rows("nice_register").get(0);
        Answer answer = Answer.ok().tag("Fee", number.get("registerFee"))
                .tag("productName", product.get("productName")).tag("productCode", product.get("productCode"))
                .tag("reasonName", product.get("reasonName")).tag("reasonCode", product.get("reasonCode"));
        answer.description = "Registering " + number.get("isdn") + " costs a fee of $" + number.get("registerFee")
                + ", paid from your balance.";
        return answer;
    }

    static Answer payFee(Call call) {
        Map<String, String> number = inStock(call);
        if (number == null) {
            return Answer.error("1", "nice_not_in_stock", "This number is not in your stock.");
        }
        if (!pay(call.dealer, new BigDecimal(number.get("registerFee")))) {
            return Answer.error("1", "nice_balance_not_enough", "Your balance is not enough for this number.");
        }
        number.put("registerFee", "0");
        return Answer.ok();
    }

    /** The dealer's buys, sells or registers (reportType) from fromDate to toDate whose number holds isdnSearch. */
    static Answer report(Call call) {
        String type = call.param("reportType");
        LocalDateTime from, to;
        try {
            from = LocalDate.parse(call.param("fromDate")).atStartOfDay();
            to = LocalDate.parse(call.param("toDate")).plusDays(1).atStartOfDay();
        } catch (DateTimeParseException e) {
            return Answer.error("1", "nice_invalid_date", "The dates are not valid.");
        }
        String date = type.equals("register") ? "registerDate" : "createDate";
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : call.state.rows(TRANSACTIONS)) {
            if (row.get("type").equals(type) && owns(call.dealer, row)
                    && row.get("isdn").contains(call.param("isdnSearch"))) {
                LocalDateTime time = LocalDateTime.parse(row.get(date), TIME);
                if (!time.isBefore(from) && time.isBefore(to)) {
                    found.add(row);
                }
            }
        }
        found.sort(Comparator.comparing((Map<String, String> row) -> row.get(date)).reversed());
        return page(call, found, "nice_no_transaction", "No transaction in these dates.");
    }

    private static Map<String, String> inStock(Call call) {
        Map<String, String> number = call.state.find(NUMBERS, "isdn", call.param("isdn"));
        return number != null && number.get("status").equals("stock") && owns(call.dealer, number) ? number : null;
    }

    private static boolean owns(Map<String, String> dealer, Map<String, String> row) {
        return !row.get("dealer").isEmpty()
                && State.localIsdn(row.get("dealer")).equals(State.localIsdn(dealer.get("isdn")));
    }

    /** Takes the amount from the dealer's USD balance; false when the balance is not enough. */
    private static boolean pay(Map<String, String> dealer, BigDecimal amount) {
        BigDecimal balance = new BigDecimal(dealer.get("balanceUSD"));
        if (balance.compareTo(amount) < 0) {
            return false;
        }
        dealer.put("balanceUSD", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        return true;
    }

    private static BigDecimal total(Map<String, String> number) {
        BigDecimal price = new BigDecimal(number.get("price"));
        return price.subtract(price.multiply(new BigDecimal(number.get("discount"))).movePointLeft(2))
                .setScale(2, RoundingMode.HALF_UP);
    }

    private static void record(State state, String type, Map<String, String> dealer, Map<String, String> number,
                               String staffName, String receiveName, String content) {
        Map<String, String> row = new LinkedHashMap<>();
        String now = LocalDateTime.now().format(TIME);
        row.put("type", type);
        row.put("dealer", dealer.get("isdn"));
        row.put("isdn", number.get("isdn"));
        row.put("price", number.get("price"));
        row.put("staffName", staffName);
        row.put("receiveName", receiveName);
        row.put("content", content);
        row.put("createDate", type.equals("register") ? "" : now);
        row.put("registerDate", type.equals("register") ? now : "");
        state.rows(TRANSACTIONS).add(row);
    }

    /** One page (pageNo from 0, pageSize rows) of the rows as StockIsdnMobileNice, with totalRecord. */
    private static Answer page(Call call, List<Map<String, String>> rows, String emptyCode, String emptyText) {
        int size = Integer.parseInt(call.param("pageSize")), first = Integer.parseInt(call.param("pageNo")) * size;
        Answer answer = Answer.ok().tag("totalRecord", rows.size());
        if (rows.isEmpty()) {
            answer.messageCode = emptyCode;
            answer.description = emptyText;
        }
        for (Map<String, String> row : rows.subList(Math.min(first, rows.size()), Math.min(first + size, rows.size()))) {
            StringBuilder xml = new StringBuilder("<StockIsdnMobileNice>");
            for (String field : FIELDS) {
                Answer.element(xml, field, field.equals("total") ? row.containsKey("discount") ? total(row) : null
                        : row.get(field));
            }
            answer.xml(xml.append("</StockIsdnMobileNice>").toString());
        }
        return answer;
    }
}
