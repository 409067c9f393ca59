package norverio.asoftventas.json;

import com.google.gson.annotations.SerializedName;

/**
 * JSON de Respuesta base general de los servicios.
 */
public class JsonGeneral{

    /**
     *  Código de respuesta del servicio; 200 es éxito.
     */
    @SerializedName("response")
    public int response = 0;

    /**
     * Mensaje de respuesta de servicio.
     */
    @SerializedName("message")
    public String message = "";

}
