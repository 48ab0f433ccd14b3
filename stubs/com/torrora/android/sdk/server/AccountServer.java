/*
 * Stand-in for the SDK's account server, which can't be had here: a small HTTP server on this
 * machine (the JDK's com.sun.net.httpserver) that keeps accounts, third-party links, roles and
 * orders in memory and answers each ApiClient call from them. POST /<action> with a JSON body;
 * replies {"result":true,"data":{..}} or {"result":false,"error":{"id":n,"message":".."}}.
 */
package com.torrora.android.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServer {

    public static final int ERROR_WRONG_PASSWORD = 1;
    public static final int ERROR_UNKNOWN = 2;
    public static final int ERROR_TAKEN = 3;
    public static final int ERROR_BAD_REQUEST = 4;

    /** The actions that act for a signed-in user, named by "uid". */
    private static final List<String> USER_ACTIONS = Arrays.asList("getAccountInfo", "bindThirdParty",
            "unbindThirdParty", "modifyPassword", "createOrder", "updateRoleInfo");

    private static class Account {
        String uid;
        String name;
        String password;
        JSONObject role;
    }

    private final HttpServer server;
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byUid = new HashMap<>();
    /** Third-party open id -> the account it signs in to. */
    private final Map<String, Account> links = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private int nextUid = 10001;
    private int nextOrder = 1;

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String action = exchange.getRequestURI().getPath().substring(1);
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject reply;
                try {
                    reply = answer(action, new JSONObject(body));
                } catch (JSONException e) {
                    reply = error(ERROR_BAD_REQUEST, "Bad request");
                }
                byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static AccountServer start(int port) throws IOException {
        return new AccountServer(port);
    }

    /** The address to give ApiClient's qg.server.url setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject answer(String action, JSONObject request) throws JSONException {
        Account user = byUid.get(request.optString("uid"));
        if (USER_ACTIONS.contains(action) && user == null) {
            return error(ERROR_UNKNOWN, "Unknown user, please log in");
        }
        String account = request.optString("account");
        String openId = request.optString(request.has("openId") ? "openId" : "userOpenId");
        switch (action) {
            case "login": {
                Account found = byName.get(account);
                if (found == null || found.password == null) {
                    return error(ERROR_UNKNOWN, "Unknown account");
                }
                if (!found.password.equals(request.optString("password"))) {
                    return error(ERROR_WRONG_PASSWORD, "Wrong password");
                }
                return session(found);
            }
            case "register":
                if (account.isEmpty() || request.optString("password").isEmpty()) {
                    return error(ERROR_BAD_REQUEST, "Account and password are required");
                }
                if (byName.containsKey(account)) {
                    return error(ERROR_TAKEN, "Account is taken");
                }
                return session(create(account, request.optString("password")));
            case "guestLogin":
                return session(create("guest" + nextUid, null));
            case "thirdPartyLogin": {
                Account linked = links.get(openId);
                if (linked == null) {
                    linked = create(request.optString("name") + "#" + nextUid, null);
                    links.put(openId, linked);
                }
                return session(linked);
            }
            case "getAccountInfo":
                return ok(new JSONObject().put("uid", user.uid).put("username", user.name).put("role", user.role));
            case "bindThirdParty":
                if (links.containsKey(openId)) {
                    return error(ERROR_TAKEN, "This account is bound already");
                }
                links.put(openId, user);
                return ok(new JSONObject().put("openType", request.optString("openType")).put("userOpenId", openId));
            case "unbindThirdParty":
                if (links.get(openId) != user) {
                    return error(ERROR_UNKNOWN, "This account is not bound");
                }
                links.remove(openId);
                return ok(new JSONObject().put("openType", request.optString("openType")).put("userOpenId", openId));
            case "modifyPassword":
                if (user.password == null || !user.password.equals(request.optString("oldPassword"))) {
                    return error(ERROR_WRONG_PASSWORD, "Wrong password");
                }
                user.password = request.optString("newPassword");
                return ok(new JSONObject().put("uid", user.uid));
            case "createOrder": {
                String orderId = "QG" + nextOrder++;
                orders.put(orderId, request);
                return ok(new JSONObject().put("orderId", orderId));
            }
            case "updateRoleInfo":
                user.role = new JSONObject();
                for (String key : new String[] {"roleId", "roleName", "roleLevel", "serverId", "serverName"}) {
                    user.role.put(key, request.opt(key));
                }
                return ok(new JSONObject().put("uid", user.uid));
            default:
                return error(ERROR_BAD_REQUEST, "Unknown action " + action);
        }
    }

    private Account create(String name, String password) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.name = name;
        account.password = password;
        byName.put(name, account);
        byUid.put(account.uid, account);
        return account;
    }

    private static JSONObject session(Account account) throws JSONException {
        return ok(new JSONObject().put("uid", account.uid).put("username", account.name)
                .put("token", UUID.randomUUID().toString()));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("result", true).put("data", data);
    }

    private static JSONObject error(int id, String message) {
        try {
            return new JSONObject().put("result", false)
                    .put("error", new JSONObject().put("id", id).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
