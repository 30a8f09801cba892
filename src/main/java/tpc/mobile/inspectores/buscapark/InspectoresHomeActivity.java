package tpc.mobile.inspectores.buscapark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Pantalla principal: la consulta de matrículas (HomeFragment) sobre el historial del día
 * (HistoryFragment), con un menú que abre la caché y los ajustes.
 */
public class InspectoresHomeActivity extends AppCompatActivity {

	private static final String TAG_HISTORY = "history";

	private Toolbar vToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		vToolbar = (Toolbar) findViewById(R.id.toolbar);
		vToolbar.setLogo(R.drawable.logo_ab_buscapark);
		setSupportActionBar(vToolbar);
		getSupportActionBar().setTitle(null);

		// Only on first creation; after a recreation the FragmentManager restores both fragments
		// itself, and adding them again would stack duplicates in the container.
		if (savedInstanceState == null) {
			// Both fragments share one container, and only the history is tagged because
			// notifyHistoryChange looks it up by that tag.
			getFragmentManager().beginTransaction()
					.add(R.id.home_content, HomeFragment.newInstance())
					.add(R.id.home_content, HistoryFragment.newInstance(), TAG_HISTORY)
					.commit();
		}
	}

	public void notifyHistoryChange() {
		HistoryFragment history = (HistoryFragment) getFragmentManager().findFragmentByTag(TAG_HISTORY);
		// The history fragment may not be found, for example while the settings screen replaces
		// it; the change is then dropped.
		if (history != null)
			history.notifyHistoryChange();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_cache:
			startActivity(new Intent(this, CacheActivity.class));
			return true;
		case R.id.menu_settings:
			// replace takes both home fragments out of the container, and the back stack entry is
			// what lets onBackPressed bring them back.
			getFragmentManager().beginTransaction()
					.replace(R.id.home_content, new SettingsFragment())
					.addToBackStack(null)
					.commit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Desde los ajustes se vuelve a la pantalla principal
		if (getFragmentManager().popBackStackImmediate())
			return;
		// Reached only when there is no settings entry to pop, so EXIT is sent only when leaving
		// the home screen.
		super.onBackPressed();
		// Envia la señal de cierre a ParkingService
		sendBroadcast(new Intent("EXIT"));
	}
}
