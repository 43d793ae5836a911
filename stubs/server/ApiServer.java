// Stand-in for the app's server, which can't be had here: it serves ../shared/PROTOCOL.md on
// localhost, keeping its data in memory while it runs. Text messages can't leave through an SMS
// gateway either: each one is printed as "SMS to <mobile>: <text>".
// Start: java stubs/server/ApiServer.java [port]   (8080 by default)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    static class Account {
        String username, password, mobile, userId;
        String credit = "100";
        boolean verified;
        List<Map<String, String>> clients = new ArrayList<>();
        Map<String, Map<String, String>> templates = new HashMap<>();
        List<String[]> sent = new ArrayList<>(); // {mobile, status}
    }

    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, Account> ACCOUNTS = new HashMap<>();
    static final Map<String, Account> TOKENS = new HashMap<>();
    static final Map<String, String> OTPS = new HashMap<>(); // token -> device_id + " " + otp

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/vechile/", ApiServer::handle);
        server.start();
        System.out.println("Serving; set base_url to http://localhost:" + port + "/vechile/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/vechile/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> in = parse(call.equals("vechile_report.php") ? exchange.getRequestURI().getRawQuery() : body);
        Map<String, Object> out;
        switch (call) {
            case "registration.php": out = register(in); break;
            case "login.php": out = login(in); break;
            case "check_otp.php": out = checkOtp(in); break;
            case "forgot_password.php": out = forgotPassword(in); break;
            case "add_client.php": case "send_to_all.php": case "set_sms.php":
            case "fetch_message.php": case "vechile_report.php":
                out = withToken(call, in);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] reply = json(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }

    static Map<String, Object> register(Map<String, String> in) {
        for (String field : new String[]{"name", "username", "company_name", "email", "mobile"}) {
            if (in.getOrDefault(field, "").isEmpty()) return reply("status", false, "All fields are required");
        }
        if (ACCOUNTS.containsKey(in.get("username"))) return reply("status", false, "Username already exists");
        Account account = new Account();
        account.username = in.get("username");
        account.mobile = in.get("mobile");
        account.password = random("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789", 8);
        account.userId = String.valueOf(ACCOUNTS.size() + 1);
        ACCOUNTS.put(account.username, account);
        sms(account.mobile, "Your password for " + account.username + " is " + account.password);
        return reply("status", true, "Registered. Your password has been sent by SMS to " + account.mobile);
    }

    static Map<String, Object> login(Map<String, String> in) {
        Account account = ACCOUNTS.get(in.get("username"));
        if (account == null || !account.password.equals(in.get("password"))) {
            return reply("status", false, "Invalid username or password");
        }
        String token = random("0123456789abcdef", 32);
        TOKENS.put(token, account);
        if (!account.verified) {
            String otp = random("0123456789", 4);
            OTPS.put(token, in.get("device_id") + " " + otp);
            sms(account.mobile, "Your OTP is " + otp);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("username", account.username);
        data.put("user_id", account.userId);
        data.put("token", token);
        data.put("type", account.verified ? 2 : 1);
        data.put("role", "user");
        data.put("vehicle_active_credit", account.credit);
        data.put("mob_no", account.mobile);
        data.put("profile_pick", "");
        Map<String, Object> out = reply("status", true, account.verified ? "Login successful" : "OTP sent to " + account.mobile);
        out.put("data", data);
        return out;
    }

    static Map<String, Object> checkOtp(Map<String, String> in) {
        String expected = OTPS.get(in.get("token"));
        if (expected == null || !expected.equals(in.get("device_id") + " " + in.get("otp"))) {
            return reply("status", false, "Invalid OTP");
        }
        OTPS.remove(in.get("token"));
        Account account = TOKENS.get(in.get("token"));
        account.verified = true;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mob_no", account.mobile);
        data.put("profile_pick", "");
        Map<String, Object> out = reply("status", true, "OTP verified");
        out.put("data", data);
        return out;
    }

    static Map<String, Object> forgotPassword(Map<String, String> in) {
        Account account = ACCOUNTS.get(in.get("username"));
        if (account == null) return reply("status", false, "Username not found");
        sms(account.mobile, "Your password for " + account.username + " is " + account.password);
        return reply("status", true, "Your password has been sent by SMS to your registered mobile");
    }

    /** The calls of a signed-in account: sendToAll and setSMS answer in "response", the others in "status". */
    static Map<String, Object> withToken(String call, Map<String, String> in) {
        String key = call.equals("send_to_all.php") || call.equals("set_sms.php") ? "response" : "status";
        Account account = TOKENS.get(in.get("token"));
        if (account == null) return reply(key, false, "Invalid token");
        switch (call) {
            case "add_client.php":
                account.clients.add(in);
                return reply(key, true, "Client added");
            case "send_to_all.php":
                if (account.clients.isEmpty()) return reply(key, false, "No clients found");
                for (Map<String, String> client : account.clients) {
                    sms(client.get("mobile"), in.get("message"));
                    account.sent.add(new String[]{client.get("mobile"), "Sent"});
                }
                return reply(key, true, "Message sent to " + account.clients.size() + " clients");
            case "set_sms.php":
                account.templates.put(in.get("select_type"), in);
                return reply(key, true, "Template saved");
            case "fetch_message.php": {
                Map<String, String> template = account.templates.get(in.get("select_type"));
                if (template == null) return reply(key, false, "No template found");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("message_type", template.get("message_type"));
                data.put("message", template.get("message"));
                Map<String, Object> out = reply(key, true, "Template found");
                out.put("data", data);
                return out;
            }
            default: { // vechile_report.php
                List<String> mobiles = new ArrayList<>();
                List<String> statuses = new ArrayList<>();
                for (String[] message : account.sent) {
                    if (message[0].equals(in.get("number"))) {
                        mobiles.add(message[0]);
                        statuses.add(message[1]);
                    }
                }
                if (mobiles.isEmpty()) return reply(key, false, "No Report Found");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("mobile", mobiles);
                data.put("status_user", statuses);
                Map<String, Object> out = reply(key, true, mobiles.size() + " messages found");
                out.put("data", data);
                return out;
            }
        }
    }

    static Map<String, Object> reply(String key, boolean success, String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put(key, success ? "Success" : "Failed");
        out.put("message", message);
        return out;
    }

    static void sms(String mobile, String text) {
        System.out.println("SMS to " + mobile + ": " + text);
    }

    static String random(String alphabet, int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return out.toString();
    }

    static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static String json(Object value) {
        if (value instanceof Number) return value.toString();
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) items.add(json(item));
            return "[" + String.join(",", items) + "]";
        }
        if (value instanceof Map) {
            List<String> members = new ArrayList<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) members.add(json(e.getKey()) + ":" + json(e.getValue()));
            return "{" + String.join(",", members) + "}";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : String.valueOf(value == null ? "" : value).toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
