/*
 * Checks the report classes in util. reporteDeHoy stores two recharges through PosRecargaM, asks
 * rTransacciones for today's report, and parses the returned XML into the child nodes of its root.
 * Kind 1 gives one node per transaction; Transaccion reads each node, and AdapterTransaccion shows
 * them with a detail dialog on tap. Kind 2 gives one node per client; ResumenTransacciones reads
 * them and AdapterResumen shows them. The last test feeds hand-written XML to both readers,
 * checking that nodes missing fields are reported empty and that a full record survives a Parcel
 * round trip.
 */
package mx.com.ta3.appactivacionesmastercel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import mx.com.ta3.appactivacionesmastercel.PruebaConServidores;
import mx.com.ta3.appactivacionesmastercel.R;
import mx.com.ta3.appactivacionesmastercel.comunWS;

@RunWith(RobolectricTestRunner.class)
public class ReportesTest extends PruebaConServidores {

    /**
     * The readers parse dates with this pattern, and the expected row date is formatted with it as
     * well.
     */
    private static final SimpleDateFormat FORMATO = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private static final String ICC = "8952140000000000011";

    /** Stores two recharges and asks for today's report of the given kind. */
    private List<Node> reporteDeHoy(int reporte) throws Exception {
        comunWS ws = new comunWS(app());
        // The amounts 1000 and 234 make the summary total read $1,234.00 and the first detail read
        // $1,000.00.
        ws.PosRecargaM("vendedor1", "secreto1", "5511112222", ICC, 103, 1000, null);
        ws.PosRecargaM("vendedor1", "secreto1", "5533334444", "8952140000000000029", 103, 234, null);
        // Today is used as both start and end, so the range covers the two recharges just stored.
        String hoy = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        String[] respuesta = ws.rTransacciones("vendedor1", "secreto1", hoy, hoy, reporte, 0);
        assertEquals("0", respuesta[0]);
        // Index 0 is the result code, "0" on success, and index 1 is the report XML.
        return elementos(respuesta[1]);
    }

    private static List<Node> elementos(String xml) throws Exception {
        // getChildNodes also returns text nodes. Each list therefore holds only elements when its
        // XML has no whitespace between elements, as in the hand-written samples below.
        NodeList nodos = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
        List<Node> lista = new ArrayList<>();
        for (int i = 0; i < nodos.getLength(); i++) {
            lista.add(nodos.item(i));
        }
        return lista;
    }

    private static ListView lista() {
        // The adapters get their context from this list, which is built on a Robolectric activity.
        return new ListView(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void lasTransaccionesDelReporteSeMuestranYUnToqueAbreSuDetalle() throws Exception {
        ArrayList<Transaccion> transacciones = new ArrayList<>();
        for (Node nodo : reporteDeHoy(1)) {
            transacciones.add(new Transaccion(nodo, FORMATO));
        }
        assertEquals(2, transacciones.size());
        ListView vista = lista();
        AdapterTransaccion adaptador = new AdapterTransaccion(transacciones, vista.getContext());
        vista.setAdapter(adaptador);
        // With no recycled view, getView inflates a new row for the first transaction.
        View fila = adaptador.getView(0, null, vista);

        assertEquals("ICC: " + ICC, ((TextView) fila.findViewById(R.id.rep_icc)).getText().toString());
        assertEquals(FORMATO.format(transacciones.get(0).getFecha()),
                ((TextView) fila.findViewById(R.id.rep_fecha)).getText().toString());
        // Clicking the row opens the detail dialog, which is then read back as the latest alert.
        fila.performClick();
        ShadowAlertDialog detalle = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Detalle de transacción", detalle.getTitle().toString());
        // The amount 1000 appears with a thousands separator and two decimals.
        assertTrue(detalle.getMessage().toString().contains("Celular: 5511112222\nAutorización: 100001\nMonto: $1,000.00"));
    }

    @Test
    public void elResumenMuestraClienteCuentaYMonto() throws Exception {
        ArrayList<ResumenTransacciones> resumen = new ArrayList<>();
        for (Node nodo : reporteDeHoy(2)) {
            resumen.add(new ResumenTransacciones(nodo, FORMATO));
        }
        ListView vista = lista();
        AdapterResumen adaptador = new AdapterResumen(resumen, vista.getContext());
        vista.setAdapter(adaptador);
        View fila = adaptador.getView(0, null, vista);

        // Both recharges belong to client 103, so the summary has one row with 2 transactions
        // totalling 1000 + 234.
        assertEquals(1, adaptador.getCount());
        assertEquals("Farmacia Central", ((TextView) fila.findViewById(R.id.rep_total_cliente)).getText().toString());
        assertEquals("2", ((TextView) fila.findViewById(R.id.rep_total_ntxn)).getText().toString());
        assertEquals("$1,234.00", ((TextView) fila.findViewById(R.id.rep_total_monto)).getText().toString());
    }

    @Test
    public void losLectoresMarcanLoQueFaltaYSobrevivenAUnParcel() throws Exception {
        // A node lacking usr, cia, amount and aut, and carrying an unknown element, is reported
        // empty by vacia.
        Transaccion sinUsuario = new Transaccion(elementos("<r><t><date>05/03/2024 10:20:30</date>"
                + "<cel>5511112222</cel><res>Exitosa</res><icc>" + ICC + "</icc><otro>x</otro></t></r>").get(0), FORMATO);
        assertTrue(sinUsuario.vacia());
        // A summary node with only an amount is reported empty too.
        assertTrue(new ResumenTransacciones(elementos("<r><t><monto>5</monto></t></r>").get(0), FORMATO).vacia());

        Transaccion transaccion = new Transaccion(elementos("<r><t><date>05/03/2024 10:20:30</date><cia>Op</cia>"
                + "<cel>5511112222</cel><amount>50.5</amount><res>Exitosa</res><aut>F1</aut><usr>ana</usr>"
                + "<icc>" + ICC + "</icc></t></r>").get(0), FORMATO);
        assertFalse(transaccion.vacia());
        Parcel parcel = Parcel.obtain();
        transaccion.writeToParcel(parcel, 0);
        // The read position must return to 0 after writing, or createFromParcel would start
        // reading at the end.
        parcel.setDataPosition(0);
        Transaccion copia = Transaccion.CREATOR.createFromParcel(parcel);
        // The date, amount, authorization and ICC survive the round trip; the date is compared
        // after parsing with the same pattern.
        assertEquals(FORMATO.parse("05/03/2024 10:20:30"), copia.getFecha());
        assertEquals(50.5, copia.getMonto(), 0);
        assertEquals("F1", copia.getFolio());
        assertEquals(ICC, copia.getIcc());

        ResumenTransacciones resumen = new ResumenTransacciones(elementos("<r><t><cliente>Farmacia</cliente>"
                + "<transaccion>3</transaccion><monto>12.5</monto></t></r>").get(0), FORMATO);
        parcel = Parcel.obtain();
        resumen.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResumenTransacciones copiaResumen = ResumenTransacciones.CREATOR.createFromParcel(parcel);
        assertEquals("Farmacia", copiaResumen.getCliente());
        assertEquals(3, copiaResumen.getNtransacciones());
        assertEquals(12.5, copiaResumen.getMonto(), 0);
    }
}
