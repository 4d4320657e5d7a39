/*
 * Binds Transaccion items to list rows showing the date and ICC, and opens a detail dialog when a
 * row is tapped. getView builds one click listener per call, bound to that row's transaction. It
 * attaches the listener to the date text, the ICC text, an inner layout and the row itself, so a
 * tap on any of them shows the same dialog. Items come straight from the constructor's list
 * through the overridden getItem and getCount.
 */
package mx.com.ta3.appactivacionesmastercel.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import mx.com.ta3.appactivacionesmastercel.R;

public class AdapterTransaccion extends ArrayAdapter<Transaccion> {

    ArrayList<Transaccion> dataSet;
    Context ctx;

    public AdapterTransaccion(ArrayList<Transaccion> data, Context context) {
        super(context, R.layout.fila_reporte_tr,data);
        this.dataSet = data;
        this.ctx = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Goes through the overridden getItem, which indexes dataSet directly, so position must be
        // below getCount.
        final Transaccion txn = getItem(position);
        View holder ;

        if (convertView == null ) {
            holder= LayoutInflater.from(getContext()).inflate(R.layout.fila_reporte_tr, parent, false);
        }else{
            holder = convertView;
        }


        // Built anew on every call so that a recycled row's listeners are replaced and refer to
        // the transaction now shown, not the one the row held before.
        View.OnClickListener onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The dialog spells the month with the MMM pattern in the default locale, unlike
                // the numeric month used in the row text.
                builder.setMessage( "Fecha: " + new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss").format(txn.getFecha()) + "\n" +
                        "ICC: " + txn.getIcc() + "\n" +
                        "Celular: " + txn.getCelular() + "\n" +
                        "Autorización: " + txn.getFolio() + "\n" +
                        "Monto: " + String.format("$%1$,.2f", txn.getMonto()) + "\n" +
                        "Estado: " + txn.getEstado()
                )
                        .setTitle("Detalle de transacción");
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };

        if(holder !=null && txn != null) {
            TextView tvFecha;
            TextView tvIcc;
            LinearLayout layout;

            tvFecha = holder.findViewById(R.id.rep_fecha);
            tvIcc = holder.findViewById(R.id.rep_icc);
            layout = holder.findViewById(R.id.rep_layout);
            if(tvFecha != null) {
                tvFecha.setClickable(true);
                tvFecha.setOnClickListener(onItemClickListener);
                // Shows a numeric day, month and year with 24-hour time.
                tvFecha.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(txn.getFecha()));
            }
            if (tvIcc != null) {
                tvIcc.setFocusable(true);
                tvIcc.setClickable(true);
                tvIcc.setOnClickListener(onItemClickListener);
                tvIcc.setText("ICC: " + txn.getIcc());
            }
            holder.setFocusable(true);
            holder.setClickable(true);
            // layout is used without a null check, so every inflated row must contain a view with
            // id rep_layout.
            layout.setOnClickListener(onItemClickListener);
            holder.setOnClickListener(onItemClickListener);
        }
        return holder;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Nullable
    @Override
    public Transaccion getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position is reported as enabled, so the list treats all rows as selectable.
        return true;
    }
}
