/*
 * Opens MainActivity, whose form fragment loads the client list and looks up the state,
 * municipality and colonias for a typed postal code. The tests cover that lookup and a full send
 * that creates the client's user and clears the form. They also cover each validation message in
 * turn. A final test sends with no session user, which opens LoginActivity instead of calling the
 * service.
 */
package mx.com.ta3.appactivacionesmastercel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrAltaClienteTest extends PruebaConServidores {

    private MainActivity pantalla;

    private TextView campo(int id) {
        return pantalla.findViewById(id);
    }

    /** Opens the form, waits for the clients and types a known postal code. */
    private void abrirYBuscarCodigoPostal() throws Exception {
        // setup takes the activity through resume, so the fragment added in onCreate is attached
        // and starts loading clients.
        pantalla = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView buscar = pantalla.findViewById(R.id.et_buscar_cliente);
        // The search box gets its adapter only when the client list has arrived, so this wait
        // confirms the fragment has its data.
        esperar(() -> buscar.getAdapter() != null);
        campo(R.id.txtCP).setText("06700");
        // Typing the postal code starts the lookup, and the colonia spinner gets an adapter when
        // the answer arrives.
        esperar(() -> ((Spinner) pantalla.findViewById(R.id.spColonias)).getAdapter() != null);
    }

    /** Picks the client "Farmacia Central" in the search box. */
    private void elegirCliente() {
        AutoCompleteTextView buscar = pantalla.findViewById(R.id.et_buscar_cliente);
        buscar.setText("Farmacia Central");
        // Calls the listener directly with position and id 2, the third client of the list, as a
        // tap on that suggestion would.
        buscar.getOnItemClickListener().onItemClick(null, null, 2, 2);
    }

    /** Picks a client and a colonia and fills the rest of the form. */
    private void llenar(String usuario, String password) throws Exception {
        elegirCliente();
        ((Spinner) pantalla.findViewById(R.id.spColonias)).setSelection(1);
        // Idling the main looper delivers the spinner's selection callback before the other fields
        // are typed.
        shadowOf(Looper.getMainLooper()).idle();
        campo(R.id.txtCalle).setText("Insurgentes");
        campo(R.id.txtNoExterior).setText("12");
        campo(R.id.txtReferencia).setText("Esquina");
        campo(R.id.usuario).setText(usuario);
        campo(R.id.password).setText(password);
    }

    @Test
    public void unCodigoPostalLlenaEstadoMunicipioYColonias() throws Exception {
        abrirYBuscarCodigoPostal();

        assertEquals("Ciudad de México", campo(R.id.txtEstado).getText().toString());
        assertEquals("Cuauhtémoc", campo(R.id.txtMunicipio).getText().toString());
        Spinner colonias = pantalla.findViewById(R.id.spColonias);
        assertEquals(2, colonias.getAdapter().getCount());
        assertEquals("Roma Sur", colonias.getAdapter().getItem(1));
    }

    @Test
    public void enviarCreaElUsuarioDelClienteYLimpiaElFormulario() throws Exception {
        iniciarSesion();
        abrirYBuscarCodigoPostal();
        llenar("farmacia1", "clave123");
        campo(R.id.enviar).performClick();

        esperar(() -> "Usuario creado correctamente".equals(mensaje()));
        assertEquals(103, soap.usuarios.get("farmacia1").getLong("cliente"));
        assertEquals("clave123", soap.usuarios.get("farmacia1").getString("password"));
        // The stored address contains the postal code, street, exterior number, an empty interior
        // number and the reference typed above, separated by commas.
        assertEquals("06700,1202 ,Insurgentes,12,,Esquina", soap.usuarios.get("farmacia1").getString("direccion"));
        assertEquals("", campo(R.id.usuario).getText().toString());

        // The next client needs its own postal code and colonia: the last address is not sent again.
        elegirCliente();
        campo(R.id.usuario).setText("farmacia2");
        campo(R.id.password).setText("clave456");
        campo(R.id.enviar).performClick();
        // After a send the colonia spinner has no adapter, so the second send is rejected before
        // it reaches the server.
        assertNull(((Spinner) pantalla.findViewById(R.id.spColonias)).getAdapter());
        assertEquals("Debes seleccionar una colonia un cliente", mensaje());
        assertNull(soap.usuarios.get("farmacia2"));
    }

    @Test
    public void cadaReglaDelFormularioMuestraSuMensaje() throws Exception {
        iniciarSesion();
        abrirYBuscarCodigoPostal();
        // Each click fixes one more field, so the next rule shows its message. The five-character
        // password "clave" fails the six-character minimum.
        campo(R.id.enviar).performClick();
        assertEquals("El usuario no puede ir vacio", mensaje());
        campo(R.id.usuario).setText("farmacia1");
        campo(R.id.enviar).performClick();
        assertEquals("El password no puede ir vacio", mensaje());
        campo(R.id.password).setText("clave");
        campo(R.id.enviar).performClick();
        assertEquals("El password debe tener mínimo 6 caracteres", mensaje());
        campo(R.id.password).setText("clave123");
        campo(R.id.enviar).performClick();
        assertEquals("Debes buscar un cliente", mensaje());
        assertNull(soap.usuarios.get("farmacia1"));
    }

    @Test
    public void sinUsuarioDeSesionEnviarAbreElLogin() throws Exception {
        abrirYBuscarCodigoPostal();
        llenar("farmacia1", "clave123");
        campo(R.id.enviar).performClick();

        // Without iniciarSesion the session user is empty, so the click starts LoginActivity and
        // no user is created.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        assertNull(soap.usuarios.get("farmacia1"));
    }
}
