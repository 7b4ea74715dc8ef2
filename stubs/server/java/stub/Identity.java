/*
 * Part of the stand-in server (stubs/server) that replaces the app's REST API and identity server
 * for local runs and tests. It is not the real service. This file: a plain sign-in stand-in under
 * <address>/IdentityServerAPI/ — connect/token (password, authorization_code, refresh_token),
 * connect/authorize (redirects with a code), connect/userinfo — checked against the seed users.
 * Access tokens are HS256 JWTs with a key made at each start; they expire after stub.token.seconds.
 */
package stub;

import static stub.Util.*;

import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import stub.StubServer.Req;
import stub.StubServer.Resp;
import stub.Store.User;

final class Identity {
    private static final class Token {
        final String userId;
        Instant expires;

        Token(String userId, Instant expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    private static final class Code { String userId, challenge, method; }

    private final Store s;
    private final String issuer;
    private final long seconds;
    private final byte[] key = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Token> access = new HashMap<>();
    private final Map<String, String> refresh = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();

    Identity(Store s, String issuer, long seconds) {
        this.s = s;
        this.issuer = issuer;
        this.seconds = seconds;
        random.nextBytes(key);
    }

    Resp handle(Req r, List<String> p) {
        String path = String.join("/", p).toLowerCase();
        if (path.equals("connect/token") && r.method.equals("POST")) return token(r.form());
        if (path.equals("connect/authorize")) return authorize(r.method.equals("POST") ? r.form() : r.query);
        if (path.equals("connect/userinfo")) {
            User u = bearer(r.header("Authorization"));
            if (u == null) return Resp.json(401, o("error", "invalid_token", "error_description", "The access token is missing, unknown or expired."));
            return Resp.json(200, userInfo(u));
        }
        if (path.equals(".well-known/openid-configuration")) {
            String base = issuer + "/";
            return Resp.json(200, o("issuer", issuer, "authorization_endpoint", base + "connect/authorize", "token_endpoint", base + "connect/token",
                    "userinfo_endpoint", base + "connect/userinfo", "grant_types_supported", List.of("authorization_code", "password", "refresh_token"),
                    "response_types_supported", List.of("code"), "code_challenge_methods_supported", List.of("plain", "S256")));
        }
        return Resp.json(404, o("error", "not_found", "error_description", "No identity endpoint " + r.method + " " + path));
    }

    private static HttpError grantError(String description) {
        return new HttpError(400, o("error", "invalid_grant", "error_description", description));
    }

    private Resp token(Map<String, String> f) {
        String grant = f.getOrDefault("grant_type", "");
        User u;
        switch (grant) {
            case "password" -> {
                u = s.userByLogin(f.get("username"));
                if (u == null || u.password == null || !u.password.equals(f.get("password"))) throw grantError("Invalid username or password.");
            }
            case "authorization_code" -> {
                // Redeeming a code here checks neither the client nor the redirect_uri, whereas
                // OAuth 2.0 requires the token request to repeat the redirect_uri given to the
                // authorization request and to match it.
                Code c = codes.remove(f.getOrDefault("code", ""));
                if (c == null) throw grantError("The authorization code is unknown or was already used.");
                if (c.challenge != null) {
                    String verifier = f.getOrDefault("code_verifier", "");
                    String expected = "S256".equalsIgnoreCase(c.method) ? b64(sha256(verifier)) : verifier;
                    if (!expected.equals(c.challenge)) throw grantError("The code verifier does not match the code challenge.");
                }
                u = s.users.get(c.userId);
            }
            case "refresh_token" -> {
                String userId = refresh.get(f.getOrDefault("refresh_token", ""));
                if (userId == null) throw grantError("The refresh token is unknown.");
                u = s.users.get(userId);
            }
            default -> throw new HttpError(400, o("error", "unsupported_grant_type", "error_description", "Grant type '" + grant + "' is not supported."));
        }
        Instant now = now();
        String jwt = jwt(u, f.get("client_id"), now);
        access.put(jwt, new Token(u.id, now.plusSeconds(seconds)));
        String rt = randomToken();
        refresh.put(rt, u.id);
        return Resp.json(200, o("access_token", jwt, "expires_in", seconds, "token_type", "Bearer", "refresh_token", rt,
                "scope", f.getOrDefault("scope", "openid profile api offline_access")));
    }

    /**
     * Codes are issued with no sign-in step and for any redirect_uri: the user is the login_hint
     * match or else the first seed user with a password. A real OpenID Connect authorization
     * endpoint authenticates the user first and accepts only the client's registered redirect
     * URIs.
     */
    private Resp authorize(Map<String, String> q) {
        String redirect = q.get("redirect_uri");
        if (redirect == null || redirect.isBlank()) {
            return Resp.json(400, o("error", "invalid_request", "error_description", "redirect_uri is required."));
        }
        User u = s.userByLogin(q.get("login_hint"));
        if (u == null) for (User x : s.users.values()) if (u == null && x.password != null) u = x;
        Code c = new Code();
        c.userId = u.id;
        c.challenge = q.get("code_challenge");
        // Any code_challenge_method value is accepted and stored, and at redemption everything but
        // S256 is compared as plain, whereas PKCE has the authorization endpoint reject a method
        // it does not support.
        c.method = q.getOrDefault("code_challenge_method", "plain");
        String code = randomToken();
        codes.put(code, c);
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code)
                + (q.get("state") != null ? "&state=" + enc(q.get("state")) : "");
        Resp r = new Resp(302, null);
        r.headers.put("Location", location);
        return r;
    }

    /** The user of a valid, unexpired access token in an "Authorization: Bearer ..." header, or null. */
    User bearer(String header) {
        if (header == null || header.isBlank()) return null;
        String[] parts = header.trim().split("\\s+");
        Token t = access.get(parts[parts.length - 1]);
        if (t == null || !now().isBefore(t.expires)) return null;
        return s.users.get(t.userId);
    }

    void expireAll() {
        Instant past = now().minusSeconds(1);
        for (Token t : access.values()) t.expires = past;
    }

    JsonObject userInfo(User u) {
        return o("sub", u.id, "user_id", u.id, "first_name", u.first, "last_name", u.last, "email", u.email,
                "picture", null, "claims", u.claims.deepCopy());
    }

    private String jwt(User u, String clientId, Instant now) {
        long iat = now.getEpochSecond();
        String header = b64(o("alg", "HS256", "typ", "JWT").toString().getBytes(StandardCharsets.UTF_8));
        String payload = b64(o("iss", issuer, "aud", "api", "sub", u.id, "tenantId", u.tenantId, "name", u.fullName(),
                "given_name", u.first, "family_name", u.last, "email", u.email, "preferred_username", u.userName,
                "client_id", clientId, "iat", iat, "nbf", iat, "exp", iat + seconds, "jti", newId()).toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return header + "." + payload + "." + b64(mac.doFinal((header + "." + payload).getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return b64(b);
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private static String enc(String v) { return URLEncoder.encode(v, StandardCharsets.UTF_8); }

    private static byte[] sha256(String v) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(v.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
