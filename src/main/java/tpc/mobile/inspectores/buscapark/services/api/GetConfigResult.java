/*
 * Holds the reply to the config action: the inherited status and errors plus the Config read from
 * the "config" key, annotated for both Gson and Jackson so either library can fill the same field.
 */
package tpc.mobile.inspectores.buscapark.services.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tpc.mobile.inspectores.buscapark.model.Config;
import tpc.mobile.inspectores.buscapark.services.core.Result;

/**
 * Respuesta de la acción config: la configuración viene bajo la clave "config".
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class GetConfigResult extends Result implements Serializable {

	private static final long serialVersionUID = 4321180513937745781L;

	@SerializedName("config")
	@JsonProperty("config")
	private Config config;

	public Config getConfig() {
		return config;
	}
}
