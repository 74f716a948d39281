// Services of the gateway stand-in for the customer-image and commission reports, order goods, the support channel and
// FTTH requests, from the tables of report-data.txt (it says what the columns hold). The reports list the dealer's rows
// of the dates asked (errorCode 08 when there are none); an order or an FTTH request is recorded and the next answers
// see it. The support documents' thumbnails and attachments are served by the stand-in itself (Gateway.file).
package com.alnerix.ws.gateway;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ReportHandlers {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/uuuu").withResolverStyle(ResolverStyle.STRICT);
    /** Times kept in the state and sent as createDate: they sort as text. */
    private static final DateTimeFormatter SORTABLE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    static void register(Gateway gateway) throws IOException {
        gateway.state.seed("report-data.txt");
        LocalDateTime now = LocalDateTime.now();
        for (String table : new String[]{"cust_image", "commission", "ftth_request"}) {
            for (Map<String, String> row : gateway.state.rows(table)) {
                String time = row.remove("time");
                LocalDateTime at = LocalDate.now().minusDays(Long.parseLong(row.remove("daysAgo")))
                        .atTime(time == null ? LocalTime.MIDNIGHT : LocalTime.parse(time));
                row.put("at", SORTABLE.format(at.isAfter(now) ? now : at));
            }
        }
        gateway.on("reportDetail", ReportHandlers::customerImages);
        gateway.on("viewImageDetail", ReportHandlers::customerPhotos);
        gateway.on("reportCommission", ReportHandlers::commission);
        gateway.on("getOrderType", ReportHandlers::orderTypes);
        gateway.on("orderGoods", ReportHandlers::orderGoods);
        gateway.on("searchDocument", call -> documents(gateway, call));
        gateway.on("VIEW_DOCUMENT", ReportHandlers::viewDocument);
        gateway.on("wsGetProgressRegOnline", ReportHandlers::ftthStatuses);
        gateway.on("wsGetInfoRegOnlineFtthDetail", ReportHandlers::ftthRequests);
        gateway.on("wsRegOnlineFtth", ReportHandlers::ftthRegister);
    }

    /** reportDetail: the page (pageNo from 0, pageSize rows) of the dealer's customer images of the dates, newest first. */
    static Answer customerImages(Call call) {
        Answer refused = refusedReport(call, "isdn");
        if (refused != null) {
            return refused;
        }
        int size, page;
        try {
            size = Integer.parseInt(call.param("pageSize"));
            page = Integer.parseInt(call.param("pageNo"));
        } catch (NumberFormatException e) {
            return invalidRequest();
        }
        List<Map<String, String>> rows = rows(call, "cust_image");
        if (rows.isEmpty()) {
            return noData();
        }
        rows.sort(Comparator.comparing((Map<String, String> row) -> row.get("at")).reversed());
        Answer answer = Answer.ok().tag("total", rows.size());
        for (int i = Math.max(0, page * size); i < Math.min(rows.size(), (page + 1) * size); i++) {
            StringBuilder xml = new StringBuilder("<custImage>");
            Answer.element(xml, "id", rows.get(i).get("id"));
            Answer.element(xml, "isdn", rows.get(i).get("isdn"));
            Answer.element(xml, "serial", rows.get(i).get("serial"));
            Answer.element(xml, "createDate", rows.get(i).get("at"));
            answer.xml(xml.append("</custImage>").toString());
        }
        return answer;
    }

    /** viewImageDetail: the photos (name, Base64 data) of one of the dealer's customer images. */
    static Answer customerPhotos(Call call) {
        Map<String, String> image = call.state.find("cust_image", "id", call.param("cusImageId"));
        if (call.state.dealer(call.param("isdn")) != call.dealer) {
            return Answer.notDealer();
        }
        if (image == null || !image.get("dealer").equals(call.dealer.get("isdn"))
                || !State.localIsdn(image.get("isdn")).equals(State.localIsdn(call.param("isdnImage")))) {
            return Answer.error("1", "report_image_not_found", "These photos are not in your reports.");
        }
        Answer answer = Answer.ok();
        for (String name : image.get("photos").split(",")) {
            StringBuilder xml = new StringBuilder("<data>");
            Answer.element(xml, "name", name);
            Answer.element(xml, "data", call.state.find("cust_photo", "name", name).get("data"));
            answer.xml(xml.append("</data>").toString());
        }
        return answer;
    }

    /** reportCommission: the dealer's commission of the dates per type, totals first (the app reads the first tags). */
    static Answer commission(Call call) {
        Answer refused = refusedReport(call, "dealerIsdn");
        if (refused != null) {
            return refused;
        }
        Map<String, BigDecimal> amounts = new TreeMap<>();
        Map<String, Integer> subs = new TreeMap<>();
        for (Map<String, String> row : rows(call, "commission")) {
            amounts.merge(row.get("type"), new BigDecimal(row.get("amount")), BigDecimal::add);
            subs.merge(row.get("type"), Integer.parseInt(row.get("subs")), Integer::sum);
        }
        if (amounts.isEmpty()) {
            return noData();
        }
        Answer answer = Answer.ok()
                .tag("totalSub", subs.values().stream().mapToInt(Integer::intValue).sum())
                .tag("totalAmount", amounts.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add));
        for (String type : amounts.keySet()) {
            Map<String, String> description = call.state.find("commission_type", "type", type);
            StringBuilder xml = new StringBuilder("<commission>");
            Answer.element(xml, "type", type);
            Answer.element(xml, "typeDescriptionEn", description.get("descriptionEn"));
            Answer.element(xml, "typeDescriptionKhm", description.get("descriptionKhm"));
            Answer.element(xml, "totalAmount", amounts.get(type));
            Answer.element(xml, "totalSub", subs.get(type));
            answer.xml(xml.append("</commission>").toString());
        }
        return answer;
    }

    static Answer orderTypes(Call call) {
        if (call.state.dealer(call.param("dealerIsdn")) != call.dealer) {
            return Answer.notDealer();
        }
        Answer answer = Answer.ok();
        for (Map<String, String> type : call.state.rows("order_type")) {
            StringBuilder xml = new StringBuilder("<lstType>");
            Answer.element(xml, "name", type.get("name"));
            Answer.element(xml, "value", type.get("value"));
            answer.xml(xml.append("</lstType>").toString());
        }
        return answer;
    }

    /** orderGoods: an order of a known type, 1 to its maxQuantity pieces, once a day per type; kept in order_goods. */
    static Answer orderGoods(Call call) {
        if (call.state.dealer(call.param("dealerIsdn")) != call.dealer) {
            return Answer.notDealer();
        }
        Map<String, String> type = call.state.find("order_type", "value", call.param("goodsType"));
        int quantity;
        try {
            quantity = Integer.parseInt(call.param("quanlity").trim());
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (type == null || quantity < 1 || quantity > Integer.parseInt(type.get("maxQuantity"))) {
            return Answer.error("1", "order_invalid", "The goods type or the quantity is not valid.");
        }
        String today = LocalDate.now().toString();
        for (Map<String, String> order : call.state.rows("order_goods")) {
            if (order.get("dealer").equals(call.dealer.get("isdn")) && order.get("goodsType").equals(type.get("value"))
                    && order.get("day").equals(today)) {
                return Answer.error("1", "error.not.order.goods.already", "You have already ordered these goods today.");
            }
        }
        Map<String, String> order = new LinkedHashMap<>();
        order.put("dealer", call.dealer.get("isdn"));
        order.put("goodsType", type.get("value"));
        order.put("quantity", String.valueOf(quantity));
        order.put("note", call.param("note"));
        order.put("day", today);
        call.state.rows("order_goods").add(order);
        return Answer.ok();
    }

    /**
     * searchDocument: the page (from 0) of the documents whose title or content holds the keyword, newest first, for the
     * app account of appId, username and password. Their thumbnails and attachments are served from then on.
     */
    static Answer documents(Gateway gateway, Call call) {
        Map<String, String> app = call.state.find("document_app", "appId", call.param("appId"));
        if (app == null || !app.get("username").equals(call.param("username"))
                || !app.get("password").equals(call.param("password"))) {
            return Answer.error("1", "document_access_denied", "The support channel does not know this app.");
        }
        int size, page;
        try {
            size = Integer.parseInt(call.param("size"));
            page = Integer.parseInt(call.param("page"));
        } catch (NumberFormatException e) {
            return invalidRequest();
        }
        String keyword = call.param("keyword").trim().toLowerCase();
        List<Map<String, String>> documents = new ArrayList<>();
        for (Map<String, String> document : call.state.rows("document")) {
            if ((document.get("title") + " " + document.get("content")).toLowerCase().contains(keyword)) {
                documents.add(document);
            }
        }
        documents.sort(Comparator.comparing((Map<String, String> document) ->
                LocalDateTime.parse(document.get("createTime"), SHOWN)).reversed());
        Answer answer = Answer.ok().tag("total", documents.size());
        for (int i = Math.max(0, page * size); i < Math.min(documents.size(), (page + 1) * size); i++) {
            Map<String, String> document = documents.get(i);
            StringBuilder xml = new StringBuilder("<lstData>");
            Answer.element(xml, "id", document.get("id"));
            Answer.element(xml, "documentTitle", document.get("title"));
            Answer.element(xml, "content", document.get("content"));
            Answer.element(xml, "contentHtml", document.get("html"));
            Answer.element(xml, "createTime", document.get("createTime"));
            if (!document.get("thumbnail").isEmpty()) {
                Map<String, String> thumbnail = call.state.find("document_file", "id", document.get("thumbnail"));
                Answer.element(xml, "fileThumbnailType", thumbnail.get("type"));
                Answer.element(xml, "fileThumbnailUrl", serve(gateway, thumbnail));
            }
            if (!document.get("files").isEmpty()) {
                List<String> names = new ArrayList<>();
                for (String id : document.get("files").split(",")) {
                    Map<String, String> file = call.state.find("document_file", "id", id);
                    serve(gateway, file);
                    names.add(file.get("name"));
                }
                Answer.element(xml, "lstFileAttachId", document.get("files"));
                Answer.element(xml, "lstFileAttachName", String.join(",", names));
            }
            answer.xml(xml.append("</lstData>").toString());
        }
        return answer;
    }

    /** VIEW_DOCUMENT: counts that the dealer opened a document (the call names none). */
    static Answer viewDocument(Call call) {
        Map<String, String> view = new LinkedHashMap<>();
        view.put("dealer", call.dealer.get("isdn"));
        view.put("at", SORTABLE.format(LocalDateTime.now()));
        call.state.rows("document_view").add(view);
        return Answer.ok();
    }

    /** wsGetProgressRegOnline: the statuses of the requests of this type, "all" first. */
    static Answer ftthStatuses(Call call) {
        Answer answer = Answer.ok();
        for (Map<String, String> status : call.state.rows("ftth_progress")) {
            if (status.get("type").equals(call.param("type"))) {
                StringBuilder xml = new StringBuilder("<listProcess>");
                Answer.element(xml, "status", status.get("status"));
                Answer.element(xml, "description", status.get("description"));
                answer.xml(xml.append("</listProcess>").toString());
            }
        }
        return answer;
    }

    /**
     * wsGetInfoRegOnlineFtthDetail: the FTTH requests of the dealer's account (code) made in the dates, newest first, of
     * filterStatus (-1: any), whose customer phone holds customerPhone and whose customer name or request id holds
     * customerName (the search dialog's second field is the request id).
     */
    static Answer ftthRequests(Call call) {
        LocalDate from = day(call.param("fromDate")), to = day(call.param("toDate"));
        if (call.state.dealer(call.param("code")) != call.dealer) {
            return Answer.notDealer();
        }
        if (from == null || to == null || from.isAfter(to)) {
            return invalidDate();
        }
        String status = call.param("filterStatus"), phone = call.param("customerPhone").trim(),
                name = call.param("customerName").trim().toLowerCase();
        List<Map<String, String>> requests = new ArrayList<>();
        for (Map<String, String> request : call.state.rows("ftth_request")) {
            LocalDate made = LocalDateTime.parse(request.get("at"), SORTABLE).toLocalDate();
            if (State.localIsdn(request.get("account")).equals(State.localIsdn(call.dealer.get("isdn")))
                    && !made.isBefore(from) && !made.isAfter(to)
                    && ("-1".equals(status) || request.get("status").equals(status))
                    && (phone.isEmpty() || request.get("customerPhone").contains(State.localIsdn(phone)))
                    && (request.get("customerName").toLowerCase().contains(name) || request.get("id").equals(name))) {
                requests.add(request);
            }
        }
        requests.sort(Comparator.comparing((Map<String, String> request) -> request.get("at")).reversed());
        Answer answer = Answer.ok();
        for (Map<String, String> request : requests) {
            Map<String, String> progress = ftthStatus(call.state, request.get("status"));
            StringBuilder xml = new StringBuilder("<regOnlineFtthInfo>");
            for (String column : new String[]{"id", "customerName", "customerPhone", "customerMail", "address", "account"}) {
                Answer.element(xml, column, request.get(column));
            }
            Answer.element(xml, "speed", request.get("speed") + " Mbps");
            Answer.element(xml, "packageDetail", call.state.find("ftth_package", "speed", request.get("speed")).get("detail"));
            Answer.element(xml, "createDateStr", SHOWN.format(LocalDateTime.parse(request.get("at"), SORTABLE)));
            Answer.element(xml, "status", request.get("status"));
            Answer.element(xml, "statusDes", progress.get("description"));
            Answer.element(xml, "color", progress.get("color"));
            Answer.element(xml, "reason", request.get("reason"));
            answer.xml(xml.append("</regOnlineFtthInfo>").toString());
        }
        return answer;
    }

    /**
     * wsRegOnlineFtth: a new request (status 0) of the dealer's account for a customer with a name, a mobile number, an
     * address, an email when given, and the speed of a package (in Mbps, "Mbps" may follow); one open request per phone.
     */
    static Answer ftthRegister(Call call) {
        if (call.state.dealer(call.param("code")) != call.dealer) {
            return Answer.notDealer();
        }
        String name = call.param("customerName").trim(), phone = call.param("customerPhone").trim(),
                mail = call.param("customerMail").trim(), address = call.param("address").trim();
        Map<String, String> ftthPackage = call.state.find("ftth_package", "speed",
                call.param("speed").trim().replaceAll("(?i)\\s*mbps$", ""));
        if (name.isEmpty() || address.isEmpty()) {
            return Answer.error("1", "ftth_incomplete", "The customer's name and address are needed.");
        }
        if (!phone.matches("(855|0)?[1-9]\\d{7,8}")) {
            return Answer.error("1", "ftth_invalid_phone", "The customer's phone number is not valid.");
        }
        if (!mail.isEmpty() && !mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Answer.error("1", "ftth_invalid_mail", "The customer's email address is not valid.");
        }
        if (ftthPackage == null) {
            List<String> speeds = new ArrayList<>();
            for (Map<String, String> offered : call.state.rows("ftth_package")) {
                speeds.add(offered.get("speed"));
            }
            return Answer.error("1", "ftth_speed_unknown", "No FTTH package has this speed. The speeds are "
                    + String.join(", ", speeds) + " Mbps.");
        }
        phone = "0" + State.localIsdn(phone);
        int id = 10000;
        for (Map<String, String> request : call.state.rows("ftth_request")) {
            if (request.get("customerPhone").equals(phone) && "012".contains(request.get("status"))) {
                return Answer.error("1", "ftth_request_exists", "The request " + request.get("id")
                        + " for this phone number is still in progress.");
            }
            id = Math.max(id, Integer.parseInt(request.get("id")));
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("id", String.valueOf(id + 1));
        request.put("account", call.param("code"));
        request.put("customerName", name);
        request.put("customerPhone", phone);
        request.put("customerMail", mail);
        request.put("address", address);
        request.put("speed", ftthPackage.get("speed"));
        request.put("status", "0");
        request.put("reason", "");
        request.put("at", SORTABLE.format(LocalDateTime.now()));
        call.state.rows("ftth_request").add(request);
        Answer answer = Answer.ok();
        answer.description = "The FTTH request " + request.get("id") + " for " + name + " has been registered.";
        return answer;
    }

    /** Why a report is refused (the number is not the token's dealer, bad dates), or null. */
    private static Answer refusedReport(Call call, String isdnParam) {
        LocalDate from = day(call.param("startDate")), to = day(call.param("endDate"));
        if (call.state.dealer(call.param(isdnParam)) != call.dealer) {
            return Answer.notDealer();
        }
        return from == null || to == null || from.isAfter(to) ? invalidDate() : null;
    }

    /** The rows of the table that are the token's dealer's and fall in the request's startDate..endDate. */
    private static List<Map<String, String>> rows(Call call, String table) {
        LocalDate from = day(call.param("startDate")), to = day(call.param("endDate"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : call.state.rows(table)) {
            LocalDate day = LocalDateTime.parse(row.get("at"), SORTABLE).toLocalDate();
            if (row.get("dealer").equals(call.dealer.get("isdn")) && !day.isBefore(from) && !day.isAfter(to)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static Map<String, String> ftthStatus(State state, String status) {
        for (Map<String, String> row : state.rows("ftth_progress")) {
            if (row.get("type").equals("3") && row.get("status").equals(status)) {
                return row;
            }
        }
        return Map.of();
    }

    /** The bytes of a document file, served by the stand-in; returns its URL. */
    private static String serve(Gateway gateway, Map<String, String> file) {
        byte[] content = file.get("type").equals("png") ? Base64.getDecoder().decode(file.get("content"))
                : file.get("content").replace("\\n", "\n").getBytes(StandardCharsets.UTF_8);
        return gateway.file(file.get("name"), content);
    }

    private static LocalDate day(String text) {
        try {
            return text == null ? null : LocalDate.parse(text.trim(), DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static Answer invalidDate() {
        return Answer.error("1", "report_invalid_date", "The dates are not valid.");
    }

    private static Answer invalidRequest() {
        return Answer.error("1", "invalid_request", "The request is invalid.");
    }

    private static Answer noData() {
        return Answer.error("08", "report_no_data", "No data in these dates.");
    }
}
