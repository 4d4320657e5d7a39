package mx.com.ta3.appactivacionesmastercel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidores.ServidorRest;
import servidores.ServidorSoap;

/**
 * Starts both stand-in servers for each test and points comunWS's settings at them.
 */
public abstract class PruebaConServidores {

    protected ServidorRest rest;
    protected ServidorSoap soap;

    @Before
    public void iniciarServidores() throws Exception {
        // Fresh servers for each test mean stored users, recharges and transactions always start
        // from the seed data.
        rest = new ServidorRest();
        soap = new ServidorSoap();
        System.setProperty("recargaURL", rest.url());
        System.setProperty("servidor", soap.url());
    }

    @After
    public void detenerServidores() {
        rest.detener();
        soap.detener();
    }

    protected static vGlobal app() {
        return (vGlobal) RuntimeEnvironment.getApplication();
    }

    /** Stores a seed user as the session user, as an accepted login would. */
    protected static void iniciarSesion() {
        app().setUsuario("vendedor1");
        app().setPassword("secreto1");
    }

    /** The message of the dialog shown last, or null. */
    protected static String mensaje() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // This returns null while no dialog has been shown, so callers compare with the constant
        // on the left.
        return dialogo == null ? null : String.valueOf(shadowOf(dialogo).getMessage());
    }

    /** Runs the main looper until listo holds, for ten seconds at most. */
    protected static void esperar(BooleanSupplier listo) throws InterruptedException {
        // 400 rounds of 25 ms give ten seconds. Each round advances the main looper's clock and
        // also sleeps in real time, so background calls can answer.
        for (int i = 0; i < 400 && !listo.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // The test fails if the condition still does not hold after the last round.
        assertTrue(listo.getAsBoolean());
    }
}
