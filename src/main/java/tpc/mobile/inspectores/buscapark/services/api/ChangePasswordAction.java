package tpc.mobile.inspectores.buscapark.services.api;

import android.content.Context;

import tpc.mobile.inspectores.buscapark.services.core.JsonAction;

/**
 * Calls the "cambiopass" action; only the parameters named in getParamsNames are sent.
 */
public class ChangePasswordAction extends JsonAction<ChangePasswordResult> {

    public ChangePasswordAction(Context context) {
        super(context, ChangePasswordResult.class);
    }

    @Override
    protected String getAction() {
        return "cambiopass";
    }

    @Override
    protected String[] getParamsNames() {
        // Parameters are picked by name, in the order the caller passes them.
        return new String[] { "id_dispositivo", "user", "pass_actual", "pass_nuevo" };
    }
}
