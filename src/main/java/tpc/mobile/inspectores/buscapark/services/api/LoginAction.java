package tpc.mobile.inspectores.buscapark.services.api;

import android.content.Context;

import tpc.mobile.inspectores.buscapark.services.core.JsonAction;

/**
 * Envía el nombre de usuario y la contraseña hacia el servidor
 * para que se haga el proceso de login
 *
 */
public class LoginAction extends JsonAction<LoginResult> {

    /**
     * Action constructor
     */
    public LoginAction(Context context) {
        super(context, LoginResult.class);
    }

    @Override
    protected String getAction() {
        return "login";
    }

    @Override
    protected String[] getParamsNames() {
        // Parameters are picked by name: device id, user, password.
        return new String[] { "id_dispositivo", "user", "pass" };
    }
}
