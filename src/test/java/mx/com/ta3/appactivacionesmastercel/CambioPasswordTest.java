/*
 * Drives the CambioPassword screen under Robolectric against the local SOAP server. One test saves
 * a full profile, then checks on the server that the seed user's password and surname changed. The
 * other test feeds one invalid field per case and checks each validation message, then confirms
 * the stored password is still the original.
 */
package mx.com.ta3.appactivacionesmastercel;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CambioPasswordTest extends PruebaConServidores {

    private CambioPassword pantalla;

    private void guardar(String nombres, String apellidos, String email, String telefono, String nuevo) {
        // The session and activity are created once per test and then reused. The loop of cases
        // therefore types into the same screen, and every click sees only that case's five values.
        if (pantalla == null) {
            iniciarSesion();
            pantalla = Robolectric.buildActivity(CambioPassword.class).setup().get();
        }
        ((EditText) pantalla.findViewById(R.id.et_Nombres)).setText(nombres);
        ((EditText) pantalla.findViewById(R.id.et_apellidos)).setText(apellidos);
        ((EditText) pantalla.findViewById(R.id.et_email)).setText(email);
        ((EditText) pantalla.findViewById(R.id.et_telefono)).setText(telefono);
        ((EditText) pantalla.findViewById(R.id.et_nuevo_password)).setText(nuevo);
        pantalla.findViewById(R.id.btnGuardarPass).performClick();
    }

    @Test
    public void cambiaElPerfilYElPasswordEnElServicio() throws Exception {
        guardar("Ana", "García", "ana@correo.example", "5598765432", "nuevo1");

        // The save completes asynchronously, so the test waits for the success dialog before
        // reading the server's state.
        esperar(() -> "Ya puedes utlizar tu nuevo password".equals(mensaje()));
        assertEquals("nuevo1", soap.usuarios.get("vendedor1").getString("password"));
        assertEquals("García", soap.usuarios.get("vendedor1").getString("apellidos"));
    }

    @Test
    public void cadaReglaDelFormularioMuestraSuMensajeSinEnviar() throws Exception {
        // Each row holds the five field values and the message expected for them, and breaks one
        // rule. For example, a nine-digit phone gives the invalid-number message, and a
        // five-character password gives the six-character minimum message.
        String[][] casos = {
                {"", "García", "ana@correo.example", "5598765432", "nuevo1", "El nombre no puede estar vacio"},
                {"Ana", "", "ana@correo.example", "5598765432", "nuevo1", "Debes ingresar por lo menos un apellido"},
                {"Ana", "García", "", "5598765432", "nuevo1", "Debes ingresar tu correo electrónico"},
                {"Ana", "García", "ana.correo", "5598765432", "nuevo1", "El correo electrónico es inválido."},
                {"Ana", "García", "ana@correo.example", "", "nuevo1", "Debes ingresar tu número telefónico"},
                {"Ana", "García", "ana@correo.example", "559876543", "nuevo1", "Debes ingresar un número telefónico válido"},
                {"Ana", "García", "ana@correo.example", "5598765432", "", "Debes ingresar una nueva contraseña"},
                {"Ana", "García", "ana@correo.example", "5598765432", "nuevo", "Tu nueva contraseña debe tener minimo 6 caracteres"},
        };
        for (String[] caso : casos) {
            guardar(caso[0], caso[1], caso[2], caso[3], caso[4]);
            assertEquals(caso[5], mensaje());
        }
        // No case reached the server, since the seed password is unchanged.
        assertEquals("secreto1", soap.usuarios.get("vendedor1").getString("password"));
    }
}
