/*
 * Binds a list of ResumenTransacciones to list rows, filling in each row's client name, formatted
 * amount and transaction count. getView reads straight from the list given to the constructor and
 * reuses a recycled row when the list view offers one. getCount reports that same list's size, so
 * the rows always mirror that list.
 */
package mx.com.ta3.appactivacionesmastercel.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mx.com.ta3.appactivacionesmastercel.R;

public class AdapterResumen extends ArrayAdapter<ResumenTransacciones> {

    ArrayList<ResumenTransacciones> dataSet;
    Context ctx;

    public AdapterResumen(ArrayList<ResumenTransacciones> data, Context context) {
        super(context, R.layout.fila_reporte_tr,data);
        this.dataSet = data;
        this.ctx = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Indexes the constructor's list directly, so position must be below dataSet.size(), which
        // is what getCount reports.
        ResumenTransacciones resumenTransacciones = dataSet.get(position);
        View holder;

        // A new row is inflated only when no recycled view is offered; otherwise the old row's
        // text views are overwritten below.
        if (convertView == null ) {
            holder= LayoutInflater.from(getContext()).inflate(R.layout.fila_reporte_resumen, parent, false);
        }else{
            holder = convertView;
        }

        if(holder !=null && resumenTransacciones != null) {
            TextView tvCliente;
            TextView tvNtxn;
            TextView tvImporte;

            tvCliente = holder.findViewById(R.id.rep_total_cliente);
            tvNtxn = holder.findViewById(R.id.rep_total_ntxn);
            tvImporte = holder.findViewById(R.id.rep_total_monto);

            if(tvCliente != null)
                tvCliente.setText(resumenTransacciones.getCliente());

            if (tvImporte != null) {
                // Uses grouping and two decimals in the default locale, e.g. 1234.5 shows as
                // $1,234.50 in an English locale.
                tvImporte.setText(String.format("$%1$,.2f", resumenTransacciones.getMonto()));
            }

            if ( tvNtxn!= null) {
                // Appending an empty string turns the int into text; passing the int alone to
                // setText would be taken as a string resource id.
                tvNtxn.setText(resumenTransacciones.getNtransacciones() + "");
            }
        }
            return holder;
        }

    @Override
    public int getCount() {
        return dataSet.size();
    }
}
