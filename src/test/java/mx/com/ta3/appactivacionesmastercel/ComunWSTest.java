/*
 * Exercises comunWS against local REST and SOAP servers. REST calls answer through a
 * RespuestaMastercel callback. The SOAP calls PosRecargaM, PostUserM and llamarEnviarComentarios
 * return their results directly. Before each test, client id 103 is stored in the application
 * object and a fresh comunWS is built over it. The tests check each rejection message, that a
 * recharge is stored only once, the order of the client list, and that the REST token is reused
 * until it expires.
 */
package mx.com.ta3.appactivacionesmastercel;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import mx.com.ta3.appactivacionesmastercel.ResponseCallbacks.RespuestaMastercel;

@RunWith(RobolectricTestRunner.class)
public class ComunWSTest extends PruebaConServidores {

    /**
     * Both ICCs are accepted by the servers; validating ICC returns the amount 100.
     */
    static final String ICC = "8952140000000000011", OTRO_ICC = "8952140000000000029";

    private comunWS ws;

    @Before
    public void crear() {
        app().setSivClienteID(103);
        ws = new comunWS(app());
    }

    /** Runs a REST call and waits for its answer, as "operacion mensaje". */
    private String llamar(Consumer<RespuestaMastercel> llamada) throws Exception {
        // A one-element array lets the lambda store the answer, because a lambda may capture only
        // effectively final locals.
        String[] respuesta = new String[1];
        llamada.accept((operacion, mensaje) -> respuesta[0] = operacion + " " + mensaje);
        // The callback fires asynchronously, so the helper idles the main looper until the answer
        // has been written.
        esperar(() -> respuesta[0] != null);
        return respuesta[0];
    }

    @Test
    public void validarICCDaElMontoDeUnICCConocido() throws Exception {
        assertEquals("true 100", llamar(cb -> ws.validarICC(ICC, cb)));
        assertEquals("false El ICC es inválido", llamar(cb -> ws.validarICC("8952149999999999999", cb)));
    }

    @Test
    public void recargaGuardaUnaVezYValidaDNMapeaCadaRechazo() throws Exception {
        assertEquals("true DN válido", llamar(cb -> ws.validaDN(ICC, "5511112222", cb)));
        assertEquals("true Recarga guardada exitosamente",
                llamar(cb -> ws.recarga("5511112222", ICC, "vendedor1", 100, "A1", cb)));
        // The stored recharge carries the client id set in crear and the authorization passed to
        // recarga.
        JSONObject guardada = rest.recargas.get(0);
        assertEquals(103, guardada.getLong("entidadId"));
        assertEquals("A1", guardada.getString("autorizacion"));

        // A second recharge of the same number is refused, and from then on the used ICC is
        // refused by validarICC too.
        assertEquals("false El DN ya fue recargado",
                llamar(cb -> ws.recarga("5511112222", ICC, "vendedor1", 100, "A1", cb)));
        assertEquals("false El ICC ya fue utilizado", llamar(cb -> ws.validarICC(ICC, cb)));
        assertEquals("false DN incorrecto", llamar(cb -> ws.validaDN(OTRO_ICC, "55111", cb)));
        assertEquals("false El DN ya fue utilizado en otro ICC", llamar(cb -> ws.validaDN(OTRO_ICC, "5511112222", cb)));
        assertEquals("false El ICC es inválido", llamar(cb -> ws.validaDN("1", "5511112222", cb)));
        assertEquals(1, rest.recargas.size());
    }

    @Test
    public void getClientesDaIdsYNombresEnOrden() throws Exception {
        List<Object> resultado = new ArrayList<>();
        ws.getClientes((ids, nombres) -> {
            resultado.add(ids);
            resultado.add(nombres);
        });
        esperar(() -> !resultado.isEmpty());
        // The map keys are list positions 0, 1 and 2 and its values are client ids, so key i
        // matches name i in the second list.
        assertEquals(Map.of(0, 101L, 1, 102L, 2, 103L), resultado.get(0));
        assertEquals(List.of("Abarrotes La Esperanza", "Papelería El Sol", "Farmacia Central"), resultado.get(1));
    }

    @Test
    public void elTokenSeReusaMientrasViveYUnPasswordMaloNoInicia() throws Exception {
        llamar(cb -> ws.validarICC(ICC, cb));
        llamar(cb -> ws.validarICC(ICC, cb));
        // Two calls cause only one REST login, because the first call's token is reused.
        assertEquals(1, rest.logins);

        // An expiry one second in the past makes the next call log in again, raising the count
        // from 1 to 2.
        app().setTokenExpiration(new Date(System.currentTimeMillis() - 1000));
        assertEquals("true 100", llamar(cb -> ws.validarICC(ICC, cb)));
        assertEquals(2, rest.logins);

        app().setSivAuthToken(null);
        ws.m_pass = "otro";
        // With no token and a wrong password, the callback gets the login failure message and the
        // counter stays at 2, so only accepted logins are counted.
        assertEquals("false No se puede iniciar sesión", llamar(cb -> ws.validarICC(ICC, cb)));
        assertEquals(2, rest.logins);
    }

    @Test
    public void posRecargaMGuardaLaTransaccionConSuUbicacion() throws Exception {
        Location ubicacion = new Location("gps");
        ubicacion.setLatitude(19.4326);
        ubicacion.setLongitude(-99.1332);
        // The call is synchronous and returns an array. Index 0 holds the code and index 1 the
        // authorization, which must equal what the server stored.
        String[] respuesta = ws.PosRecargaM("vendedor1", "secreto1", "5511112222", ICC, 103, 100, ubicacion);
        assertEquals("0", respuesta[0]);
        assertEquals(respuesta[1], soap.transacciones.get(0).getString("aut"));
        assertEquals(-99.1332, soap.transacciones.get(0).getDouble("lon"), 0);

        assertEquals("0", ws.PosRecargaM("vendedor1", "secreto1", "5533334444", OTRO_ICC, 103, 50, null)[0]);
        // With a null location, the transaction is stored with latitude 0.0.
        assertEquals(0.0, soap.transacciones.get(1).getDouble("lat"), 0);

        assertEquals("El ICC es inválido", ws.PosRecargaM("vendedor1", "secreto1", "5533334444", "1", 103, 50, null)[3]);
        // A wrong password gives code "1" and, like the invalid ICC, stores nothing, leaving two
        // transactions.
        assertEquals("1", ws.PosRecargaM("vendedor1", "malo", "5533334444", ICC, 103, 50, null)[0]);
        assertEquals(2, soap.transacciones.size());
    }

    @Test
    public void recuperacionYComentariosRespondenSegunElUsuario() throws Exception {
        assertEquals("true", ws.PostUserM("vendedor1", "ana@correo.example"));
        assertEquals("false", ws.PostUserM("vendedor1", "otro@correo.example"));
        assertEquals("true", ws.llamarEnviarComentarios("vendedor1", "secreto1", "Sin señal", "Ana López"));
        assertEquals("false", ws.llamarEnviarComentarios("vendedor1", "malo", "Otro", "Ana López"));
        assertEquals(List.of("Ana López: Sin señal"), soap.comentarios);
    }
}
