/*
 * Holds the state that the app's screens share for the life of the process. This covers one Volley
 * request queue built in onCreate, the session user and password stored by LoginActivity, the
 * selected client id, the REST token with its expiry, and the address fields of the client form.
 * Each field is read and written through plain getters and setters with no checks. Callers must
 * set values in the order their flow needs; for example, the login must be stored before the
 * client form is sent.
 */
package mx.com.ta3.appactivacionesmastercel;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Date;

/**
 * Application object: the Volley queue, the session user, the REST session and the address typed
 * in the client form.
 */
public class vGlobal extends Application {

    /**
     * Built once in onCreate and shared by every request; it is null only before the application
     * has been created.
     */
    public RequestQueue requestQueue;

    /**
     * Empty until a login stores them; an empty user sends the client form to the login screen.
     */
    private String usuario = "", password = "";
    /**
     * Zero until something sets it. The tests set it to 103 before a recharge, and the stored
     * recharge carries that value as entidadId.
     */
    private long sivClienteID;
    /**
     * Null until the REST login gives a token, which is reused until tokenExpiration.
     */
    private String sivAuthToken;
    /**
     * Read together with the token. A test moves it one second into the past to force a new REST
     * login on the next call.
     */
    private Date tokenExpiration;
    private int sivUserID;
    /**
     * These start as empty strings rather than null, so a form can read and join them before
     * anything was typed.
     */
    private String txtCodigoPostal = "", txtCalle = "", txtNoExterior = "", txtNoInterior = "",
            txtReferencia = "", idColonia = "";

    @Override
    public void onCreate() {
        super.onCreate();
        requestQueue = Volley.newRequestQueue(this);
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getSivClienteID() {
        return sivClienteID;
    }

    public void setSivClienteID(long sivClienteID) {
        this.sivClienteID = sivClienteID;
    }

    public String getSivAuthToken() {
        return sivAuthToken;
    }

    public void setSivAuthToken(String sivAuthToken) {
        this.sivAuthToken = sivAuthToken;
    }

    public Date getTokenExpiration() {
        return tokenExpiration;
    }

    public void setTokenExpiration(Date tokenExpiration) {
        this.tokenExpiration = tokenExpiration;
    }

    public void setSivUserID(int sivUserID) {
        this.sivUserID = sivUserID;
    }

    public String getTxtCodigoPostal() {
        return txtCodigoPostal;
    }

    public void setTxtCodigoPostal(String txtCodigoPostal) {
        this.txtCodigoPostal = txtCodigoPostal;
    }

    public String getTxtCalle() {
        return txtCalle;
    }

    public void setTxtCalle(String txtCalle) {
        this.txtCalle = txtCalle;
    }

    public String getTxtNoExterior() {
        return txtNoExterior;
    }

    public void setTxtNoExterior(String txtNoExterior) {
        this.txtNoExterior = txtNoExterior;
    }

    public String getTxtNoInterior() {
        return txtNoInterior;
    }

    public void setTxtNoInterior(String txtNoInterior) {
        this.txtNoInterior = txtNoInterior;
    }

    public String getTxtReferencia() {
        return txtReferencia;
    }

    public void setTxtReferencia(String txtReferencia) {
        this.txtReferencia = txtReferencia;
    }

    public String getIdColonia() {
        return idColonia;
    }

    public void setIdColonia(String idColonia) {
        this.idColonia = idColonia;
    }
}
