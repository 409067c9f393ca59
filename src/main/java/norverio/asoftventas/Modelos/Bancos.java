/*
 * Holds a bank's name and turns it into a JSON object with the single key "nombre". A
 * JSONException from put is printed, and the object is still returned.
 */
package norverio.asoftventas.Modelos;

import norverio.asoftventas.interfaces.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banco disponible para registrar los cobros.
 */
public class Bancos implements BaseModel {
    public static String FIELD_NOMBRE = "nombre";

    String nombre;

    public Bancos() {
    }

    public Bancos(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            // A null nombre makes put leave the key out, so the object comes back empty.
            json.put(FIELD_NOMBRE, this.getNombre());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
