package norverio.asoftventas.Modelos;

import norverio.asoftventas.interfaces.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Lista de modelos que se guarda en la configuración como un arreglo JSON.
 */
public class CustomArrayList<T extends BaseModel> extends ArrayList<T> {

    public JSONArray toJSON() {
        JSONArray json = new JSONArray();

        for (T item : this) {
            json.put(item.toJSON());
        }

        return json;
    }
}
