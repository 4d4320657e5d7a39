/*
 * Holds one summary row, made up of a client, its transaction count and its total amount. It is
 * built from an XML element, from a Parcel, or through setters. writeToParcel and the private
 * Parcel constructor carry the three fields in the same order. vacia reports whether no client was
 * set.
 */
package mx.com.ta3.appactivacionesmastercel.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResumenTransacciones implements Parcelable {

    String cliente;
    int ntransacciones;
    double monto;

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public int getNtransacciones() {
        return ntransacciones;
    }

    public void setNtransacciones(int ntransacciones) {
        this.ntransacciones = ntransacciones;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    /**
     * True when no client was read, e.g. when the XML element had no cliente child.
     */
    public Boolean vacia() {
        return (cliente == null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the private constructor: string, then int, then
        // double.
        dest.writeString(cliente);
        dest.writeInt(ntransacciones);
        dest.writeDouble(monto);
    }

    private ResumenTransacciones(Parcel in) {
        this.cliente = in.readString();
        this.ntransacciones = in.readInt();
        this.monto = in.readDouble();
    }

    public ResumenTransacciones() {
    }

    /**
     * Only element children count, and each recognized one must have a first child whose value is
     * its text. Missing elements leave the defaults null, 0 and 0.0. A malformed number throws
     * NumberFormatException out of the constructor.
     */
    public ResumenTransacciones(Node nodeTxn, SimpleDateFormat simpleDateFormat) throws Exception {
        NodeList nodeList = nodeTxn.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i), text;
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                text = node.getFirstChild();
                // Unknown tag names are skipped; if a name repeats, its last occurrence wins.
                switch (node.getNodeName()) {
                    case "cliente":
                        this.cliente = text.getNodeValue();
                        break;
                    case "transaccion":
                        this.ntransacciones = Integer.parseInt(text.getNodeValue());
                        break;
                    case "monto":
                        this.monto = Double.parseDouble(text.getNodeValue());
                        break;
                }
            }
        }
    }

    /**
     * Parcelable requires this creator; createFromParcel delegates to the private reader.
     */
    public static final Parcelable.Creator<ResumenTransacciones> CREATOR
            = new Parcelable.Creator<ResumenTransacciones>() {
        public ResumenTransacciones createFromParcel(Parcel in) {
            return new ResumenTransacciones(in);
        }

        public ResumenTransacciones[] newArray(int size) {
            return new ResumenTransacciones[size];
        }
    };
}
