package tpc.mobile.inspectores.buscapark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import tpc.mobile.inspectores.buscapark.services.api.LoginAction;
import tpc.mobile.inspectores.buscapark.services.api.LoginResult;
import tpc.mobile.inspectores.buscapark.services.core.Action;
import tpc.mobile.inspectores.buscapark.services.core.AsyncCallback;
import tpc.mobile.inspectores.buscapark.services.core.Param;
import tpc.mobile.inspectores.buscapark.services.core.ServiceResult;
import tpc.mobile.inspectores.buscapark.services.core.ServiceTask;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;
import tpc.mobile.inspectores.buscapark.utils.DownloadFileTask;
import tpc.mobile.inspectores.buscapark.utils.FileUtils;
import tpc.mobile.inspectores.buscapark.utils.Preferences;
import tpc.mobile.inspectores.buscapark.utils.TypefaceUtils;

/**
 * Splash screen. Login starts only after two things finish, in either order: the progress bar
 * fills, and ParkingService reports its configuration through the "INIT" broadcast.
 */
public class InspectoresActivity extends Activity {

	protected static final int DIALOG_EXIT = 0;
	protected static final int DIALOG_UPDATE_APP = 1;

	private static final String tag = "InspectoresActivity";

	private ServiceTask tLoginTask;
	private DownloadFileTask mDownloadTask;

	private int mProgressStatus = 0;
	private ProgressBar mProgress;
	private Handler mHandler = new Handler();
	private boolean mFinishProgress = false;
	private boolean mFinishConfig = false;

