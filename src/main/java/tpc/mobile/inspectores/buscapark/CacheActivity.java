/*
 * Lists the locally cached parking tickets and shows one ticket's details in a dialog when its row
 * is tapped. On every resume it re-queries the cache through TicketDAO, swapping in a fresh cursor
 * and adapter. While resumed it listens for the "CACHE_UPDATED" broadcast and reloads the same
 * way. The ticket that was tapped is kept in a field and saved with the instance state, so the
 * managed dialog can be rebuilt after the activity is recreated.
 */
package tpc.mobile.inspectores.buscapark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import tpc.mobile.inspectores.buscapark.adapters.CacheCursorAdapter;
import tpc.mobile.inspectores.buscapark.db.TicketDAO;
import tpc.mobile.inspectores.buscapark.model.Ticket;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;

public class CacheActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Renders the ticket timestamps as year-month-day followed by 24-hour time down to seconds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final int DIALOG_TICKET = 0;

    private BroadcastReceiver receiverCacheUpdated;
    private ListView cacheList;
    private Cursor cursor;
    private TicketDAO ticketsDao;
    private Ticket ticket;
    private Toolbar vToolbar;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache);
        if (savedInstanceState != null) {
            ticket = (Ticket) savedInstanceState.getSerializable("ticket");
        }

        vToolbar = (Toolbar) findViewById(R.id.toolbar);
        vToolbar.setLogo(R.drawable.logo_ab_buscapark);
        setSupportActionBar(vToolbar);
        vToolbar.setTitle("");
        vToolbar.setSubtitle(null);
        getSupportActionBar().setTitle(null);
        final TextView toolbarTitle = (TextView) findViewById(R.id.vTitle);
        vToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(null);

        // Locks the orientation to the shape the screen has at creation. For example, a 1280x720
        // display gives width > height, so landscape is locked; 720x1280 gives portrait.
        final Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        if (width > height) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        cacheList = (ListView) findViewById(R.id.cache_list);

        final ParkingApplication app = (ParkingApplication) getApplication();
        ticketsDao = new TicketDAO(app.getParkingDB());
    }

    @Override protected void onResume() {
        super.onResume();

        setCursorCache();

        // Registering here and unregistering in onPause keeps the receiver active only while the
        // list is visible, and each resume creates a new receiver.
        IntentFilter intentFilter = new IntentFilter("CACHE_UPDATED");
        receiverCacheUpdated = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                AppsUtils.showToast(CacheActivity.this, R.string.cache_updating);
                setCursorCache();
            }
        };
        registerReceiver(receiverCacheUpdated, intentFilter);
    }

    private void setCursorCache() {
        //manage cursor:
        if (cursor != null) {
            cursor.close();
        }
        ticketsDao.read();
        cursor = ticketsDao.getCacheCursor();
        // A new adapter is built around the new cursor, and the click listener is attached again,
        // because the list's adapter has just been swapped.
        cacheList.setAdapter(new CacheCursorAdapter(this, cursor));
        cacheList.setOnItemClickListener(this);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The managed dialog is rebuilt from this ticket when the activity is restored.
        outState.putSerializable("ticket", ticket);
    }

    @Override protected void onPause() {
        super.onPause();

        if (receiverCacheUpdated != null) {
            unregisterReceiver(receiverCacheUpdated);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Releases the last cursor created by setCursorCache; the earlier ones were already closed
        // there.
        if (cursor != null) {
            cursor.close();
        }
    }

	@Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// The adapter rows follow the cursor order, so moving the cursor to the clicked position
		// lets the DAO build the Ticket for that row.
		cursor.moveToPosition(position);
		ticket = ticketsDao.getTicket(cursor);
		
		// The dialog is built by onCreateDialog only the first time; later calls go to
		// onPrepareDialog, which refreshes it for the current ticket.
		showDialog(DIALOG_TICKET);
	}
    
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
            case DIALOG_TICKET:
                AlertDialog.Builder builder = new AlertDialog.Builder(CacheActivity.this);
                // The ticket is filled in by onItemClick before showDialog, or restored in onCreate
                // when the system rebuilds the dialog, so it is not null here.
                builder.setTitle("Ticket " + ticket.id);

                // The message has five lines: plate, phone, and the created, start and end times,
                // each formatted with sdf.
                String msg = "";
                msg += "Matricula: " + ticket.plate + "\n";
                msg += "Telefono: " + ticket.phoneCell + "\n";
                msg += "Creado: " + sdf.format(ticket.created) + "\n";
                msg += "Inicio: " + sdf.format(ticket.init) + "\n";
                msg += "Fin: " + sdf.format(ticket.end) + "\n";				

                builder.setMessage(msg);
                builder.setPositiveButton("Aceptar", null);
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
		return dialog;
	}
	
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
            case DIALOG_TICKET:
                // Managed dialogs are reused between calls to showDialog, so the title and message
                // are reset here. Otherwise the dialog would keep showing the first ticket that
                // was opened.
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setTitle("Ticket " + ticket.id);

                String msg = "";
                msg += "Matricula: " + ticket.plate + "\n";
                msg += "Telefono: " + ticket.phoneCell + "\n";
                msg += "Creado: " + sdf.format(ticket.created) + "\n";
                msg += "Inicio: " + sdf.format(ticket.init) + "\n";
                msg += "Fin: " + sdf.format(ticket.end) + "\n";				

                alertDialog.setMessage(msg);
            default:
                break;
		}
	}
    
}
