/*
 * Serializable record of a plate check that Gson fills from the keys id, estado, matricula and
 * creado, and that implements DBObject with a Long id.
 */
package tpc.mobile.inspectores.buscapark.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import tpc.mobile.inspectores.buscapark.db.DBObject;

public class HistoryItem implements Serializable, DBObject<Long>{

    private static final long serialVersionUID = 2051223138870941708L;

    /**
     * state is a plain String and setState accepts any value, so nothing in this class limits it
     * to these three constants.
     */
    public static final String STATE_OK = "STATE_OK";

    public static final String STATE_STANDBY = "STATE_STANDBY";

    public static final String STATE_NOTICKETS = "STATE_NOTICKETS";

    @SerializedName("id")
    private Long id;

    @SerializedName("estado")
    private String state;

    @SerializedName("matricula")
    private String plate;

    /**
     * Only Gson annotations are present, so Jackson would map this through the getter as
     * "created", not "creado".
     */
    @SerializedName("creado")
    private Date created;
    
    public Long getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getPlate() {
        return plate;
    }

    public Date getCreated() {
        return created;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public String toString() {
        return "HistoryItem [id=" + id + ", state=" + state + ", plate="
                + plate + ", created=" + created + "]";
    }
	
}
