/*
 * Fetches the tickets the server reports as updates and adds them to the local table without
 * deleting the existing rows. Like the other ticket actions, it adds the request duration to
 * server_time and stores it through TimePreferences. It then inserts every ticket inside one
 * SQLite transaction. A SQLException rolls the batch back, saves 1 through
 * Preferences.saveGetTicketDate, and surfaces as ServiceException with code -1.
 */
package tpc.mobile.inspectores.buscapark.services.api;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;
import java.util.List;

import tpc.mobile.inspectores.buscapark.db.ParkingDB;
import tpc.mobile.inspectores.buscapark.db.TicketDAO;
import tpc.mobile.inspectores.buscapark.model.Ticket;
import tpc.mobile.inspectores.buscapark.services.core.JsonAction;
import tpc.mobile.inspectores.buscapark.services.core.Param;
import tpc.mobile.inspectores.buscapark.services.core.ServiceException;
import tpc.mobile.inspectores.buscapark.utils.Preferences;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;

public class GetUpdateTicketsAction extends JsonAction<GetTicketsResult> {

	private static final String TAG = "GetUpdateTicketsAction";

    private final ParkingDB db;

    /**
     * Action constructor
     */
    public GetUpdateTicketsAction(Context context) {
        super(context, GetTicketsResult.class);
        this.db = new ParkingDB(context);
    }

    @Override
    protected String getAction() {
        return "actualizar";
    }

    @Override
    protected String[] getParamsNames() {
        return new String[] { "id_dispositivo" };
    }

    @Override
    protected String getMethod() {
        return "get";
    }


    @Override
    public GetTicketsResult execute(List<Param> params) throws ServiceException {

    	// Uses the same timing correction as GetAllTicketsAction: the request's duration in phone
    	// time is added to server_time before it is stored.
    	long timeInitMillis = TimePreferences.getPhoneTime().getTimeInMillis();
    	
        GetTicketsResult result = super.execute(params);
        
        long timeEndMillis = TimePreferences.getPhoneTime().getTimeInMillis();
        long executionTime = timeEndMillis - timeInitMillis;
        
        result.addExecutionTimeToServerTime(executionTime);
        
        Date serverTime = result.getServerTime();
        	
        TimePreferences.setServerTime(context, serverTime.getTime());
        
        List<Ticket> tickets = result.getTickets();
        
    	TicketDAO ticketDao = new TicketDAO(this.db);
    	// Unlike GetAllTicketsAction, nothing is deleted first, so new rows are added to whatever
    	// the table already holds.
    	SQLiteDatabase db = ticketDao.write();
        // One transaction for the whole batch: any SQLException rolls back every insert of this
        // batch, marks the cache for a full download and fails the update.
        db.beginTransaction();
        try {
	    	for(Ticket ticket: tickets){
	    		// Inserts are not caught one by one, so the first SQLException ends the loop and
	    		// goes to the catch below.
	    		ticketDao.insert(ticket);
	    	}
	    	db.setTransactionSuccessful();
        } catch (SQLException e){
            Log.w(TAG, e.getMessage(), e);
            Preferences.saveGetTicketDate(context, 1);
            throw new ServiceException(-1, e.getMessage());
        } finally {
            // Runs on both success and failure, and close comes after endTransaction so the commit
            // or rollback finishes first.
            db.endTransaction();
            db.close();
        }
        return result;
    }
}
