/*
 * Response of the ticket actions, holding the tickets list and the server's timestamp on top of
 * the common Result fields. The actions call addExecutionTimeToServerTime once, after the request,
 * then read getServerTime to store it.
 */
package tpc.mobile.inspectores.buscapark.services.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tpc.mobile.inspectores.buscapark.model.Ticket;
import tpc.mobile.inspectores.buscapark.services.core.Result;

@JsonIgnoreProperties( ignoreUnknown = true )
public class GetTicketsResult extends Result implements Serializable {

	private static final long serialVersionUID = -3911291889635600954L;


    /**
     * Starts as an empty list, so a response without a tickets key gives the insert loops nothing
     * to iterate.
     */
    @SerializedName("tickets")    
    private List<Ticket> tickets = new ArrayList<Ticket>();

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    @JsonProperty("server_time")
    @SerializedName("server_time")
    private Date server_time;

	public Date getServerTime() {
		return server_time;
	}

	public void setServerTime(Date serverTime) {
		this.server_time = serverTime;
	}

	@Override
	public String toString() {
		return "GetTicketsResult serverTime=" + server_time + ", getStatus()=" + getStatus() + ", getErrors()="
				+ getErrors() + "]";
	}
	
	/**
	 * Changes the parsed Date in place and does nothing when server_time is null. For example,
	 * 12:00:00.000 plus 800 ms becomes 12:00:00.800.
	 */
	public void addExecutionTimeToServerTime(Long millis){
		if(server_time != null){
			server_time.setTime(server_time.getTime() + millis);
		}
	}
}
