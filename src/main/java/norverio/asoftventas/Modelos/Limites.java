/*
 * Holds three boolean limits and serializes them to a JSON object whose keys are the FIELD_
 * constants; nothing here reads them back from JSON.
 */
package norverio.asoftventas.Modelos;

import org.json.JSONException;
import org.json.JSONObject;

public class Limites {
    public static String FIELD_TOLERANCIA = "tolerancia";
    public static String FIELD_CREDITO = "credito";
    public static String FIELD_FACTURAS = "facturas";

    boolean tolerancia, credito, facturas;


    public boolean isTolerancia() {
        return tolerancia;
    }

    public void setTolerancia(boolean tolerancia) {
        this.tolerancia = tolerancia;
    }

    public boolean isCredito() {
        return credito;
    }

    public void setCredito(boolean credito) {
        this.credito = credito;
    }

    public boolean isFacturas() {
        return facturas;
    }

    public void setFacturas(boolean facturas) {
        this.facturas = facturas;
    }

    /**
     * Each flag is written under its FIELD_ key, so a new flag needs both a constant and a put
     * here to appear in the output.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put(FIELD_TOLERANCIA, this.isTolerancia());
            json.put(FIELD_CREDITO, this.isCredito());
            json.put(FIELD_FACTURAS, this.isFacturas());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
