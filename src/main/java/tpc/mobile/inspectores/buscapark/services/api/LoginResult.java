/*
 * Holds the login response. On top of the common Result fields, the login_result object is parsed
 * into the inner LoginResultAux, which carries the success flag and the welcome message. Gson and
 * Jackson annotations name the same keys, and ignoreUnknown lets Jackson skip extra ones.
 */
package tpc.mobile.inspectores.buscapark.services.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tpc.mobile.inspectores.buscapark.services.core.Result;

/**
 * Modelo que representa el retorno del login en el servidor
 *
 *
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class LoginResult extends Result implements Serializable {

    private static final long serialVersionUID = -1444839009197636278L;

    @SerializedName("login_result")
    @JsonProperty("login_result")
    private LoginResultAux values;

    /**
     * Returns null when the response has no login_result object, and calling getLoginSuccesful on
     * it would then throw NullPointerException.
     */
    public LoginResultAux getValues() {
        return values;
    }

    public void setValues(LoginResultAux values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return "LoginResult [values=" + values + "]";
    }

    public class LoginResultAux{

        @SerializedName("login_successful")
        @JsonProperty("login_successful")
        private boolean loginSuccesful;

        @SerializedName("welcome_msg")
        @JsonProperty("welcome_msg")
        private String welcomeMsg;

        public boolean getLoginSuccesful() {
            return loginSuccesful;
        }

        public String getWelcomeMsg() {
            return welcomeMsg;
        }

        public void setLoginSuccesful(boolean loginSuccesful) {
            this.loginSuccesful = loginSuccesful;
        }

        public void setWelcomeMsg(String welcomeMsg) {
            this.welcomeMsg = welcomeMsg;
        }

        @Override
        public String toString() {
            return "LoginResultAux [loginSuccesful=" + loginSuccesful
                    + ", welcomeMsg=" + welcomeMsg + "]";
        }
    }
}
