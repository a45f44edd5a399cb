/*
 * A stand-in for Google's OAuth 2.0 sign-in service (its authorization, token and userinfo endpoints), written for
 * this project so that the app's sign-in (AuthActivity, through AppAuth's code flow) runs without Google's servers.
 * It is not the sign-in service rebuilt: it shows no page, knows no clients and checks no PKCE verifier. It serves
 * https on a localhost port with a self-signed certificate that it makes when it starts (the JDK's keytool); its
 * callers trust it through keyStore(). The authorization endpoint signs in the user its caller chose (signInAs), as a
 * browser session would, and sends the browser back to redirect_uri with a code and the request's state (or with
 * error=access_denied when no user was chosen); the token endpoint exchanges a code for an access token and a
 * refresh token, and gives the access token to the YouTube stand-in as that user; it also exchanges a refresh token
 * that it issued for a new access token (grant_type=refresh_token), and refuses any other grant with 400
 * invalid_grant; expireTokens() makes the access tokens issued so far expire, as an hour does at Google, and
 * unavailable() makes the token endpoint answer 503 with an HTML page, as a server out of service does. The userinfo
 * endpoint returns name, email and picture for a token's user, and 401 for an unknown, refused or expired token.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignInStandIn {
    public static final String PASSWORD = "standin";
    private final YouTubeStandIn youtube;
    private final HttpsServer server;
    private final File keyStore;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    private volatile String user;
    private volatile boolean unavailable;

    /** Serves on 127.0.0.1:port (0 = any free port) until stop(); its users are the YouTube stand-in's. */
    public SignInStandIn(YouTubeStandIn youtube, int port) throws IOException, GeneralSecurityException {
        this.youtube = youtube;
        keyStore = File.createTempFile("sign-in-stand-in", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        try {
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The PKCS12 file (password PASSWORD) that holds the certificate the server shows. */
    public String keyStore() {
        return keyStore.getPath();
    }

    public String authEndpoint() {
        return root() + "o/oauth2/v2/auth";
    }

    public String tokenEndpoint() {
        return root() + "oauth2/v4/token";
    }

    public String userInfoEndpoint() {
        return root() + "oauth2/v3/userinfo";
    }

    private String root() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The user whom the authorization endpoint signs in from now on (null: the user declines). */
    public void signInAs(String userId) {
        user = userId;
    }

    /** From now on the user's tokens are refused here and by the YouTube stand-in, as after a revoked access. */
    public void refuse(String userId) {
        tokens.forEach((token, id) -> {
            if (id.equals(userId)) {
                tokens.remove(token);
                // a token given to no user: the YouTube stand-in answers 401
                youtube.acceptToken(token, "");
            }
        });
    }

    /** The access tokens issued so far expire: refused here and by the YouTube stand-in; refresh tokens still work. */
    public void expireTokens() {
        new HashSet<>(tokens.values()).forEach(this::refuse);
    }

    /** From now on the token endpoint answers 503 with an HTML page, not JSON. */
    public void unavailable() {
        unavailable = true;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        int code = 200;
        JsonObject body = new JsonObject();
        if (path.equals("/o/oauth2/v2/auth")) {
            String chosen = user;
            String back = q.get("redirect_uri") + "?";
            if (chosen != null) {
                String grant = "4/code" + counter.incrementAndGet();
                codes.put(grant, chosen);
                back += "code=" + encode(grant);
            } else {
                back += "error=access_denied";
            }
            ex.getResponseHeaders().set("Location", back + "&state=" + encode(q.get("state")));
            code = 302;
        } else if (path.equals("/oauth2/v4/token") && unavailable) {
            byte[] page = "<html><body>503 Service Unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(503, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
            return;
        } else if (path.equals("/oauth2/v4/token") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String grant = form.get("grant_type");
            String userId = "authorization_code".equals(grant) ? codes.remove("" + form.get("code"))
                    : "refresh_token".equals(grant) ? refreshTokens.get("" + form.get("refresh_token")) : null;
            if (userId == null) {
                code = 400;
                body.addProperty("error", "invalid_grant");
                body.addProperty("error_description", "Bad Request");
            } else {
                String token = "ya29.standin" + counter.incrementAndGet();
                tokens.put(token, userId);
                youtube.acceptToken(token, userId);
                body.addProperty("access_token", token);
                body.addProperty("token_type", "Bearer");
                body.addProperty("expires_in", 3599);
                if (grant.equals("authorization_code")) {
                    String refresh = "1//refresh" + counter.incrementAndGet();
                    refreshTokens.put(refresh, userId);
                    body.addProperty("refresh_token", refresh);
                }
                body.addProperty("scope", form.getOrDefault("scope", "profile email"));
            }
        } else if (path.equals("/oauth2/v3/userinfo")) {
            String auth = "" + ex.getRequestHeaders().getFirst("Authorization");
            Data.User u = youtube.user(tokens.getOrDefault(auth.replaceFirst("^Bearer ", ""), ""));
            if (u == null) {
                code = 401;
                body.addProperty("error", "invalid_request");
                body.addProperty("error_description", "Invalid Credentials");
            } else {
                body.addProperty("sub", u.id);
                body.addProperty("name", u.name);
                body.addProperty("picture", u.picture);
                body.addProperty("email", u.email);
                body.addProperty("email_verified", true);
            }
        } else {
            code = 404;
            body.addProperty("error", "not_found");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
