/*
 * Serializable ticket record with public fields, which Gson and Jackson both fill from the same
 * Spanish JSON keys. TicketDAO also inserts it into the local database as a DBObject with a Long
 * id.
 */
package tpc.mobile.inspectores.buscapark.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import tpc.mobile.inspectores.buscapark.db.DBObject;

/**
 * ignoreUnknown makes Jackson skip extra keys in a ticket object instead of failing the whole
 * response.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class Ticket implements Serializable, DBObject<Long> {

    private static final long serialVersionUID = 5549236778321346410L;

    @SerializedName("id")
	@JsonProperty("id")
    public Long id;

	@SerializedName("estado")
    @JsonProperty("estado")
    public String state;

	@SerializedName("matricula")
    @JsonProperty("matricula")
    public String plate;

    @SerializedName("celular")
    @JsonProperty("celular")
	public String phoneCell;

	@SerializedName("creado")
    @JsonProperty("creado")
	public Date created;

    /**
     * A missing key leaves these Date fields null, and toString then prints "null" without
     * failing.
     */
    @SerializedName("inicio")
    @JsonProperty("inicio")
	public Date init;

    @SerializedName("fin")
    @JsonProperty("fin")
	public Date end;

    @Override
    public String toString() {
        return "Ticket [id=" + id + ", state=" + state + ", plate=" + plate
                + ", phoneCell=" + phoneCell + ", created=" + created
                + ", init=" + init + ", end=" + end + "]";
    }
}
