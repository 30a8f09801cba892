/*
 * Looks up the tickets for one plate, sending position, precision, cache_hit and user along with
 * the plate number. The result is not written to the local database. The server timestamp is
 * corrected by the request's duration and stored through TimePreferences before the result is
 * returned.
 */
package tpc.mobile.inspectores.buscapark.services.api;

import android.content.Context;

import java.util.Date;
import java.util.List;

import tpc.mobile.inspectores.buscapark.services.core.JsonAction;
import tpc.mobile.inspectores.buscapark.services.core.Param;
import tpc.mobile.inspectores.buscapark.services.core.ServiceException;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;

/**
 * Obtiene los tickets para una matrícula específica
 *
 */
public class GetPlateTicketsAction extends JsonAction<GetTicketsResult> {

    /**
     * Action constructor
     */
    public GetPlateTicketsAction(Context context) {
        super(context, GetTicketsResult.class);
    }

    @Override
    protected String getAction() {
        return "matricula";
    }

    @Override
    protected String[] getParamsNames() {
        // Parameters are picked by name, in the order the caller passes them.
        return new String[] { "matricula", "latitud", "longitud", "precision", "cache_hit", "usuario" };
    }

    @Override
    protected String getMethod() {
        return "get";
    }


    @Override
    public GetTicketsResult execute(List<Param> params) throws ServiceException {
    	
    	// Phone time before and after super.execute gives the round-trip duration. For example,
    	// 9:59:59.700 to 10:00:00.100 gives 400 ms.
    	long timeInitMillis = TimePreferences.getPhoneTime().getTimeInMillis();
    	
        GetTicketsResult result = super.execute(params);
        long timeEndMillis = TimePreferences.getPhoneTime().getTimeInMillis();
        
        long executionTime = timeEndMillis - timeInitMillis;
        
        result.addExecutionTimeToServerTime(executionTime);
        
        Date serverTime = result.getServerTime();
        	
        // Stored only after the duration is added, so the saved value approximates server time
        // when the response arrived.
        TimePreferences.setServerTime(context, serverTime.getTime());
        
        return result;
    }
}
