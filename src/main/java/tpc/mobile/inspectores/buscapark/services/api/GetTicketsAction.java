/*
 * Requests the day's tickets with only the device id and returns them as is, with no timing
 * correction or local storage, unlike GetAllTicketsAction.
 */
package tpc.mobile.inspectores.buscapark.services.api;

import android.content.Context;

import tpc.mobile.inspectores.buscapark.services.core.JsonAction;

public class GetTicketsAction extends JsonAction<GetTicketsResult> {

    /**
     * Action constructor
     */
    public GetTicketsAction(Context context) {
        super(context, GetTicketsResult.class);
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
}
