/*
 * Wraps two back ends for the app: a JSON REST API reached through the shared Volley queue held by
 * the vGlobal application object, and a SOAP asmx service reached with ksoap2. The REST methods
 * all go through mastercelLogin first, which either reuses the token and expiry stored on the
 * application or gets a new token in two round trips (nonce, then login). Only after login
 * succeeds do they queue their own request, and they send that token in an authtoken header. Their
 * results arrive later through callback interfaces, with HTTP status codes turned into Spanish
 * messages for the user. The SOAP methods instead block on HttpTransportSE.call and return the
 * response properties as strings, so Android requires them to run off the main thread.
 */
package mx.com.ta3.appactivacionesmastercel;

import android.app.Application;
import android.location.Location;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mx.com.ta3.appactivacionesmastercel.ResponseCallbacks.ClientesCallback;
import mx.com.ta3.appactivacionesmastercel.ResponseCallbacks.LoginCallback;
import mx.com.ta3.appactivacionesmastercel.ResponseCallbacks.RespuestaMastercel;
import mx.com.ta3.appactivacionesmastercel.util.MarshalDouble;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class comunWS {

    /**
     * Base URL for every SOAP call; it can be overridden by the "servidor" system property. Paths
     * such as "mastercel/alta_mastercel.asmx" are appended with no separator, so the value must
     * end in a slash.
     */
    String servidor = System.getProperty("servidor", "http://www.servicio-activaciones.example/vtae/");
    /**
     * Base URL for every REST path ("Recarga/", "entidad", "nonce", "login"), optionally taken
     * from the "recargaURL" system property. It must end in a slash for the same reason as
     * servidor.
     */
    String recargaURL = System.getProperty("recargaURL", "http://203.0.113.10:8081/ApiRecarga/");
    /**
     * Service credentials used only by mastercelLogin, to request a nonce and derive the service
     * key. The SOAP methods instead take the caller's usuario and password as arguments.
     */
    String m_user = "operador", m_pass = "YOUR_API_PASSWORD";
    /**
     * Sent as the "licence" property in every SOAP request built below.
     */
    String licence = "YOUR_LICENCE_KEY";
    private String key = "YOUR_KEY", iv = "YOUR_IV";
    /**
     * Shared state for the REST flow: the auth token and its expiry, the client id placed in URLs,
     * the user id from login, and the Volley requestQueue. Every asynchronous method reads or
     * writes these fields.
     */
    vGlobal application;

    /**
     * The cast throws ClassCastException unless the app's Application subclass is vGlobal.
     */
    public comunWS(Application app) {
        application = (vGlobal) app;
    }

    /**
     * Validates an ICC/DN pair with a GET to Recarga/{clientId}/{icc}/{dn}/ and reports exactly
     * one (success, message) pair to the callback per path shown. That pair comes from the JSON
     * body, from the HTTP status, or from a login failure.
     */
    public void validaDN(String icc, String dn, final RespuestaMastercel callback) {
        mastercelLogin(new LoginCallback() {
            @Override
            public void inicioSesion(boolean status) {
                if(status) {
                    // For example, client id 7, icc "8952" and dn "5512345678" give recargaURL +
                    // "Recarga/7/8952/5512345678/". The client id is whatever is stored on
                    // application, because login does not set it.
                    String url = recargaURL + "Recarga/" + application.getSivClienteID() + "/" + icc + "/" + dn + "/";

                    // Casting null fixes which constructor overload the null goes to, so this GET
                    // carries no request body.
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // If "operacion" or "mensaje" is missing, these getters
                                        // throw JSONException, and the catch below reports false
                                        // with "Respuesta incorrecta recibida".
                                        boolean operacion = response.getBoolean("operacion");
                                        String mensaje = response.getString("mensaje");

                                        // A non-empty server message always wins. Only an empty
                                        // "mensaje" falls back to the local default chosen by
                                        // operacion.
                                        if(!mensaje.isEmpty()) {
                                            callback.recibeRespuesta(operacion, mensaje);
                                        } else {
                                            if(operacion) {
                                                callback.recibeRespuesta(operacion, "DN válido");
                                            } else {
                                                callback.recibeRespuesta(operacion, "No se pudo validar el DN");
                                            }
                                        }
                                    } catch (Exception ex) {
                                        callback.recibeRespuesta(false, "Respuesta incorrecta recibida");
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // networkResponse is null when no HTTP response arrived, for
                                    // example on a timeout or when there is no connection.
                                    NetworkResponse response = error.networkResponse;

                                    String mensaje = "Error desconocido, intente de nuevo más tarde";
                                    // Sin respuesta del servidor (p. ej. timeout) se usa el mensaje genérico
                                    switch (response != null ? response.statusCode : -1) {
                                        case 400:
                                            mensaje = "Petición inválida, intente de nuevo más tarde";
                                            break;
                                        case 403:
                                            mensaje = "DN incorrecto";
                                            break;
                                        case 404:
                                            mensaje = "El DN ya fue utilizado en otro ICC";
                                            break;
                                        case 405:
                                            mensaje = "El DN ya fue recargado";
                                            break;
                                        case 402:
                                            mensaje = "El ICC es inválido";
                                            break;
                                        case 500:
                                            mensaje = "Error desconocido";
                                            break;
                                    }
                                    // Any error path reports false, whatever message was chosen.
                                    callback.recibeRespuesta(false, mensaje);
                                }
                            }) {
                        // Runs when Volley sends the request, so it picks up the token that
                        // mastercelLogin has just stored on application.
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("Content-Type", "application/json");
                            params.put("authtoken", application.getSivAuthToken());
                            return params;
                        }
                    };

                    // The request only goes out from inside the login callback, which guarantees a
                    // token has been stored or confirmed first.
                    application.requestQueue.add(request);
                } else {
                    // Login failed, so no validation request is sent and the caller gets a fixed
                    // message.
                    callback.recibeRespuesta(false, "No se puede iniciar sesión");
                }
            }
        });
    }

    /**
     * Checks an ICC alone with a GET to Recarga/{clientId}/{icc}/. Login, headers and status-code
     * handling work the same way as in validaDN.
     */
    public void validarICC(String icc, final RespuestaMastercel callback) {
        mastercelLogin(new LoginCallback() {
            @Override
            public void inicioSesion(boolean status) {
                if(status) {
                    String url = recargaURL + "Recarga/" + application.getSivClienteID() + "/" + icc + "/";

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        boolean operacion = response.getBoolean("operacion");
                                        String mensaje;

                                        // On failure the message comes from "mensaje". On success
                                        // it is the integer "monto" turned into text; for example,
                                        // monto 100 gives "100".
                                        if(!operacion) {
                                            mensaje = response.getString("mensaje");
                                        } else {
                                            mensaje = response.getInt("monto") + "";
                                        }

                                        // An int always renders as non-empty text, so a successful
                                        // response always reaches the callback as (true, amount
                                        // string).
                                        if(!mensaje.isEmpty()) {
                                            callback.recibeRespuesta(operacion, mensaje);
                                        } else {
                                            if(operacion) {
                                                callback.recibeRespuesta(operacion, "ICC válido");
                                            } else {
                                                callback.recibeRespuesta(operacion, "No se pudo validar el ICC");
                                            }
                                        }
                                    } catch (Exception ex) {
                                        callback.recibeRespuesta(false, "Respuesta incorrecta recibida");
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Same mapping as validaDN, including the generic message when
                                    // there is no HTTP response at all.
                                    NetworkResponse response = error.networkResponse;

                                    String mensaje = "Error desconocido, intente de nuevo más tarde";
                                    // Sin respuesta del servidor (p. ej. timeout) se usa el mensaje genérico
                                    switch (response != null ? response.statusCode : -1) {
                                        case 400:
                                            mensaje = "Petición inválida, intente de nuevo más tarde";
                                            break;
                                        case 403:
                                            mensaje = "DN incorrecto";
                                            break;
                                        case 404:
                                            mensaje = "El DN ya fue utilizado en otro ICC";
                                            break;
                                        case 405:
                                            mensaje = "El DN ya fue recargado";
                                            break;
                                        case 402:
                                            mensaje = "El ICC es inválido";
                                            break;
                                        case 500:
                                            mensaje = "Error desconocido";
                                            break;
                                    }
                                    callback.recibeRespuesta(false, mensaje);
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("Content-Type", "application/json");
                            params.put("authtoken", application.getSivAuthToken());
                            return params;
                        }
                    };

                    application.requestQueue.add(request);
                } else {
                    callback.recibeRespuesta(false, "No se puede iniciar sesión");
                }
            }
        });
    }

    /**
     * Records a top-up by POSTing a JSON body to Recarga/{clientId} once login succeeds. The
     * callback gets the server's message, a local default, or an error text.
     */
    public void recarga(String dn, String icc, String usuario, double monto, String autorizacion, final RespuestaMastercel callback) {
        mastercelLogin(new LoginCallback() {
            @Override
            public void inicioSesion(boolean status) {
                if(status) {
                    String url = recargaURL + "Recarga/" + application.getSivClienteID();

                    JSONObject postData = new JSONObject();

                    try {
                        // Formats the device's current local time as day/month/year and 24-hour
                        // hours:minutes, without seconds, in the device's default time zone.
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");

                        // The client id is sent both in the URL path and as "entidadId" in the
                        // body.
                        postData.put("entidadId", application.getSivClienteID());
                        postData.put("dn", dn);
                        postData.put("icc", icc);
                        postData.put("fecha", df.format(new Date()));
                        postData.put("usuario", usuario);
                        // JSONObject.put(String, double) throws JSONException for NaN or infinite
                        // values. Such a monto therefore ends in "Datos incorrectos" and nothing
                        // is queued.
                        postData.put("monto", monto);
                        postData.put("autorizacion", autorizacion);

                        // Built inside the same try as the body, so any failure while assembling
                        // the request is reported as "Datos incorrectos" rather than being sent.
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, postData,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            boolean operacion = response.getBoolean("operacion");
                                            String mensaje = response.getString("mensaje");

                                            // Same rule as the other endpoints: a non-empty server
                                            // message is passed through as is.
                                            if(!mensaje.isEmpty()) {
                                                callback.recibeRespuesta(operacion, mensaje);
                                            } else {
                                                if(operacion) {
                                                    callback.recibeRespuesta(operacion, "Recarga guardada exitosamente");
                                                } else {
                                                    callback.recibeRespuesta(operacion, "No se pudo guardar la recarga");
                                                }
                                            }
                                        } catch (Exception ex) {
                                            callback.recibeRespuesta(false, "Respuesta incorrecta recibida");
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Same status mapping as validaDN; a null networkResponse
                                        // gives the generic message.
                                        NetworkResponse response = error.networkResponse;

                                        String mensaje = "Error desconocido, intente de nuevo más tarde";
                                        // Sin respuesta del servidor (p. ej. timeout) se usa el mensaje genérico
                                        switch (response != null ? response.statusCode : -1) {
                                            case 400:
                                                mensaje = "Petición inválida, intente de nuevo más tarde";
                                                break;
                                            case 403:
                                                mensaje = "DN incorrecto";
                                                break;
                                            case 404:
                                                mensaje = "El DN ya fue utilizado en otro ICC";
                                                break;
                                            case 405:
                                                mensaje = "El DN ya fue recargado";
                                                break;
                                            case 402:
                                                mensaje = "El ICC es inválido";
                                                break;
                                            case 500:
                                                mensaje = "Error desconocido";
                                                break;
                                        }
                                        callback.recibeRespuesta(false, mensaje);
                                    }
                                }) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("Content-Type", "application/json");
                                params.put("authtoken", application.getSivAuthToken());
                                return params;
                            }
                        };

                        application.requestQueue.add(request);
                    } catch (Exception ex) {
                        callback.recibeRespuesta(false, "Datos incorrectos");
                    }
                } else {
                    callback.recibeRespuesta(false, "No se puede iniciar sesión");
                }
            }
        });
    }

    /**
     * Loads the client list from GET entidad. It delivers a map from list position to entidadId
     * plus a parallel list of names, or (null, null) on any failure.
     */
    public void getClientes(final ClientesCallback callback) {
        mastercelLogin(new LoginCallback() {
            @Override
            public void inicioSesion(boolean status) {
                if(status) {
                    String url = recargaURL + "entidad";
                    JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, (JSONArray) null,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    try {
                                        // The map is keyed by array position, so it lines up with
                                        // the index of each name. For example,
                                        // [{entidadId:12,nombre:"A"},{entidadId:40,nombre:"B"}]
                                        // gives {0=12, 1=40} and ["A","B"].
                                        HashMap<Integer, Long> idsClientes = new HashMap<>();
                                        ArrayList<String> nombres = new ArrayList<>();

                                        // An empty array delivers an empty map and list, not
                                        // nulls. If any element lacks "entidadId" or "nombre", the
                                        // catch turns the whole result into (null, null).
                                        for(int i = 0; i < response.length(); i++) {
                                            idsClientes.put(i, response.getJSONObject(i).getLong("entidadId"));
                                            nombres.add(response.getJSONObject(i).getString("nombre"));
                                        }
                                        callback.getClientes(idsClientes, nombres);
                                    } catch (Exception ex) {
                                        callback.getClientes(null, null);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network and HTTP errors are not told apart; each one shows
                                    // up as the same null pair.
                                    callback.getClientes(null, null);
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("Content-Type", "application/json");
                            params.put("authtoken", application.getSivAuthToken());
                            return params;
                        }
                    };

                    application.requestQueue.add(request);
                } else {
                    callback.getClientes(null, null);
                }
            }
        });
    }

    /**
     * Makes sure a usable token exists, then calls loginCallback.inicioSesion with the outcome.
     * When a new token is needed it POSTs for a nonce, derives a service key, and POSTs to login,
     * storing the token, expiry and user id on application.
     */
    private void mastercelLogin(final LoginCallback loginCallback) {
        if(application.getSivAuthToken() != null) {
            // before(now) is false when the expiry is later than or equal to now, so a token that
            // expires at this very millisecond still counts as valid. This check needs an
            // expiration to be stored whenever a token is.
            if(!application.getTokenExpiration().before(new Date())) {
                //Ya se tiene un token válido
                loginCallback.inicioSesion(true);
                return;
            }
        }

        //Se debe iniciar sesion con usuario y password
        String url = recargaURL + "nonce?userName=" + m_user + "&count=1";

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, (JSONArray) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            String nonce = "";
                            int idNonce = -1;
                            // The loop keeps the last element's id and nonce; with count=1 that is
                            // the only one. An empty array leaves nonce as "", which leads to the
                            // false callback below.
                            for(int x = 0; x < response.length(); x++) {
                                idNonce = response.getJSONObject(x).getInt("id");
                                nonce = response.getJSONObject(x).getString("nonce");
                            }

                            if(!nonce.isEmpty()) {
                                // The key is a two-level hash: SHA-256 hex of (m_user + SHA-256
                                // hex of m_pass + nonce). The password itself is never sent, and
                                // each key is tied to one nonce id.
                                String servicekey = SHA256Encrypt(m_user + SHA256Encrypt(m_pass) + nonce);
                                if(servicekey != null && idNonce != -1) {
                                    // The login URL carries the hex key and the nonce id, so the
                                    // server can match the key against the nonce it issued.
                                    String url = recargaURL + "login?servicekey=" + servicekey + "&nonceId=" + idNonce;

                                    JsonObjectRequest requestLogin = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    try {
                                                        Calendar calendar = Calendar.getInstance();
                                                        // Calendar adds the value as milliseconds; for
                                                        // example, expires 3600000 sets the expiry one hour
                                                        // from now. A missing or non-numeric "expires"
                                                        // throws, and the callback then reports false.
                                                        calendar.setTimeInMillis(calendar.getTimeInMillis() + response.getInt("expires"));
                                                        Date expire = calendar.getTime();
                                                        // Expiry, token and user id are all stored before
                                                        // the callback runs, so the request queued inside
                                                        // that callback reads the new token in getHeaders.
                                                        application.setTokenExpiration(expire);
                                                        application.setSivAuthToken(response.getString("authtoken"));
                                                        application.setSivUserID(response.getInt("usuarioId"));

                                                        loginCallback.inicioSesion(true);
                                                    } catch (Exception ex) {
                                                        Log.e("SIV_Login", ex.getMessage());
                                                        loginCallback.inicioSesion(false);
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Log.e("SIV_Login", "Login Error");
                                                    loginCallback.inicioSesion(false);
                                                }
                                            });
                                    // Queued from inside the nonce listener, which makes the nonce
                                    // and login round trips strictly sequential.
                                    application.requestQueue.add(requestLogin);
                                }
                            } else {
                                loginCallback.inicioSesion(false);
                            }
                        } catch (Exception ex) {
                            Log.e("SIV_Login", ex.getMessage());
                            loginCallback.inicioSesion(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("SIV_Login", "NONCE error");
                        loginCallback.inicioSesion(false);
                    }
                });

        // Only the nonce request is queued here; every later step runs from its listeners.
        application.requestQueue.add(request);
    }

    /**
     * Returns the SHA-256 digest as lowercase hex padded to exactly 64 characters, or null if
     * hashing throws (a null message, for example).
     */
    private String SHA256Encrypt(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] hash = digest.digest(message.getBytes());
            // BigInteger(1, hash) reads the digest as a positive number, and "%064x" keeps leading
            // zeros. A digest starting with byte 0x0a therefore prints as "0a..." and not as
            // "a...".
            String stringHash = String.format("%0" + (hash.length * 2) + "x", new BigInteger(1, hash));
            return stringHash;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Fetches licence data over SOAP for the given user and returns a seven-slot array. On
     * success, slots 0 to 6 hold response properties 0 to 6 in order. On an I/O or parse error,
     * the defaults stay in place and slot 6 holds a connection message.
     */
    public String[] GetLicenceM(String user2, String pass2){
        // The defaults are only ever returned unchanged on the error paths; a successful call
        // overwrites all seven slots.
        String[] respuesta = {"0","99","0", "0", "0", "0", ""};
        String URL=servidor+"mastercel/alta_mastercel.asmx";
        String METHOD_NAME="GetLicenceM";
        String SOAP_ACTION="http://tempuri.org/GetLicenceM";
        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        request.addProperty("usuario", user2);
        request.addProperty("password", pass2);
        request.addProperty("licence", licence);
        // Sent as a boolean property, alongside the caller's credentials and the class licence.
        request.addProperty("operacion", true);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Puts ksoap2 into the serialization mode that .NET asmx services expect, as done in every
        // SOAP method here.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        boolean transportS;
        try {
            ht.call(SOAP_ACTION, envelope);
            // getResponse returns the first element of the response body. Only IOException, which
            // in ksoap2 includes SoapFault, and XmlPullParserException are caught here. A server
            // fault is therefore reported as the connection message, while a cast failure or a
            // missing property propagates to the caller.
            SoapObject response1 = (SoapObject)envelope.getResponse();
            respuesta[0]=response1.getProperty(0).toString();
            respuesta[1]=response1.getProperty(1).toString();
            respuesta[2]=response1.getProperty(2).toString();
            respuesta[3]=response1.getProperty(3).toString();
            respuesta[4]=response1.getProperty(4).toString();
            respuesta[5]=response1.getProperty(5).toString();
            respuesta[6]=response1.getProperty(6).toString();
            transportS = respuesta[0].equals("0");
        } catch (IOException e1) {
            respuesta[6]="Favor de validar su conexión a internet.";
            e1.printStackTrace();
            return respuesta;
        } catch (XmlPullParserException e1) {
            respuesta[6]="Favor de validar su conexión a internet (1).";
            e1.printStackTrace();
            return respuesta;
        }
        if (!transportS){
            return respuesta;
        }
        return respuesta;
    }

    /**
     * Sends a top-up with the device location over SOAP and returns four strings. They are
     * response properties 0 to 3 on success; on failure they are the defaults with a connection
     * message in slot 3.
     */
    public String[] PosRecargaM(String usuario, String password, String celular, String ICC, int idpv, int monto, Location ubicacion) {
        String[] respuesta = {"99", "0", "0", ""};
        String URL = servidor+"mastercel/alta_mastercel.asmx";
        String METHOD_NAME="PosRecargaM";
        String SOAP_ACTION="http://tempuri.org/PosRecargaM";
        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        request.addProperty("usuario", usuario);
        request.addProperty("password", password);
        request.addProperty("licence", licence);
        request.addProperty("celular", celular);
        request.addProperty("icc", ICC);
        request.addProperty("idpv", idpv);
        request.addProperty("monto", monto);

        // A missing location is sent as 0.0/0.0, so every request carries both lat and lon.
        if(ubicacion == null){
            request.addProperty("lat", 0.0);
            request.addProperty("lon", 0.0);
        }else{
            request.addProperty("lat", ubicacion.getLatitude());
            request.addProperty("lon", ubicacion.getLongitude());
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Registers the project's MarshalDouble on the envelope so the double lat and lon
        // properties can be serialized.
        new MarshalDouble().register(envelope);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        try {
            ht.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject)envelope.getResponse();
            respuesta[0]=response.getProperty(0).toString();
            respuesta[1]=response.getProperty(1).toString();
            respuesta[2]=response.getProperty(2).toString();
            respuesta[3]=response.getProperty(3).toString();
            // Returns as soon as all four properties are copied. The catch blocks fall through to
            // the shared return below with the partly default array.
            return respuesta;
        } catch (IOException e1) {
            respuesta[3]="Favor de validar su conexión a internet.";
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            respuesta[3]="Favor de validar su conexión a internet (1).";
            e1.printStackTrace();
        }
        return respuesta;
    }

    /**
     * Requests a transaction report for a range of days over SOAP. It returns {code, payload}; the
     * code stays "99" and the payload holds a connection message when the call fails.
     */
    public String[] rTransacciones(String usuario, String password, String diaInicial, String diaFinal, int report, int tipo){
        String[] respuesta={"99",""};
        String URL=servidor+"mastercel/alta_mastercel.asmx";
        String METHOD_NAME="GetTransactionsM";
        String SOAP_ACTION="http://tempuri.org/GetTransactionsM";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        request.addProperty("usuario", usuario);
        request.addProperty("password", password);
        request.addProperty("licence", licence);
        // The day strings go to the service exactly as given; nothing here checks or formats them.
        request.addProperty("dayone", diaInicial);
        request.addProperty("daytwo", diaFinal);
        request.addProperty("report", report);
        request.addProperty("tipo", tipo);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        try {
            ht.call(SOAP_ACTION, envelope);
            SoapObject response1 = (SoapObject)envelope.getResponse();
            respuesta[0]=response1.getProperty(0).toString();
            respuesta[1]=response1.getProperty(1).toString();
            return respuesta;
        } catch (IOException e1) {
            respuesta[1]="Favor de validar su conexión a internet.";
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            respuesta[1]="Favor de validar su conexión a internet (1).";
            e1.printStackTrace();
        }
        return respuesta;
    }


    /**
     * Sends a user's registration data over SOAP and returns the response's string form. If the
     * call fails, the connection message comes back in the same String.
     */
    public String llamarPutUserM(String usuario, String password, String name, String fname, String mailM, String celM, String cadena){
        String URL=servidor+"mastercel/alta_mastercel.asmx";
        String METHOD_NAME="PutUserM";
        String SOAP_ACTION="http://tempuri.org/PutUserM";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        request.addProperty("usuario", usuario);
        request.addProperty("password", password);
        request.addProperty("licence", licence);
        request.addProperty("firstname", name);
        request.addProperty("lastname", fname);
        request.addProperty("mail", mailM);
        request.addProperty("cell", celM);
        // Passed through as the "cadena" property without any processing.
        request.addProperty("cadena", cadena);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        String data;
        try {
            ht.call(SOAP_ACTION, envelope);
            data = envelope.getResponse().toString();
        } catch (IOException e1) {
            data="Favor de validar su conexión a internet.";
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            data="Favor de validar su conexión a internet. (1)";
            e1.printStackTrace();
        }
        return data;
    }

    /**
     * Registers client data over SOAP and returns {result, message}. The result stays "false" and
     * the message becomes a connection text on an I/O or parse error.
     */
    public String[] PosClienteM(String usuario, String password, String usrM, String pswM, String pvM, String cadM01, String cadM02, String cadM03, String cadM04, String cadM05, String cadM06) {
        String[] respuesta = {"false", ""};
        String URL = servidor+"mastercel/alta_mastercel.asmx";
        String METHOD_NAME="PosClienteM";
        String SOAP_ACTION="http://tempuri.org/PosClienteM";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        request.addProperty("usuario", usuario);
        request.addProperty("password", password);
        request.addProperty("licence", licence);
        request.addProperty("usr", usrM);
        request.addProperty("psw", pswM);
        request.addProperty("pv", pvM);
        // The six extra fields are joined with commas into one "extra" property. For example,
        // "a","b","","d","e","f" becomes "a,b,,d,e,f", and a null argument shows up as "null".
        request.addProperty("extra", cadM01+","+cadM02+","+cadM03+","+cadM04+","+cadM05+","+cadM06);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        try {
            ht.call(SOAP_ACTION, envelope);
            SoapObject response1 = (SoapObject)envelope.getResponse();
            respuesta[0] = response1.getProperty(0).toString();
            respuesta[1] = response1.getProperty(1).toString();
            return respuesta;
        } catch (IOException e1) {
            respuesta[1]="Favor de validar su conexión a internet.";
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            respuesta[1]="Favor de validar su conexión a internet (1).";
            e1.printStackTrace();
        }
        return respuesta;
    }

    /**
     * Calls the service's PosUserM operation with the user, email and licence only; no password is
     * sent. It returns the response text or a connection message.
     */
    public String PostUserM(String usuario, String mailM){
        String URL=servidor+"mastercel/alta_mastercel.asmx";
        String METHOD_NAME="PosUserM";
        String SOAP_ACTION="http://tempuri.org/PosUserM";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        request.addProperty("usuario", usuario);
        request.addProperty("correo", mailM);
        request.addProperty("licence", licence);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        String data;
        try {
            ht.call(SOAP_ACTION, envelope);
            data=envelope.getResponse().toString();
        } catch (IOException e1) {
            data="Favor de validar su conexión a internet.";
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            data="Favor de validar su conexión a internet. (1)";
            e1.printStackTrace();
        }
        return data;
    }

    /**
     * Looks up a postal code, sent as the "cadena" property, and returns the response text or a
     * connection message.
     */
    public String llamarGetCPM(String usuario, String password, String codigoPostal){
        String URL = servidor + "mastercel/alta_mastercel.asmx";
        String METHOD_NAME="GetCPM";
        String SOAP_ACTION="http://tempuri.org/GetCPM";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        request.addProperty("usuario", usuario);
        request.addProperty("password", password);
        request.addProperty("licence", licence);
        request.addProperty("cadena", codigoPostal);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE ht = new HttpTransportSE(URL);
        String data;
        try {
            ht.call(SOAP_ACTION, envelope);
            data=envelope.getResponse().toString();
        } catch (IOException e1) {
            data="Favor de validar su conexión a internet.";
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            data="Favor de validar su conexión a internet. (1)";
            e1.printStackTrace();
        }
        return data;
    }

    /**
     * Sends a user comment with a contact name and returns the response text or a connection
     * message.
     */
    public String llamarEnviarComentarios(String usuario, String password, String comentario, String nombreCompleto) {
        String URL = servidor + "mastercel/alta_mastercel.asmx";
        String METHOD_NAME="sendComentarios";
        String SOAP_ACTION="http://tempuri.org/sendComentarios";

        SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);

        request.addProperty("usuario", usuario);
        request.addProperty("password", password);
        request.addProperty("licence", licence);
        request.addProperty("comentario", comentario);
        // The property name "Contacto" is capitalized, and XML element names are case-sensitive,
        // so it must stay exactly as the service expects.
        request.addProperty("Contacto", nombreCompleto);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE ht = new HttpTransportSE(URL);
        String data;
        try {
            ht.call(SOAP_ACTION, envelope);
            data=envelope.getResponse().toString();
        } catch (IOException e1) {
            data="Favor de validar su conexión a internet.";
            e1.printStackTrace();
        } catch (XmlPullParserException e1) {
            data="Favor de validar su conexión a internet. (1)";
            e1.printStackTrace();
        }
        return data;
    }

    /**
     * Volley RetryPolicy that reports a fixed 10000 ms timeout and a retry count of 0. Its retry
     * method only logs and does not throw the VolleyError it receives.
     */
    class TimeoutVolley implements RetryPolicy {
        @Override
        public void retry(VolleyError error) throws VolleyError {
            Log.e("Timeout","Request timeout");
        }

        @Override
        public int getCurrentRetryCount() {
            return 0;
        }

        @Override
        public int getCurrentTimeout() {
            return 10000;
        }
    }
}
