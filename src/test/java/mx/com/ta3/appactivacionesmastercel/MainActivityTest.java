/*
 * Checks that MainActivity starts with the client form visible and the three seed clients in the
 * search box, and that its menu entry starts CambioPassword.
 */
package mx.com.ta3.appactivacionesmastercel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PruebaConServidores {

    @Test
    public void arrancaConElFormularioYLosClientesYSuMenuAbreCambioPassword() throws Exception {
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView buscar = actividad.findViewById(R.id.et_buscar_cliente);

        // The client list loads asynchronously, so the count is read only after the adapter has
        // been set.
        esperar(() -> buscar.getAdapter() != null);
        assertEquals(3, buscar.getAdapter().getCount());
        assertEquals("Abarrotes La Esperanza", buscar.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.contenedor).getVisibility());

        // Robolectric sends the click through onOptionsItemSelected, and the started intent is
        // read back from the activity's shadow.
        shadowOf(actividad).clickMenuItem(R.id.action_cambiar_password);
        assertEquals(CambioPassword.class.getName(),
                shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }
}
