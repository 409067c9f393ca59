package norverio.asoftventas.json;

import com.google.gson.annotations.SerializedName;

/**
 * JSON de Respuesta base general de los servicios.
 */
public class JsonGeneral{

    /**
     *  Respuesta de error de servicio
     */
    @SerializedName("response")
    public int error = 0;

    /**
     * Mensaje de respuesta de servicio.
     */
    @SerializedName("message")
    public String message = "";

}
