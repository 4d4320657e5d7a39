/*
 * Stand-in for the recharge REST API at comunWS's recargaURL, which can't be had here: the nonce
 * and token login, the clients, and the ICC, DN and recharge checks, worked out in memory on the
 * seed data in semilla.json. It listens on 127.0.0.1 on a free port; the tests start it.
 */
package servidores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServidorRest {

    /** How long a token lives, in milliseconds. */
    static final int VIGENCIA = 30 * 60 * 1000;

    private final HttpServer http;
    private final JSONObject semilla = semilla();
    private final Map<Integer, JSONObject> nonces = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private int siguienteNonce = 1;
    /** Tokens given so far. */
    public int logins;
    /** The stored recharges, as their POST sent them. */
    public final List<JSONObject> recargas = new ArrayList<>();

    public ServidorRest() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/ApiRecarga/", this::atender);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ApiRecarga/";
    }

    public void detener() {
        http.stop(0);
    }

    private void atender(HttpExchange ex) throws IOException {
        Object respuesta;
        try {
            String ruta = ex.getRequestURI().getPath().substring("/ApiRecarga/".length());
            respuesta = responder(ex.getRequestMethod(), ruta.split("/"), parametros(ex.getRequestURI().getRawQuery()),
                    ex.getRequestHeaders().getFirst("authtoken"), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            respuesta = 400;
        }
        if (respuesta instanceof Integer) {
            enviar(ex, (Integer) respuesta, "{\"status\":" + respuesta + "}", "application/json");
        } else {
            enviar(ex, 200, respuesta.toString(), "application/json");
        }
    }

    /** A JSONObject or JSONArray to answer with, or the HTTP status of a refusal. */
    private Object responder(String metodo, String[] ruta, Map<String, String> q, String token, String cuerpo)
            throws JSONException {
        if (ruta[0].equals("nonce")) {
            JSONObject cuenta = buscar(semilla.getJSONArray("cuentasApi"), "usuario", q.get("userName"));
            if (cuenta == null) {
                return 403;
            }
            JSONArray lista = new JSONArray();
            for (int i = 0; i < Integer.parseInt(q.get("count")); i++) {
                JSONObject nonce = new JSONObject().put("id", siguienteNonce++).put("nonce", UUID.randomUUID());
                nonces.put(nonce.getInt("id"), nonce.put("cuenta", cuenta));
                lista.put(new JSONObject().put("id", nonce.getInt("id")).put("nonce", nonce.getString("nonce")));
            }
            return lista;
        }
        if (ruta[0].equals("login")) {
            // Each nonce serves once, right or wrong.
            JSONObject nonce = nonces.remove(Integer.parseInt(q.get("nonceId")));
            if (nonce == null) {
                return 403;
            }
            JSONObject cuenta = nonce.getJSONObject("cuenta");
            if (!sha256(cuenta.getString("usuario") + cuenta.getString("passwordSha256") + nonce.getString("nonce"))
                    .equals(q.get("servicekey"))) {
                return 403;
            }
            String authtoken = UUID.randomUUID().toString();
            tokens.put(authtoken, System.currentTimeMillis() + VIGENCIA);
            logins++;
            return new JSONObject().put("authtoken", authtoken).put("expires", VIGENCIA)
                    .put("usuarioId", cuenta.getInt("usuarioId"));
        }
        Long vence = tokens.get(token);
        if (vence == null || vence < System.currentTimeMillis()) {
            return 401;
        }
        if (ruta[0].equals("entidad")) {
            return semilla.getJSONArray("clientes");
        }
        if (!ruta[0].equals("Recarga")) {
            return 404;
        }
        JSONObject recarga = metodo.equals("POST") ? new JSONObject(cuerpo) : null;
        String icc = recarga != null ? recarga.getString("icc") : ruta[2];
        JSONObject datosIcc = buscar(semilla.getJSONArray("iccs"), "icc", icc);
        if (recarga != null) {
            // A missing field throws, which answers 400.
            for (String campo : new String[]{"entidadId", "dn", "fecha", "usuario", "monto", "autorizacion"}) {
                recarga.get(campo);
            }
        }
        if (datosIcc == null) {
            return 402;
        }
        if (recarga == null && ruta.length == 3) {
            for (JSONObject anterior : recargas) {
                if (anterior.getString("icc").equals(icc)) {
                    return resultado(false, "El ICC ya fue utilizado");
                }
            }
            return resultado(true, "").put("monto", datosIcc.getInt("monto"));
        }
        String dn = recarga != null ? recarga.getString("dn") : ruta[3];
        if (!dn.matches("\\d{10}")) {
            return 403;
        }
        for (JSONObject anterior : recargas) {
            if (anterior.getString("dn").equals(dn)) {
                return anterior.getString("icc").equals(icc) ? 405 : 404;
            }
        }
        if (recarga != null) {
            recargas.add(recarga);
        }
        return resultado(true, "");
    }

    private static JSONObject resultado(boolean operacion, String mensaje) throws JSONException {
        return new JSONObject().put("operacion", operacion).put("mensaje", mensaje);
    }

    private static Map<String, String> parametros(String query) {
        Map<String, String> parametros = new HashMap<>();
        for (String par : query == null ? new String[0] : query.split("&")) {
            String[] partes = par.split("=", 2);
            parametros.put(partes[0], URLDecoder.decode(partes.length > 1 ? partes[1] : "", StandardCharsets.UTF_8));
        }
        return parametros;
    }

    static String sha256(String texto) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The element of lista whose campo reads as valor, or null. */
    static JSONObject buscar(JSONArray lista, String campo, String valor) throws JSONException {
        for (int i = 0; i < lista.length(); i++) {
            if (String.valueOf(lista.getJSONObject(i).get(campo)).equals(valor)) {
                return lista.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject semilla() {
        try (InputStream in = ServidorRest.class.getResourceAsStream("semilla.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void enviar(HttpExchange ex, int estado, String cuerpo, String tipo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
        ex.sendResponseHeaders(estado, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
