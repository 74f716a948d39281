// In-memory state of the gateway stand-in, seeded from gateway-data.txt (found on the class path next to this class).
package com.alnerix.ws.gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Map<String, String>> sessions = new HashMap<>();

    static State load() throws IOException {
        State state = new State();
        state.seed("gateway-data.txt");
        return state;
    }

    /** Adds the tables and rows of a data file found on the class path next to this class. */
    synchronized void seed(String resource) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                State.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
            String[] columns = {};
            List<Map<String, String>> rows = null;
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[")) {
                    rows = rows(line.substring(1, line.indexOf(']')));
                    columns = line.substring(line.indexOf(']') + 1).trim().split("\\|");
                    continue;
                }
                String[] values = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], i < values.length ? values[i] : "");
                }
                rows.add(row);
            }
        }
    }

    public synchronized List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, name -> new ArrayList<>());
    }

    public synchronized Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> row : rows(table)) {
            if (row.get(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    public String config(String key) {
        Map<String, String> row = find("config", "key", key);
        return row == null ? "" : row.get("value");
    }

    /** The dealer with this phone number, written with or without the leading 0 or 855. */
    public synchronized Map<String, String> dealer(String isdn) {
        for (Map<String, String> row : rows("dealer")) {
            if (isdn != null && localIsdn(row.get("isdn")).equals(localIsdn(isdn))) {
                return row;
            }
        }
        return null;
    }

    static String localIsdn(String isdn) {
        String number = isdn.trim();
        number = number.startsWith("855") ? number.substring(3) : number;
        return number.startsWith("0") ? number.substring(1) : number;
    }

    synchronized String newSession(Map<String, String> dealer) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, dealer);
        return token;
    }

    synchronized Map<String, String> session(String token) {
        return token == null ? null : sessions.get(token);
    }
}
