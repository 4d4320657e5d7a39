package mx.com.ta3.appactivacionesmastercel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Callbacks through which comunWS hands back the answers of the REST service.
 */
public interface ResponseCallbacks {

    interface LoginCallback {
        void inicioSesion(boolean status);
    }

    interface RespuestaMastercel {
        /**
         * When operacion is true, mensaje carries the result, such as the amount "100" for a known
         * ICC. When it is false, mensaje is the text shown to the user.
         */
        void recibeRespuesta(boolean operacion, String mensaje);
    }

    /**
     * Both arguments are null when the service could not be reached.
     */
    interface ClientesCallback {
        void getClientes(Map<Integer, Long> ids, ArrayList<String> nombreCliente);
    }
}
