/*
 * Login screen: reads a username and password, checks that neither is empty, and sends them with
 * the device ID to the server through a ServiceTask running a LoginAction. The keyboard Send
 * action on the password field and the enter button both go through validate() and then
 * invokeLogin(). The task's callback saves the credentials in Preferences and shows the server's
 * welcome message. On a successful login it also broadcasts UPDATE_CACHE_NOW and replaces this
 * screen with the home screen. Pressing back broadcasts EXIT for ParkingService.
 */
package tpc.mobile.inspectores.buscapark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import tpc.mobile.inspectores.buscapark.services.api.LoginAction;
import tpc.mobile.inspectores.buscapark.services.api.LoginResult;
import tpc.mobile.inspectores.buscapark.services.core.Action;
import tpc.mobile.inspectores.buscapark.services.core.AsyncCallback;
import tpc.mobile.inspectores.buscapark.services.core.Param;
import tpc.mobile.inspectores.buscapark.services.core.ServiceResult;
import tpc.mobile.inspectores.buscapark.services.core.ServiceTask;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;
import tpc.mobile.inspectores.buscapark.utils.InputUtils;
import tpc.mobile.inspectores.buscapark.utils.Preferences;
import tpc.mobile.inspectores.buscapark.utils.TypefaceUtils;

public class LoginActivity extends Activity implements View.OnClickListener {

	private static final String tag = "LoginActivity";

	/**
	 * Orientation is locked from the display's current shape before super.onCreate, so a screen
	 * wider than tall, e.g. 800x480, stays landscape.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// Setea la orientacion de la maquina segun el tamano de la pantalla
		if (width > height)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		EditText vUser = (EditText) findViewById(R.id.login_username);
		EditText vPass = (EditText) findViewById(R.id.login_password);
		vPass.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME Send action starts a login; returning false for other actions or
				// after a failed validation leaves the key to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {

					if (validate()) {
						// Datos de entrada
						EditText vUser = (EditText) findViewById(R.id.login_username);
						EditText vPass = (EditText) findViewById(R.id.login_password);

						// Toma los datos de entrada
						String username = InputUtils.getText(vUser);
						String password = InputUtils.getText(vPass);

						invokeLogin(username, password);
						return true;
					}

				}
				return false;
			}
		});

		Typeface helveticaNeue = TypefaceUtils.helveticaNeue(this);
		vUser.setTypeface(helveticaNeue);
		vPass.setTypeface(helveticaNeue);
	}

	@Override
	public void onClick(View v) {
		// Only the enter button is handled, with the same validate-then-invokeLogin path as the
		// keyboard Send action.
		switch (v.getId()) {
		case R.id.login_enter_btn:
			if (validate()) {

				// Datos de entrada
				EditText vUser = (EditText) findViewById(R.id.login_username);
				EditText vPass = (EditText) findViewById(R.id.login_password);

				// Toma los datos de entrada
				String username = InputUtils.getText(vUser);
				String password = InputUtils.getText(vPass);

				invokeLogin(username, password);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The username is checked first, so with both fields empty only the empty-username toast is
	 * shown. Returns true only when both fields have text.
	 */
	private boolean validate() {
		// Datos de entrada
		EditText vUser = (EditText) findViewById(R.id.login_username);
		if (InputUtils.isEmpty(vUser)) {
			AppsUtils.showToast(this, R.string.login_incorrect_empty_username);
			return false;
		} else {
			// Datos de entrada
			EditText vPass = (EditText) findViewById(R.id.login_password);
			if (InputUtils.isEmpty(vPass)) {
				AppsUtils.showToast(this, R.string.login_incorrect_empty_password);
				return false;
			}
		}
		return true;
	}

	/**
	 * The task here gets a progress message resource, and failures only show a toast, which leaves
	 * the user on this screen to try again.
	 */
	private void invokeLogin(final String username, final String password) {
		// Crea el task de configuracion
		ServiceTask tLoginTask = new ServiceTask(this, R.string.login_logging, new Action[] { new LoginAction(this) });

		// Setea el callback interno de la llamada
		tLoginTask.setCallback(new AsyncCallback<ServiceResult>() {

			@Override
			public void onSuccess(ServiceResult result) {
				// Obtiene los objetos de configuracion
				LoginResult loginResult  = (LoginResult) result.getResult(0);
				
				// Chequea la validación del login
				boolean loginSuccesful = loginResult.getValues().getLoginSuccesful();
				String welcomeMsg = loginResult.getValues().getWelcomeMsg();
				
				// Setea datos del usuario
				Preferences.setUser(LoginActivity.this, username);
				Preferences.setPassword(LoginActivity.this, password);

				if (loginSuccesful) {
					
					AppsUtils.showToast(LoginActivity.this, welcomeMsg);

					// Pide siempre al iniciar la aplicacion que se actualice la cache
					Intent i = new Intent("UPDATE_CACHE_NOW");
					sendBroadcast(i);
					
					// Ir a home
					goToHome();
				} else {
					
					AppsUtils.showToast(LoginActivity.this, welcomeMsg);
				}
			}

			@Override
			public void onFailure(int status, String errors) {
				AppsUtils.showToast(LoginActivity.this, R.string.login_error_autentication);

			}

			@Override
			public void onFailure(String title, String msg, Throwable caught) {
				AppsUtils.showToast(LoginActivity.this, msg);
			}
		});

		// Obtiene el ID del dispositivo
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();

		// Invoca el task
		Param pUserName = new Param("user", username);
		Param pUserPass = new Param("pass", password);
		// The device ID is sent as id_dispositivo, and the task receives the parameters in the
		// order device ID, user, password.
		Param pDeviceId = new Param("id_dispositivo", szImei);
		tLoginTask.execute(pDeviceId, pUserName, pUserPass);
	}

	/**
	 * finish() removes the login screen from the back stack, so back from the home screen does not
	 * return here.
	 */
	private void goToHome() {
		Intent i = new Intent(this, InspectoresHomeActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity, and the EXIT broadcast then sends
		// ParkingService the same shutdown signal the splash screen sends.
		super.onBackPressed();

        Log.i(tag, "send shutdown signal to ParkingService");
		Intent i = new Intent("EXIT");
		sendBroadcast(i);
	}
}