	private String mErrorTitle;
	private String mErrorMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation is locked from the current screen size before super.onCreate: wider than
		// tall gives landscape, anything else portrait.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// Setea la orientacion de la máquina según el tamaño de la pantalla
		if (width > height)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);

		// Setea la vista
		setContentView(R.layout.splash);

		// Carga el progressbar
		mProgress = (ProgressBar) findViewById(R.id.splash_progress);

		// WELCOME message
		TextView vWelcomeMsg = (TextView) findViewById(R.id.splash_welcome_msg);
		vWelcomeMsg.setTypeface(TypefaceUtils.helveticaNeue(InspectoresActivity.this));

		mFinishProgress = false;
		mFinishConfig = false;

		// A background thread steps the bar from 0 to 100 at 25 ms a step, so the splash lasts at
		// least about 2.5 s.
		new Thread(new Runnable() {
			public void run() {
				while (mProgressStatus < 100) {
					// Realiza el proceso
					mProgressStatus = doWork();

					// Actualiza el handler
					mHandler.post(new Runnable() {
						public void run() {
							mProgress.setProgress(mProgressStatus);
						}
					});
				}
				// Se ejecuta luego de finalizar la barra de progreso
				runOnUiThread(new Runnable() {
					// This runs on the UI thread, the same thread as receiverInit, so both flags
					// are set and checked on one thread.
					public void run() {
						mFinishProgress = true;
						start();
					}
				});
			}
		}).start();

		// Espera a que la configuracion de la aplicacion sea leida desde el Global Context.

		// Registra broadcast receiver initReceiver
		registerReceiver(receiverInit, new IntentFilter("INIT"));

		// Registra broadcast receiver receiverUpdateApp
		registerReceiver(receiverUpdateApp, new IntentFilter("UPDATE_APP_T2PARKING"));

		// Both receivers are registered before the service starts, so its "INIT" or update
		// broadcast cannot arrive unheard.
		Log.i(tag, "start ParkingService");
		startService(new Intent(this, ParkingService.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receivers are field initializers and never null. Each is unregistered once, matching
		// the registration in onCreate.
		if (receiverInit != null)
			unregisterReceiver(receiverInit);

		if (receiverUpdateApp != null)
			unregisterReceiver(receiverUpdateApp);

		if (tLoginTask != null)
			tLoginTask.cancel(true);

		if (mDownloadTask != null)
			mDownloadTask.cancel(true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Envia la señal de cierre a ParkingService
		Intent i = new Intent("EXIT");
		// The "EXIT" broadcast tells ParkingService to shut down.
		sendBroadcast(i);
	}

	/**
	 * Inicia el login cuando terminan la barra de progreso y la configuracion,
	 * salvo que el usuario ya haya salido
	 */
	private synchronized void start() {
		// Whichever of the progress bar or the configuration finishes second triggers login.
		// isFinishing keeps login from starting after the user has left with back.
		if (mFinishProgress && mFinishConfig && !isFinishing()) {
			login();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Funcion que realiza la actualizacion del progressbar
	 * 
	 * @return el nuevo valor del progreso
	 */
	private int doWork() {
		// Espera 25 ms por cada paso
		try {
			Thread.sleep(25);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Advances the shared counter and returns it. An interrupted sleep still counts as a step,
		// so the loop always ends at 100.
		return ++mProgressStatus;

	}

	private void login() {
		String username = Preferences.getUser(this);
		String password = Preferences.getPassword(this);
		// Auto-login needs both stored values. If either is missing, the user goes to the login
		// form.
		if (username != null && password != null) {
			invokeLogin(username, password);
		} else {
			goToLogin();
		}
	}

	private void invokeLogin(final String username, final String password) {
		// Cancela el anterior request si es que todavia corre
		if (tLoginTask != null)
			tLoginTask.cancel(true);

		// Crea el task de configuracion
		tLoginTask = new ServiceTask(InspectoresActivity.this, new Action[] { new LoginAction(InspectoresActivity.this) });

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
				Preferences.setUser(InspectoresActivity.this, username);
				Preferences.setPassword(InspectoresActivity.this, password);

				if (loginSuccesful) {
					
					AppsUtils.showToast(InspectoresActivity.this, welcomeMsg);

					// Pide siempre al iniciar la aplicacion que se actualice la cache
					Intent i = new Intent("UPDATE_CACHE_NOW");
					sendBroadcast(i);					
					
					// Ir a home
					goToHome();

				} else {
					
					AppsUtils.showToast(InspectoresActivity.this, welcomeMsg);
					onLoginFail();
				}
			}

			@Override
			public void onFailure(int status, String errors) {
				AppsUtils.showToast(InspectoresActivity.this, R.string.login_error_autentication);
				onLoginFail();

			}

			@Override
			public void onFailure(String title, String msg, Throwable caught) {
				AppsUtils.showToast(InspectoresActivity.this, msg);
				onLoginFail();
			}

			// Every failure path ends here and sends the user to the login form: rejection, status
			// error or exception.
			public void onLoginFail() {
				// Borra preferencis del usuario
				Preferences.setUser(InspectoresActivity.this, null);
				Preferences.setPassword(InspectoresActivity.this, null);
				// Ir a login
				goToLogin();
			}
		});

		// Obtiene el ID del dispositivo
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();

		// Invoca el task
		Param pUserName = new Param("user", username);
		Param pUserPass = new Param("pass", password);
		Param pDeviceId = new Param("id_dispositivo", szImei);
		tLoginTask.execute(pDeviceId, pUserName, pUserPass);
	}

	private void goToLogin() {
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		finish();
	}

	private void goToHome() {
		Intent i = new Intent(this, InspectoresHomeActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Recibe el resultado de la inicializacion del servicio: muestra el
	 * dialogo de error o continua con el login
	 */
	private BroadcastReceiver receiverInit = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Title and message are saved before showDialog because onCreateDialog reads them from
			// these fields.
			mErrorTitle = intent.getStringExtra("key_error_title");
			mErrorMsg = intent.getStringExtra("key_error_msg");
			boolean fail = intent.getBooleanExtra("key_init_fail", false);
			if (fail) {
				showDialog(DIALOG_EXIT);
			} else {
				mFinishConfig = true;
				start();
			}
		}
	};

	/**
	 * Muestra el dialogo de actualizacion cuando hay una nueva version
	 */
	private BroadcastReceiver receiverUpdateApp = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			showDialog(DIALOG_UPDATE_APP);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// onCreateDialog runs once per id, so a repeated DIALOG_EXIT reuses the first title and
		// message.
		case DIALOG_EXIT:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(mErrorTitle);
			b.setMessage(mErrorMsg);
			b.setPositiveButton(R.string.splash_close_app_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent("EXIT");
					sendBroadcast(i);
					finish();
				}
			});
			dialog = b.create();
			break;
		case DIALOG_UPDATE_APP:

			AlertDialog.Builder uaBuilder = new AlertDialog.Builder(this);
			uaBuilder.setTitle(R.string.update_app_dialog_title);
			uaBuilder.setMessage(R.string.update_app_dialog_msg);
			uaBuilder.setPositiveButton(R.string.update_app_dialog_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadNewVersion();
				}
			});
			dialog = uaBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void downloadNewVersion() {
		ParkingApplication app = (ParkingApplication) getApplication();
		int serverVersionCode = app.getServerVersionCode();

		// A download happens only when the server version code is newer than the installed one. A
		// code still at its default of 0 never triggers one. Example: code 42 gives
		// "T2Parking_vc_42.apk".
		if (serverVersionCode > AppsUtils.getVersion(this)) {
			int appNewVersion = serverVersionCode;
			String filename = "T2Parking_vc_" + appNewVersion + ".apk";
			String endpoint = "https://apps.vendor.example/android/" + filename;
			download(endpoint, filename);
		} else {
			Log.w(tag, "The version code of current version is same o higher of server versionCode");
		}
	}

	private void download(String url, final String fileName) {

		String title = getString(R.string.update_app_progress_title);
		String msg = getString(R.string.update_app_progress_msg);

		// Descarga el archivo
		mDownloadTask = new DownloadFileTask(this, title, msg);
		mDownloadTask.setOnDownloadListener(new DownloadFileTask.OnDownloadListener() {

			@Override
			public void setResult(String result) {
				// Open APK
				FileUtils.openApkFile(InspectoresActivity.this, fileName);
				// Cierra la app
				Intent i = new Intent("EXIT");
				sendBroadcast(i);
				finish();
			}

			@Override
			public void onError(String errorMsg) {
				// On error only a toast is shown, and the splash stays open.
				Toast.makeText(InspectoresActivity.this, R.string.update_app_error, Toast.LENGTH_LONG).show();
			}
		});

		// Execute
		mDownloadTask.execute(url, fileName);
	}

}
