/*
 * Replacement for the SDK server and the game-URL server (which can't be had here), on this
 * machine's loopback at PORT, where the manifest's RSDKClient_SERVER_URL and GetGameUrl point.
 * POST /access_token: the access-token exchange of UserWrapper.getAccessToken.
 * POST /<sdk server name>/order: the order request of IAPWrapper.getPayOrderId.
 * GET /game_url?os=&bundleIdentifier=&version=: the game URL, as plain text, of MainActivity.
 * Every answer is computed from the request; the tests and the README's start bring it up.
 */
package sdkserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SdkServer {
    public static final int PORT = 18086;
    /** The store's product id of each game product that has one; the others get "". */
    private static final Map<String, String> PLATFORM_PRODUCTS = new HashMap<String, String>();
    /** The game URL of each package and version ("<os>|<bundleIdentifier>|<version>"). */
    private static final Map<String, String> GAME_URLS = new HashMap<String, String>();
    private static final String[] ORDER_REQUIRED = {"Product_Id", "Product_Name", "Product_Price", "Product_Count",
            "Role_Id", "Server_Id"};
    private static final AtomicLong ORDER_IDS = new AtomicLong(System.currentTimeMillis());
    private static HttpServer sServer;

    static {
        PLATFORM_PRODUCTS.put("gem_60", "rsdk.webgame.gem60");
        PLATFORM_PRODUCTS.put("gem_300", "rsdk.webgame.gem300");
        GAME_URLS.put("android|rsdk.webgame|1.0", "https://game.rsdk.test/mf_webgame/v1/index.html?server=1");
    }

    public static void main(String[] args) {
        start();
    }

    /**
     * Starts the server once; a server already on PORT is left to serve.
     */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        sServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String answer;
                if (path.equals("/game_url")) {
                    answer = gameUrl(parse(exchange.getRequestURI().getRawQuery()));
                } else {
                    Map<String, String> form = parse(read(exchange.getRequestBody()));
                    answer = new Gson().toJson(path.endsWith("/order") ? order(form) : accessToken(form));
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        sServer.start();
    }

    static String gameUrl(Map<String, String> query) {
        String url = GAME_URLS.get(query.get("os") + "|" + query.get("bundleIdentifier") + "|" + query.get("version"));
        return url != null ? url : "no game for this package and version";
    }

    static Map<String, Object> accessToken(Map<String, String> form) {
        String token = form.get("token");
        String pid = form.get("pid");
        if (token == null || token.isEmpty() || pid == null || pid.isEmpty()) {
            return failure("token and pid are required");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("pid", pid);
        data.put("pid_prefix", form.get("sdkserver_name") + "_");
        data.put("user_type", form.get("userType"));
        return success(data);
    }

    static Map<String, Object> order(Map<String, String> form) {
        for (String name : ORDER_REQUIRED) {
            if (form.get(name) == null || form.get(name).isEmpty()) {
                return failure(name + " is required");
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("orderId", String.valueOf(ORDER_IDS.incrementAndGet()));
        data.put("amount", form.get("Product_Price"));
        String platformProductId = PLATFORM_PRODUCTS.get(form.get("Product_Id"));
        data.put("platform_product_id", platformProductId != null ? platformProductId : "");
        return success(data);
    }

    private static Map<String, Object> success(Map<String, Object> data) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", "ok");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> failure(String msg) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", "fail");
        answer.put("msg", msg);
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        in.close();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
