/*
 * Shows the app's settings screen from the settings XML and wires two entries: a font-size list
 * whose choice is saved through Preferences, and a change-password entry that sends the change to
 * the server. A password edit reads the stored user and current password and starts a ServiceTask.
 * On success the task's callback stores the new password and shows a toast. Listeners are attached
 * in onActivityCreated, after onCreate has loaded the preference tree, so findPreference can find
 * both keys.
 */
package tpc.mobile.inspectores.buscapark;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import tpc.mobile.inspectores.buscapark.services.api.ChangePasswordAction;
import tpc.mobile.inspectores.buscapark.services.api.ChangePasswordResult;
import tpc.mobile.inspectores.buscapark.services.core.Action;
import tpc.mobile.inspectores.buscapark.services.core.AsyncCallback;
import tpc.mobile.inspectores.buscapark.services.core.Param;
import tpc.mobile.inspectores.buscapark.services.core.ServiceResult;
import tpc.mobile.inspectores.buscapark.services.core.ServiceTask;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;
import tpc.mobile.inspectores.buscapark.utils.ChangePassPreference;
import tpc.mobile.inspectores.buscapark.utils.Preferences;

public class SettingsFragment extends PreferenceFragment implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	public void init() {
		      
		// The listener returns false, so the framework does not store the value itself. The chosen
		// value is parsed as an integer and saved through Preferences.setFontSize. The entry's
		// values must therefore be numeric strings, or Integer.valueOf throws.
		ListPreference pFontList = (ListPreference) findPreference("setting_font_size2");
		pFontList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Integer val = Integer.valueOf(newValue.toString());
				Preferences.setFontSize(getActivity(), val);
				return false;
			}
		});
		
		ChangePassPreference cPassPref = (ChangePassPreference) findPreference("setting_password");
		cPassPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return false;
			}
		});
		cPassPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning true accepts the edit. The server call runs asynchronously, so the
				// stored password only changes later, once the call reports success.
				String username = Preferences.getUser(getActivity());
				String oldpassword = Preferences.getPassword(getActivity());
				String newpassword = (String) newValue;
				invokeChangePass(username, oldpassword, newpassword);
				return true;
			}
		});

	}

	/**
	 * Returns true only for a non-empty string made only of digits. For example, "123" gives true,
	 * while "" and "12a" give false.
	 */
	private boolean containsOnlyNumbers(String s) {
		boolean onlyNumbers = false;
		
		if (s.length() < 1) {
			return onlyNumbers;
		}
		
		for (int i = 0; i < s.length(); i++) {
			if ( !Character.isDigit(s.charAt(i)) ) {
				return onlyNumbers;
			}
		}
		
		return true;
				
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			
			default:
				break;
		}

	}
	
	/**
	 * Runs ChangePasswordAction in a ServiceTask that shows the login_logging string while it
	 * works. The three values are passed as named Params.
	 */
	private void invokeChangePass(String username, String oldpassword, String newpassword) {
		ServiceTask tChangePassTask = new ServiceTask(getActivity(), R.string.login_logging, 
				new Action[] { new ChangePasswordAction(getActivity()) } 
               );
		
		tChangePassTask.setCallback( new AsyncCallback<ServiceResult>() {

			@Override
			public void onSuccess(ServiceResult result) {
				// Index 0 is the result of the single action in the task. A status of 0 means the
				// server accepted the change.
				ChangePasswordResult cResult = (ChangePasswordResult) result.getResult(0);
				if (cResult.getStatus() == 0) {
					// Storing the new password keeps Preferences in step with the server. Any
					// later call that reads Preferences.getPassword then sends the new value.
					Preferences.setPassword(getActivity(), newpassword);
					AppsUtils.showToast(getActivity(), R.string.settings_password_changed);
				} else {
					AppsUtils.showToast(getActivity(), R.string.settings_error_change_pass);
				}
			}

			@Override
			public void onFailure(int status, String errors) {
				AppsUtils.showToast(getActivity(), R.string.settings_error_change_pass);
			}

			@Override
			public void onFailure(String title, String msg, Throwable caught) {
				// This failure variant shows the message text it receives instead of the fixed
				// error string.
				AppsUtils.showToast(getActivity(), msg);
			}
			
		});
		
		Param pUserName = new Param("user", username);
		Param pOldPass = new Param("pass_actual", oldpassword);
		Param pNewPass = new Param("pass_nuevo", newpassword);
		
		tChangePassTask.execute(pNewPass, pUserName, pOldPass);	
	}
}
