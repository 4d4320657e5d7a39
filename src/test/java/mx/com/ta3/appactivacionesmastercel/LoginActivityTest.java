/*
 * Checks that LoginActivity keeps the user out in two cases: when the licence service rejects the
 * seed credentials, and when the SOAP server is stopped. Each time an alert shows the reason, the
 * session user stays empty and the activity does not finish.
 */
package mx.com.ta3.appactivacionesmastercel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends PruebaConServidores {

    private LoginActivity ingresar(LoginActivity pantalla) {
        ((EditText) pantalla.findViewById(R.id.usuario)).setText("vendedor1");
        ((EditText) pantalla.findViewById(R.id.password)).setText("secreto1");
        pantalla.findViewById(R.id.ingresar).performClick();
        return pantalla;
    }

    @Test
    public void laLicenciaRechazadaOElServicioCaidoDejanFueraAlUsuario() throws Exception {
        LoginActivity pantalla = ingresar(Robolectric.buildActivity(LoginActivity.class).setup().get());
        esperar(() -> "La licencia no es válida".equals(mensaje()));
        assertEquals("", app().getUsuario());
        assertFalse(pantalla.isFinishing());

        // Stopping the server makes the same login fail for lack of connection. That failure takes
        // the same alert path with a different message.
        soap.detener();
        ingresar(pantalla);
        esperar(() -> "Favor de validar su conexión a internet.".equals(mensaje()));
        assertEquals("", app().getUsuario());
        assertFalse(pantalla.isFinishing());
    }
}
