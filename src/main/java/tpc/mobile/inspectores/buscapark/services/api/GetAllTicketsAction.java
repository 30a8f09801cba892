/*
 * Downloads the day's tickets with the device id and replaces the local ticket table with them.
 * execute first calls the parent request, timing it with phone time. It adds that duration to the
 * returned server_time and stores the result through TimePreferences. Then, inside one SQLite
 * transaction, it deletes every cached ticket and inserts the new ones. If the parent request
 * throws ServiceException, the local table is never touched.
 */
package tpc.mobile.inspectores.buscapark.services.api;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tpc.mobile.inspectores.buscapark.db.ParkingDB;
import tpc.mobile.inspectores.buscapark.db.TicketDAO;
import tpc.mobile.inspectores.buscapark.model.Ticket;
import tpc.mobile.inspectores.buscapark.services.core.JsonAction;
import tpc.mobile.inspectores.buscapark.services.core.Param;
import tpc.mobile.inspectores.buscapark.services.core.ServiceException;
import tpc.mobile.inspectores.buscapark.utils.Logger;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;

/**
 * Descarga la tabla de tickets desde el servidor y la guarda localmente
 * en una base de datos SQLite, sustituyendo el contenido anterior
 *
 */
public class GetAllTicketsAction extends JsonAction<GetTicketsResult> {

    private static final String TAG = "GetAllTicketsAction";

    /**
     * Helper created once per action, which each execute call wraps in a TicketDAO to open a
     * writable connection.
     */
    private final ParkingDB db;

    /**
     * Action constructor
     */
    public GetAllTicketsAction(Context context) {
        super(context, GetTicketsResult.class);
        this.db = new ParkingDB(context);
    }

    @Override
    protected String getAction() {
        return "tickets_dia";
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

    	// Phone time is sampled before and after the request so its duration can be added to the
    	// server timestamp.
    	long timeInitMillis = TimePreferences.getPhoneTime().getTimeInMillis();
    	
        GetTicketsResult result = super.execute(params);
        
        long timeEndMillis = TimePreferences.getPhoneTime().getTimeInMillis();
        long executionTime = timeEndMillis - timeInitMillis;
        
        // Example: a server_time of 10:00:00.000 and a 1500 ms request give 10:00:01.500, which is
        // the value stored.
        result.addExecutionTimeToServerTime(executionTime);
        
        Date serverTime = result.getServerTime();
        	
        TimePreferences.setServerTime(context, serverTime.getTime());

    	TicketDAO ticketDao = new TicketDAO(this.db);
    	// This local db shadows the ParkingDB field, and from here on db is the SQLiteDatabase
    	// connection.
    	SQLiteDatabase db = ticketDao.write();

        long init = System.currentTimeMillis();

        db.beginTransaction();
        try {
            // The local table is emptied only once the request succeeded, in the same transaction
            // that refills it.
            ticketDao.deleteAll();
            Logger.i("Se borra el cache");

            Logger.i("Comienza el guardado de tickets en bbdd");

            Log.i(TAG, "Init inserting tickets");
            List<Ticket> tickets = result.getTickets();
            for(Ticket ticket: tickets){
                // Each insert failure is logged and skipped, so one bad row does not stop the
                // others from being committed.
                try{
                    ticketDao.insert(ticket);
                }catch(Exception e){
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            db.setTransactionSuccessful();

            Logger.i("Finaliza el guardado de tickets en bbdd");

            Log.i(TAG, "End inserting tickets");
        } catch (SQLException e){
            Log.w(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
        db.close();

        long end = System.currentTimeMillis();
        // toSeconds truncates, so 1999 ms is logged as 1 second.
        Logger.i("DB demoro " +
                TimeUnit.MILLISECONDS.toSeconds(end - init) + " seconds");
        return result;
    }
}
