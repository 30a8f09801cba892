package tpc.mobile.inspectores.buscapark.services.api;

import android.content.Context;

import tpc.mobile.inspectores.buscapark.services.core.JsonAction;

/**
 * Calls the "cambiopass" action; parameter values must be passed in the order of getParamsNames.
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
        // Order matters: values are matched to these names by position.
        return new String[] { "id_dispositivo", "user", "pass_actual", "pass_nuevo" };
    }
}
