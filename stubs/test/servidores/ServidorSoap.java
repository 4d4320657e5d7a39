/*
 * Stand-in for the SOAP service at comunWS's servidor + "mastercel/alta_mastercel.asmx", which
 * can't be had here: the operations that comunWS calls, answered .NET-style and worked out in
 * memory on the seed data in semilla.json. GetLicenceM is the licence check and always refuses.
 * It listens on 127.0.0.1 on a free port; the tests start it.
 */
package servidores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServidorSoap {

    private static final String TEMPURI = "http://tempuri.org/";

    private final HttpServer http;
    private final JSONObject semilla = ServidorRest.semilla();
    /** The users by name: the seed ones and those that PosClienteM creates. */
    public final Map<String, JSONObject> usuarios = new HashMap<>();
    /** The recharges that PosRecargaM stored, with their location. */
    public final List<JSONObject> transacciones = new ArrayList<>();
    public final List<String> comentarios = new ArrayList<>();

    public ServidorSoap() throws IOException, JSONException {
        JSONArray semillaUsuarios = semilla.getJSONArray("usuarios");
        for (int i = 0; i < semillaUsuarios.length(); i++) {
            usuarios.put(semillaUsuarios.getJSONObject(i).getString("usuario"), semillaUsuarios.getJSONObject(i));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/vtae/mastercel/alta_mastercel.asmx", this::atender);
        http.start();
    }

    /** The value for comunWS's servidor. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/vtae/";
    }

    public void detener() {
        http.stop(0);
    }

    private void atender(HttpExchange ex) throws IOException {
        String operacion = ex.getRequestHeaders().getFirst("SOAPAction").replace("\"", "").replace(TEMPURI, "");
        String cuerpo;
        int estado = 200;
        try {
            Object resultado = operar(operacion, parametros(ex));
            StringBuilder texto = new StringBuilder();
            if (resultado instanceof String[]) {
                for (String item : (String[]) resultado) {
                    texto.append("<string>").append(escapar(item)).append("</string>");
                }
            } else {
                texto.append(escapar(resultado.toString()));
            }
            cuerpo = "<" + operacion + "Response xmlns=\"" + TEMPURI + "\"><" + operacion + "Result>" + texto
                    + "</" + operacion + "Result></" + operacion + "Response>";
        } catch (Exception e) {
            estado = 500;
            cuerpo = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escapar(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        ServidorRest.enviar(ex, estado, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
                + "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + cuerpo
                + "</soap:Body></soap:Envelope>", "text/xml");
    }

    /** The request's parameters: the child elements of the body's first element, by local name. */
    private static Map<String, String> parametros(HttpExchange ex) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        Node nodo = fabrica.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
        Map<String, String> parametros = new HashMap<>();
        for (int nivel = 0; nivel < 3; nivel++) {
            nodo = nodo.getFirstChild();
            while (!(nodo instanceof Element)) {
                nodo = nodo.getNextSibling();
            }
        }
        for (; nodo != null; nodo = nodo.getNextSibling()) {
            if (nodo instanceof Element) {
                parametros.put(nodo.getLocalName(), nodo.getTextContent());
            }
        }
        return parametros;
    }

    private Object operar(String operacion, Map<String, String> p) throws Exception {
        JSONObject usuario = usuarios.get(p.get("usuario"));
        boolean valido = usuario != null && usuario.getString("password").equals(p.get("password"));
        switch (operacion) {
            case "GetLicenceM":
                return new String[]{"1", "1", "0", "0", "0", "0", "La licencia no es válida"};
            case "PutUserM":
                if (!valido) {
                    return "false";
                }
                usuario.put("nombre", p.get("firstname")).put("apellidos", p.get("lastname"))
                        .put("correo", p.get("mail")).put("celular", p.get("cell")).put("password", p.get("cadena"));
                return "true";
            case "PosClienteM":
                if (!valido) {
                    return new String[]{"false", "Usuario o password incorrectos"};
                }
                if (usuarios.containsKey(p.get("usr"))) {
                    return new String[]{"false", "El usuario ya existe"};
                }
                if (ServidorRest.buscar(semilla.getJSONArray("clientes"), "entidadId", p.get("pv")) == null) {
                    return new String[]{"false", "El cliente no existe"};
                }
                usuarios.put(p.get("usr"), new JSONObject().put("usuario", p.get("usr")).put("password", p.get("psw"))
                        .put("cliente", Long.parseLong(p.get("pv"))).put("direccion", p.get("extra")));
                return new String[]{"true", "Usuario creado correctamente"};
            case "GetCPM":
                JSONObject cp = ServidorRest.buscar(semilla.getJSONArray("codigosPostales"), "cp", p.get("cadena"));
                JSONArray lista = new JSONArray();
                if (cp != null) {
                    lista.put(new JSONObject().put("estado", cp.getString("estado"))
                            .put("municipio", cp.getString("municipio"))
                            .put("colonias", cp.getJSONArray("colonias").toString()));
                }
                return new JSONObject().put("cp", lista).toString();
            case "PosRecargaM":
                if (!valido) {
                    return new String[]{"1", "", "", "Usuario o password incorrectos"};
                }
                if (ServidorRest.buscar(semilla.getJSONArray("iccs"), "icc", p.get("icc")) == null) {
                    return new String[]{"2", "", "", "El ICC es inválido"};
                }
                Date ahora = new Date();
                String folio = String.valueOf(100001 + transacciones.size());
                transacciones.add(new JSONObject().put("fecha", ahora.getTime()).put("cia", semilla.getString("compania"))
                        .put("cel", p.get("celular")).put("amount", Integer.parseInt(p.get("monto")))
                        .put("res", "Exitosa").put("aut", folio).put("usr", p.get("usuario")).put("icc", p.get("icc"))
                        .put("idpv", Long.parseLong(p.get("idpv"))).put("lat", Double.parseDouble(p.get("lat")))
                        .put("lon", Double.parseDouble(p.get("lon"))));
                return new String[]{"0", folio, new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(ahora), "Recarga aplicada"};
            case "GetTransactionsM":
                if (!valido) {
                    return new String[]{"1", "Usuario o password incorrectos"};
                }
                return new String[]{"0", reporte(p.get("dayone"), p.get("daytwo"), p.get("report").equals("2"))};
            case "PosUserM":
                return String.valueOf(usuario != null && usuario.optString("correo").equals(p.get("correo")));
            case "sendComentarios":
                if (!valido) {
                    return "false";
                }
                comentarios.add(p.get("Contacto") + ": " + p.get("comentario"));
                return "true";
        }
        throw new IllegalArgumentException("Operación desconocida: " + operacion);
    }

    /**
     * The transactions from the first day to the end of the second (dd/MM/yyyy): one element each,
     * or with resumen one element a client with its count and total.
     */
    private String reporte(String desde, String hasta, boolean resumen) throws Exception {
        SimpleDateFormat dia = new SimpleDateFormat("dd/MM/yyyy");
        long inicio = dia.parse(desde).getTime(), fin = dia.parse(hasta).getTime() + 24 * 60 * 60 * 1000L;
        StringBuilder xml = new StringBuilder("<reporte>");
        Map<Long, double[]> porCliente = new LinkedHashMap<>();
        for (JSONObject t : transacciones) {
            if (t.getLong("fecha") < inicio || t.getLong("fecha") >= fin) {
                continue;
            }
            if (resumen) {
                double[] total = porCliente.computeIfAbsent(t.getLong("idpv"), id -> new double[2]);
                total[0]++;
                total[1] += t.getInt("amount");
                continue;
            }
            xml.append("<registro><date>").append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(t.getLong("fecha"))))
                    .append("</date>");
            for (String campo : new String[]{"cia", "cel", "amount", "res", "aut", "usr", "icc"}) {
                xml.append("<").append(campo).append(">").append(escapar(t.getString(campo))).append("</").append(campo).append(">");
            }
            xml.append("</registro>");
        }
        for (Map.Entry<Long, double[]> cliente : porCliente.entrySet()) {
            JSONObject datos = ServidorRest.buscar(semilla.getJSONArray("clientes"), "entidadId", cliente.getKey().toString());
            xml.append("<registro><cliente>").append(escapar(datos == null ? cliente.getKey().toString() : datos.getString("nombre")))
                    .append("</cliente><transaccion>").append((int) cliente.getValue()[0])
                    .append("</transaccion><monto>").append(cliente.getValue()[1]).append("</monto></registro>");
        }
        return xml.append("</reporte>").toString();
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
