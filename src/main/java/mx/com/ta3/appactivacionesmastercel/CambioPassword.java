/*
 * Lets the signed-in user update their profile fields and set a new password. onCreate fills the
 * user field from the vGlobal application object and also reads the stored current password from
 * it. The save button runs validarDatos on the five typed fields and shows the first failed rule
 * in a dismissable alert. When every rule passes, it starts a ChangePassTask, which calls
 * comunWS.llamarPutUserM off the main thread. The result is shown through MensajeAlerta, whose
 * Aceptar button also closes the activity. The task writes the activity fields dialogo and
 * Respuesta, so only one run at a time is expected.
 */
package mx.com.ta3.appactivacionesmastercel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class CambioPassword extends AppCompatActivity {

    private Button btnGuardar;
    private EditText  et_usuario,
                      et_nombres,
                      et_apellidos,
                      et_email,
                      et_telefono,
                      et_nuevoPass;

    /**
     * Progress dialog created in ChangePassTask.onPreExecute and dismissed in onPostExecute, so it
     * spans exactly one request.
     */
    private ProgressDialog dialogo;
    /**
     * Each valid click builds a new task, because an AsyncTask instance can be executed only once.
     */
    private ChangePassTask mAuthTask = null;
    private String Respuesta;
    /**
     * Current password read once in onCreate and sent as the credential next to the new one; this
     * screen does not let the user edit it.
     */
    private String password = "";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cambio_password);

        btnGuardar  = (Button) findViewById(R.id.btnGuardarPass);
        et_usuario  = (EditText) findViewById(R.id.et_Usuario);
        // The user field is prefilled from vGlobal, and that text is what the task sends as the
        // user.
        et_usuario.setText(((vGlobal) this.getApplication()).getUsuario());
        et_nombres  = (EditText) findViewById(R.id.et_Nombres);
        et_apellidos = (EditText) findViewById(R.id.et_apellidos);
        et_email = (EditText) findViewById(R.id.et_email);
        et_telefono = (EditText) findViewById(R.id.et_telefono);
        et_nuevoPass = (EditText) findViewById(R.id.et_nuevo_password);
        password = ((vGlobal) this.getApplication()).getPassword();

        btnGuardar.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                String error = validarDatos(et_nombres.getText().toString(),
                        et_apellidos.getText().toString(),
                        et_email.getText().toString(),
                        et_telefono.getText().toString(),
                        et_nuevoPass.getText().toString());
                // validarDatos returns an empty string only when every check passes; any other
                // value is the message to show.
                if (error.equals("")){

                    // The new password field goes in the last position, as ChangePassTask's
                    // mNewPassword; keep the argument order in step with the constructor.
                    mAuthTask = new ChangePassTask(
                            et_usuario.getText().toString(),
                            password,
                            et_nombres.getText().toString(),
                            et_apellidos.getText().toString(),
                            et_email.getText().toString(),
                            et_telefono.getText().toString(),
                            et_nuevoPass.getText().toString()
                    );
                    // onPreExecute runs here on the UI thread before doInBackground starts on a
                    // worker thread.
                    mAuthTask.execute();
                }else {
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(CambioPassword.this);
                    dialogo1.setMessage(error);
                    dialogo1.setTitle("Aviso");
                    dialogo1.setIcon(R.drawable.alert);

                    dialogo1.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();

                    dialogo1.show();
                }



            }
        });
    }

    /**
     * Rules are checked in a fixed order and only the first failure is reported; for example,
     * nombres "Ana" with an empty apellidos returns the surname message and never looks at email
     * or phone. Values are not trimmed, so spaces count as characters.
     */
    private String validarDatos (String et_nombres, String et_apellidos,
                                   String et_email, String et_telefono, String et_nuevoPass) {
        String mensaje = "";

        if (et_nombres.equals("")){
            mensaje = "El nombre no puede estar vacio";
        }else if (et_apellidos.equals("")){
            mensaje = "Debes ingresar por lo menos un apellido";
        }else if (et_email.equals("")) {
            mensaje = "Debes ingresar tu correo electrónico";
        }else if (!et_email.contains("@")){
            mensaje = "El correo electrónico es inválido.";
        }else if (et_telefono.equals("")){
            mensaje = "Debes ingresar tu número telefónico";
        }else if (et_telefono.length()<10){
            mensaje = "Debes ingresar un número telefónico válido";
        }else if (et_nuevoPass.equals("")){
            mensaje = "Debes ingresar una nueva contraseña";
        }else if (et_nuevoPass.length()<6){
            mensaje = "Tu nueva contraseña debe tener minimo 6 caracteres";
        }

        return mensaje;
    }


    /**
     * tipo selects the icon: 1 correct, 2 alert, 3 error, and any other value alert.
     */
    private void MensajeAlerta(String titulo, String mensaje, int tipo) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setMessage(mensaje);
        dialogo1.setTitle(titulo);

        switch (tipo){
            case 1:
                dialogo1.setIcon(R.drawable.correct);
                break;
            case 2:
                dialogo1.setIcon(R.drawable.alert);
                break;
            case 3:
                dialogo1.setIcon(R.drawable.error);
                break;
            default:
                dialogo1.setIcon(R.drawable.alert);
                break;
        }

        dialogo1.setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Dismissing also finishes the activity, so after either task result the user
                // leaves this screen.
                CambioPassword.this.finish();
            }
        }).create();

        dialogo1.show();
    }
    /**
     * The varargs params are unused; every input is captured as a final field in the constructor
     * and read on the background thread.
     */
    class ChangePassTask extends AsyncTask<String,String,String>{
        private final String mUsuario;
        private final String mPassword;
        private final String mFirstName;
        private final String mLastName;
        private final String mMail;
        private final String mCell;
        private final String mNewPassword;

        ChangePassTask(String mUsuario, String mPassword, String mFirstName, String mLastName,
                       String mMail, String mCell, String mNewPassword){
            this.mUsuario = mUsuario;
            this.mPassword = mPassword;
            this.mFirstName = mFirstName;
            this.mLastName = mLastName;
            this.mMail = mMail;
            this.mCell = mCell;
            this.mNewPassword = mNewPassword;
        }


        @Override
        protected void onPreExecute(){
            dialogo = new ProgressDialog(CambioPassword.this);
            dialogo.setMessage("Procesando...");
            dialogo.setIndeterminate(false);
            // The dialog is not cancelable, so the user cannot close it while the request runs.
            dialogo.setCancelable(false);
            dialogo.show();


        }

        @Override
        protected String doInBackground(String... params){
            try {
                comunWS wsCall = new comunWS(getApplication());
                // The result is stored in the activity field Respuesta and also returned, so
                // onPostExecute receives the same value.
                Respuesta= wsCall.llamarPutUserM(mUsuario, mPassword, mFirstName, mLastName,
                        mMail, mCell, mNewPassword);
            }catch (Exception e){
                // On failure the exception message becomes the result; it is never "true", so it
                // shows as a failed change, even when getMessage is null.
                Respuesta = e.getMessage();
            }
            return Respuesta;
        }

        @Override
        protected void onPostExecute(String resultado){
            dialogo.dismiss();
            // Only the exact string "true" counts as success, and "true".equals also copes with a
            // null resultado.
            if ("true".equals(resultado)){
                MensajeAlerta("Aviso", "Ya puedes utlizar tu nuevo password", 1);
            }else{
                MensajeAlerta("Aviso", "No se ha podido cambiar el password, favor " +
                        "de intentar más tarde",2);
            }
        }
    }

}
