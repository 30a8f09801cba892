package tpc.mobile.inspectores.buscapark.services.api;

import android.content.Context;

import tpc.mobile.inspectores.buscapark.services.core.JsonAction;

/**
 * Fetches the server-side Config; the parameters it may send are update_time and gps_enabled.
 */
public class GetConfigAction extends JsonAction<GetConfigResult>{

    public GetConfigAction(Context context) {
        super(context, GetConfigResult.class);
    }

    @Override
    protected String getAction() {
        return "config";
    }

    @Override
    protected String[] getParamsNames() {
        return new String[]{"update_time", "gps_enabled"};
    }

    @Override
    protected String getMethod() {
        // Sent as a GET; actions that do not override this use the JsonAction default.
        return "get";
    }
}
