/*
 * Fragment form that registers a user and password for a client chosen from a list, together with
 * an address. onCreateView hides the form behind a progress view until comunWS.getClientes
 * delivers the client names and ids. Address fields copy every change into vGlobal through
 * CustomTextWatcher. A five-character postal code starts asyncGetCP, which fills state,
 * municipality and a colonia spinner. The send button validates the form, then posClienteTask
 * reads the address back from vGlobal, posts it with PosClienteM, and clears the form on success.
 * clienteID 0 and mColonia "0" mean nothing has been chosen yet.
 */
package mx.com.ta3.appactivacionesmastercel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mx.com.ta3.appactivacionesmastercel.ResponseCallbacks.ClientesCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fr_alta_cliente extends Fragment {

    private View mProgressView;
    private View mContenedor;
    private Button mEnviar;
    private AutoCompleteTextView textView;
    /**
     * Client names in the order returned; a name's position here is the key used in mIds.
     */
    private List<String> mClientes;
    /**
     * Maps a position in mClientes to that client's id.
     */
    private Map<Integer,Long> mIds;
    /**
     * Stays 0 until a client is picked; the send check rejects values below 1.
     */
    private Long clienteID;
    private EditText    txtUsuario,
                        txtPassword;

    /**
     * Parallel lists, so a spinner position indexes both the colonia name and its id.
     */
    ArrayList<String> listaColonias;
    ArrayList<String> listaColoniasID;

    private ProgressDialog dialogo;

    EditText    txtCodigoPostal,
                txtEstado,
                txtMunicipio,
                txtCalle,
                txtNoExterior,
                txtNoInterior,
                txtReferencia;

    Spinner     spColonias;

    posClienteTask mPostClienteTask = null;


    String mUsuario = "";
    String mPassword = "";
    /**
     * Holds the selected colonia id and is compared with "0" before sending.
     */
    String mColonia = "";

    private OnFragmentInteractionListener mListener;

    public Fr_alta_cliente() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fr_alta_cliente, container, false);

        mContenedor = v.findViewById(R.id.contenedor);
        mProgressView = v.findViewById(R.id.login_progress);

        // Session credentials used to authenticate the postal-code lookup.
        mUsuario = ((vGlobal) getActivity().getApplication()).getUsuario();
        mPassword = ((vGlobal) getActivity().getApplication()).getPassword();
        textView = (AutoCompleteTextView) v.findViewById(R.id.et_buscar_cliente);
        txtUsuario = (EditText) v.findViewById(R.id.usuario);
        txtPassword = (EditText) v.findViewById(R.id.password);

        clienteID = 0L;
        mColonia ="0";

        // The form stays hidden until the client callback runs, and that callback calls
        // showProgress(false) on every path.
        showProgress(true);

        comunWS wsCall = new comunWS(getActivity().getApplication());

        wsCall.getClientes(new ClientesCallback() {
            @Override
            public void getClientes(Map<Integer, Long> ids, ArrayList<String> nombreCliente) {
                //Si no se regreso ninguo lista error al conectar al servicio


                if (ids==null && nombreCliente==null){
                    MensajeAlerta("Error", "No hubo conexión con el servidor. Intente de nuevo más tarde", 2);
                }else{
                    if (ids.size()==0) {
                        MensajeAlerta("Error", "No se pudo obtener la lista de clientes. Intente de nuevo más tarde", 2);
                    }else{
                        //asigno lista de ids al map global
                        mIds = ids;
                        //Paso los nombres a una lista para mostrar en el autocomlete.
                        mClientes = nombreCliente;
                        //lleno el autocomplete con la lista de clientes.
                        ArrayAdapter<String> myadapte = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, mClientes);
                        textView.setAdapter(myadapte);

                        //se adjunta al autocomplete el evento para obtener el indice del elemento seleccionado
                        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                //cuando se seleccione un item en el autotextview se relaciona el indice del selecionado con mClientes contra mIDs
                                // y se obtiene su valor para utilizarlo al momento de mandara dar de alta.
                                clienteID  = mIds.get(mClientes.indexOf(textView.getText().toString()));
                                Log.i("Clientes","Id cliente " + clienteID);
                            }
                        });
                    }
                }

                showProgress(false);
            }
        });

        mEnviar = (Button) v.findViewById(R.id.enviar);

        mEnviar.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                // The user is trimmed before the emptiness check. The password is checked
                // untrimmed for emptiness, then trimmed for length, so "  abc  " (3 characters
                // after trimming) is rejected.
                if (txtUsuario.getText().toString().trim().equals("")){
                    MensajeAlerta("Aviso","El usuario no puede ir vacio",2);
                }else if (txtPassword.getText().toString().equals("")){
                    MensajeAlerta("Aviso","El password no puede ir vacio",2);
                }else if (txtPassword.getText().toString().trim().length()<6){
                    MensajeAlerta("Aviso","El password debe tener mínimo 6 caracteres",2);
                }else if (clienteID < 1){
                    MensajeAlerta("Aviso","Debes buscar un cliente",2);
                }else if (mColonia.equals("0")){
                    MensajeAlerta("Aviso","Debes seleccionar una colonia un cliente",2);
                }else {
                    // ingreso a post de datos
                    Log.i("posClienteTask","Usuario: " + txtUsuario.getText().toString().trim());
                    comunWS wscall = new comunWS(getActivity().getApplication());
                    // With no session user stored in the application, the fragment opens
                    // LoginActivity instead of posting.
                    if (wscall.application.getUsuario().equals("")){
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }else {
                        // Typed user and password are trimmed before sending, as in the checks above.
                        mPostClienteTask = new posClienteTask(txtUsuario.getText().toString().trim(),
                                                            txtPassword.getText().toString().trim(),
                                                            clienteID);
                        mPostClienteTask.execute();
                    }
                }
            }
        });

        txtCodigoPostal = (EditText) v.findViewById(R.id.txtCP);
        // Each watched field is tagged so the shared watcher can tell them apart. State and
        // municipality get no watcher because asyncGetCP fills them.
        asignarWatcher(txtCodigoPostal,"txtCodigoPostal");
        txtEstado = (EditText) v.findViewById(R.id.txtEstado);
        txtMunicipio = (EditText) v.findViewById(R.id.txtMunicipio);
        spColonias = (Spinner) v.findViewById(R.id.spColonias);
        txtCalle = (EditText) v.findViewById(R.id.txtCalle);
        asignarWatcher(txtCalle,"txtCalle");
        txtNoExterior = (EditText) v.findViewById(R.id.txtNoExterior);
        asignarWatcher(txtNoExterior,"txtNoExterior");
        txtNoInterior = (EditText) v.findViewById(R.id.txtNoInterior);
        asignarWatcher(txtNoInterior,"txtNoInterior");
        txtReferencia = (EditText) v.findViewById(R.id.txtReferencia);
        asignarWatcher(txtReferencia,"txtReferencia");
        return v;
    }

    /**
     * The tag must match one of the names tested in CustomTextWatcher.onTextChanged; otherwise the
     * field's changes are ignored.
     */
    private void asignarWatcher(EditText editText, String nombre){
        editText.setTag(nombre);
        editText.addTextChangedListener(new CustomTextWatcher(editText));
    }

    private class CustomTextWatcher implements TextWatcher {
        private EditText mEditText;
        public CustomTextWatcher(EditText e){
            mEditText = e;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        /**
         * The postal code acts only when the text is exactly 5 characters: typing "01234" triggers
         * one lookup on the fifth key, and deleting back to 4 does nothing. Every other tagged
         * field stores each change in vGlobal, where posClienteTask reads it.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count){

            if (mEditText.getTag().equals("txtCodigoPostal")){
                if (s.toString().length() == 5){
                    ((vGlobal) getActivity().getApplication()).setTxtCodigoPostal(s.toString());
                    new asyncGetCP().execute();
                }
            }else if (mEditText.getTag().equals("txtCalle")){
                ((vGlobal) getActivity().getApplication()).setTxtCalle(s.toString());
            }else if (mEditText.getTag().equals("txtNoExterior")){
                ((vGlobal) getActivity().getApplication()).setTxtNoExterior(s.toString());
            }else if (mEditText.getTag().equals("txtNoInterior")){
                ((vGlobal) getActivity().getApplication()).setTxtNoInterior(s.toString());
            }else if (mEditText.getTag().equals("txtReferencia")){
                ((vGlobal) getActivity().getApplication()).setTxtReferencia(s.toString());
            }
        }
        public void afterTextChanged(Editable s){}
    }

    class asyncGetCP extends AsyncTask<String,String,String> {
        @Override
        protected void onPreExecute(){
            // Not cancelable; onPostExecute dismisses it on every path.
            dialogo = ProgressDialog.show(getContext(), "Por favor espere...", "Obteniedo informacion", false, false);
        }
        protected String doInBackground(String... params){
            try{
                comunWS wsCall = new comunWS(getActivity().getApplication());
                Object wsResponse = wsCall.llamarGetCPM( mUsuario, mPassword,((vGlobal) getActivity().getApplication()).getTxtCodigoPostal());
                return wsResponse.toString();
            }catch (Exception e){
                // Any exception, including a null response failing on toString, becomes the "err"
                // marker.
                return "err";
            }
        }

        @Override
        protected void onPostExecute(String result){
            dialogo.dismiss();
            if (result.equals("err")){
                MensajeAlerta("Aviso","Validar la conexión y volver a intentar.", 2);
            }else{
                try {
                    // Expected shape: an object with a "cp" array. Each element has estado,
                    // municipio and colonias, a string holding a JSON array of objects with id and
                    // colonia.
                    JSONObject jsonResult = new JSONObject(result);
                    JSONArray jsonArray = jsonResult.getJSONArray("cp");
                    JSONObject jsonEstructuraCP;
                    JSONArray jsonValoresColonias;

                    listaColonias = new ArrayList<>();
                    listaColoniasID = new ArrayList<>();
                    for (int i=0; i<jsonArray.length(); i++){
                        jsonEstructuraCP = jsonArray.getJSONObject(i);
                        // Each element overwrites state and municipality, so the last element's
                        // values remain.
                        txtEstado.setText(jsonEstructuraCP.getString("estado"));
                        txtMunicipio.setText(jsonEstructuraCP.getString("municipio"));

                        jsonValoresColonias = new JSONArray(jsonEstructuraCP.getString("colonias"));
                        for (int e=0; e<jsonValoresColonias.length(); e++){
                            JSONObject jsonValores = jsonValoresColonias.getJSONObject(e);
                            String colID = jsonValores.getString("id");
                            String colNombre = jsonValores.getString("colonia");

                            // add at index e appends for the first element. For later elements it
                            // inserts before earlier entries, but both lists shift the same way,
                            // so names and ids stay aligned.
                            listaColonias.add(e,colNombre);
                            listaColoniasID.add(e,colID);
                        }

                    }

                    // crear la lista con las colonias para mostrarlas en el spiner
                    spColonias.setAdapter(
                            new ArrayAdapter<String>(getContext(), R.layout.spinner_colonias,listaColonias)
                    );

                    spColonias.setOnItemSelectedListener(
                            new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    ((vGlobal) getActivity().getApplication()).setIdColonia(listaColoniasID.get(i)+" ");
                                    mColonia = ""+listaColoniasID.get(i);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            }
                    );

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response shows the same message as a failed connection.
                    MensajeAlerta("Aviso","Validar la conexión y volver a intentar.", 2);
                }


            }
        }
    }

    /**
     * Carries the typed user, password and client id; the address and session credentials are read
     * from vGlobal on the background thread.
     */
    public class posClienteTask extends AsyncTask<Void, Void, String[]> {

        private final String mUsr;
        private final String mPsw;
        private final Long mPv;

        posClienteTask(String usuario, String password, Long pv) {
            mUsr = usuario;
            mPsw = password;
            mPv = pv;
        }

        @Override
        protected void onPreExecute(){
            dialogo = new ProgressDialog(getContext());
            dialogo.setMessage("Procesando...");
            dialogo.setIndeterminate(false);
            dialogo.setCancelable(false);
            dialogo.show();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            comunWS wscall = new comunWS(getActivity().getApplication());
            Log.i("PosClienteM Usuario:",wscall.application.getUsuario());
            // Sends the session credentials first, then the new user and password, the client id
            // as text, and the address from vGlobal. Element 0 of the returned array is the status
            // and element 1 the message.
            String[] respuesta = wscall.PosClienteM(wscall.application.getUsuario(), wscall.application.getPassword(), mUsr, mPsw, mPv.toString(), wscall.application.getTxtCodigoPostal(),
                    wscall.application.getIdColonia(),
                    wscall.application.getTxtCalle(),
                    wscall.application.getTxtNoExterior(),
                    wscall.application.getTxtNoInterior(),
                    wscall.application.getTxtReferencia());
            return respuesta;
        }

        @Override
        protected void onPostExecute(final String[] success) {
            // The reference is cleared so a later send starts a new task.
            mPostClienteTask = null;
            dialogo.dismiss();

            // Only "true" in element 0 counts as success; element 1 is shown in either case.
            if (success[0].equals("true")) {
                MensajeAlerta("Aviso", success[1], 1);
                txtUsuario.setText("");
                txtPassword.setText("");
                textView.setText("");
                // Resets the client and the colonia, so a new search and postal code are required.
                clienteID = 0L;
                mColonia = "0";
                // Removing the adapter clears the colonias. Setting the postal code to "" does not
                // trigger a lookup because its length is 0, while clearing the other address
                // fields writes empty strings to vGlobal through their watchers.
                spColonias.setAdapter(null);
                txtCodigoPostal.setText("");
                txtEstado.setText("");
                txtMunicipio.setText("");
                txtCalle.setText("");
                txtNoExterior.setText("");
                txtNoInterior.setText("");
                txtReferencia.setText("");

            } else {
                // Makes sure the form is visible before showing the error.
                showProgress(false);
                MensajeAlerta("Aviso", success[1], 2);
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        // The interaction is forwarded only when a listener is set; onDetach resets it to null.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Muestra el progreso UI y esconde el contenedor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // En dispositivos con Honeycomb MR2 o superior se usa la API nativa
        // android.animation para animar el cambio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set right away and again when the fade ends, so the final state holds
            // even if the animation is cut short.
            mContenedor.setVisibility(show ? View.GONE : View.VISIBLE);
            mContenedor.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mContenedor.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Para dispositivs previos mostrar y esconder la barra de progreso segun lo solicitado.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mContenedor.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Same icon choice as in CambioPassword, but Aceptar only dismisses the dialog and leaves the
     * fragment open.
     */
    private void MensajeAlerta(String titulo, String mensaje, int tipo) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());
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
            }
        }).create();

        dialogo1.show();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
