package norverio.asoftventas.interfaces;

import org.json.JSONObject;

/**
 * Interface  que autoriza cualquier modelo.
 */

public interface BaseModel {

    /**
     * Transformar información del modelo a JSON.
     *
     * @return retornar un objeto JSONObject.
     */
    JSONObject toJSON();

}//BaseModel
