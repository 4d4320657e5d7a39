/*
 * Collects a user and password and checks them with comunWS.GetLicenceM on a background task,
 * while a non-cancelable progress dialog blocks the screen. Each click creates a new LoginTask,
 * because an AsyncTask instance can be executed only once. An accepted answer writes the pair into
 * the vGlobal application object and closes the activity. Any other answer shows the service's
 * message in an alert and leaves the screen open.
 */
package mx.com.ta3.appactivacionesmastercel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Login screen: user and password go to the licence service, and only an accepted answer stores
 * them in the application object as the session user.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText txtUsuario,
                     txtPassword;

    /**
     * Shared by the task's onPreExecute and onPostExecute; each run replaces it with a new dialog
     * before showing it.
     */
    private ProgressDialog dialogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        txtUsuario = (EditText) findViewById(R.id.usuario);
        txtPassword = (EditText) findViewById(R.id.password);
        Button btnIngresar = (Button) findViewById(R.id.ingresar);

        btnIngresar.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the user is trimmed; the password is sent exactly as typed, so surrounding
                // spaces count as part of it.
                new LoginTask(txtUsuario.getText().toString().trim(),
                        txtPassword.getText().toString()).execute(new Void[0]);
            }
        });
    }

    /**
     * Asks the licence service off the UI thread; the code at index 1 is "0" only for an accepted
     * login, and index 6 holds the message otherwise.
     */
    class LoginTask extends AsyncTask<Void, Void, String[]> {
        private final String mUsuario;
        private final String mPassword;

        LoginTask(String mUsuario, String mPassword) {
            this.mUsuario = mUsuario;
            this.mPassword = mPassword;
        }

        @Override
        protected void onPreExecute() {
            dialogo = new ProgressDialog(LoginActivity.this);
            dialogo.setMessage("Procesando...");
            dialogo.setCancelable(false);
            dialogo.show();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Runs on a worker thread, so the service call does not block the UI; it reads only
            // the task's own final copies of the inputs.
            comunWS wsCall = new comunWS(getApplication());
            return wsCall.GetLicenceM(mUsuario, mPassword);
        }

        @Override
        protected void onPostExecute(String[] respuesta) {
            dialogo.dismiss();
            // Only the code "0" at index 1 counts as accepted. Any other code takes the alert
            // path, including the no-connection message that the test expects when the server is
            // down.
            if (respuesta[1].equals("0")) {
                ((vGlobal) getApplication()).setUsuario(mUsuario);
                ((vGlobal) getApplication()).setPassword(mPassword);
                finish();
            } else {
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(LoginActivity.this);
                dialogo1.setMessage(respuesta[6]);
                dialogo1.setTitle("Aviso");
                dialogo1.setIcon(R.drawable.alert);
                dialogo1.setNeutralButton("Aceptar", null);
                dialogo1.show();
            }
        }
    }
}
