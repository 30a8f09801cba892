package tpc.mobile.inspectores.buscapark.services.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * Estado de la respuesta del servicio: 0 es éxito, cualquier otro valor trae el texto de errores.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class Result {

    /**
     * A response without "status" leaves this at 0, which reads as success.
     */
    @SerializedName("status")
    @JsonProperty("status")
    private int status;

    /**
     * null when the response carries no "errors" key.
     */
    @SerializedName("errors")
    @JsonProperty("errors")
    private String errors;

    public int getStatus() {
        return status;
    }

    public String getErrors() {
        return errors;
    }
}
