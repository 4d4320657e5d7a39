/*
 * Holds one transaction: carrier, phone, timestamp, amount, status, authorization, user and ICC.
 * It is built from an XML element, from a Parcel, or through setters. The timestamp is kept as
 * epoch milliseconds in a Long and turned into a Date on each getFecha call. writeToParcel and the
 * private Parcel constructor move all eight fields in the same order, and vacia flags records that
 * lack required fields.
 */
package mx.com.ta3.appactivacionesmastercel.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Transaccion implements Parcelable {

    String carrier;
    String celular;
    /**
     * Epoch milliseconds. It stays null until set, and getFecha and writeToParcel both unbox it,
     * so it must be set before either is used.
     */
    Long fecha;
    double monto;
    String estado;
    String folio;
    String usuario;
    String icc;

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public double getMonto() {
        return monto;
    }

    public void setMonto(double monto) {
        this.monto = monto;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getIcc() {
        return this.icc;
    }

    public void setIcc(String icc) {
        this.icc = icc;
    }

    public Date getFecha() {
        // Returns a new Date on each call, so a caller that changes it does not alter the stored
        // time.
        return new Date(fecha);
    }

    public void setFecha(Long fecha) {
        this.fecha = fecha;
    }

    /**
     * True if any of fecha, celular, estado, usuario or icc is null. carrier and folio are not
     * checked, and monto is a primitive that can't be null.
     */
    public Boolean vacia() {
        return (fecha == null || celular == null || estado == null || usuario == null || icc == null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must mirror the reads in the private constructor; any mismatch would
        // shift every later value.
        dest.writeLong(this.fecha);
        dest.writeString(this.carrier);
        dest.writeString(this.celular);
        dest.writeDouble(this.monto);
        dest.writeString(this.estado);
        dest.writeString(this.folio);
        dest.writeString(this.usuario);
        dest.writeString(this.icc);
    }

    private Transaccion(Parcel in) {
        this.fecha = in.readLong();
        this.carrier = in.readString();
        this.celular = in.readString();
        this.monto = in.readDouble();
        this.estado = in.readString();
        this.folio = in.readString();
        this.usuario = in.readString();
        this.icc = in.readString();
    }

    public Transaccion() {
    }

    /**
     * Scans element children and takes each one's first child value, mapping tag names to fields,
     * e.g. cel to celular and aut to folio. Unknown tags are ignored, a repeated tag keeps its
     * last value, and each recognized element needs a text child.
     */
    public Transaccion(Node nodeTxn, SimpleDateFormat simpleDateFormat) throws Exception {
        NodeList nodeList = nodeTxn.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i), text;
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                text = node.getFirstChild();
                switch (node.getNodeName()) {
                    case "date":
                        // The caller's format decides which text is accepted. Text it can't parse
                        // throws ParseException out of the constructor; otherwise the Date is
                        // stored as milliseconds.
                        this.fecha = simpleDateFormat.parse(text.getNodeValue()).getTime();
                        break;
                    case "cia":
                        this.carrier = text.getNodeValue();
                        break;
                    case "cel":
                        this.celular = text.getNodeValue();
                        break;
                    case "amount":
                        // Double.parseDouble throws NumberFormatException on malformed text, which
                        // also ends construction.
                        this.monto = Double.parseDouble(text.getNodeValue());
                        break;
                    case "res":
                        this.estado = text.getNodeValue();
                        break;
                    case "aut":
                        this.folio = text.getNodeValue();
                        break;
                    case "usr":
                        this.usuario = text.getNodeValue();
                        break;
                    case "icc":
                        this.icc = text.getNodeValue();
                        break;
                }
            }
        }
    }

    /**
     * Parcelable requires this creator to rebuild instances; newArray only allocates an empty
     * array of the given size.
     */
    public static final Parcelable.Creator<Transaccion> CREATOR
            = new Parcelable.Creator<Transaccion>() {
        public Transaccion createFromParcel(Parcel in) {
            return new Transaccion(in);
        }

        public Transaccion[] newArray(int size) {
            return new Transaccion[size];
        }
    };
}
