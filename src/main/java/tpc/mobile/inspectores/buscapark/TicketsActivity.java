/*
 * Shows whether a plate may stay parked, using the ticket list passed in by the launching Intent.
 * The status icon, message and sound depend on whether any ticket covers the current time, within
 * one minute either side. The panel lists a clock row and then one row per ticket. When the plate
 * is not covered, it shows one of two fine labels, chosen by whether any ticket has already
 * expired. When the Intent marks the data as a cache hit, the plate, user and optional location
 * are sent to the server to confirm it. That result is only logged, plus a toast on failure.
 */
package tpc.mobile.inspectores.buscapark;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tpc.mobile.inspectores.buscapark.model.Ticket;
import tpc.mobile.inspectores.buscapark.services.api.GetPlateTicketsAction;
import tpc.mobile.inspectores.buscapark.services.api.GetTicketsResult;
import tpc.mobile.inspectores.buscapark.services.core.Action;
import tpc.mobile.inspectores.buscapark.services.core.AsyncCallback;
import tpc.mobile.inspectores.buscapark.services.core.Param;
import tpc.mobile.inspectores.buscapark.services.core.ServiceResult;
import tpc.mobile.inspectores.buscapark.services.core.ServiceTask;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;
import tpc.mobile.inspectores.buscapark.utils.Preferences;
import tpc.mobile.inspectores.buscapark.utils.SoundUtils;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;
import tpc.mobile.inspectores.buscapark.utils.TypefaceUtils;
import tpc.mobile.t2parking.plateview.PlateView;

public class TicketsActivity extends AppCompatActivity {
	
	/**
	 * Formats the clock row and each ticket's start and end as 24-hour hour:minute, for example
	 * "14:05".
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	private MediaPlayer mp;
	private LinearLayout ticketsPanel;
	private TextView vReportType;
	private LayoutInflater mInflater;
	private List<Ticket> tickets;
	private String plate;
	private PlateView vPlateView;
	private Toolbar vToolbar;

	public static final String tag = "TicketsActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickets);

		vToolbar = (Toolbar) findViewById(R.id.toolbar);
		vToolbar.setLogo(R.drawable.logo_ab_buscapark);
		setSupportActionBar(vToolbar);
		vToolbar.setTitle("");
		vToolbar.setSubtitle(null);
		getSupportActionBar().setTitle(null);
		
		TextView view = (TextView) findViewById(R.id.vTitle);
		vToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getSupportActionBar().setTitle(null);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Intent intent = getIntent();
		
		boolean cacheHit = intent.getBooleanExtra("key_cache_hit", false);
		
		String plateChars = intent.getStringExtra("key_plate_chars");
		String plateNums = intent.getStringExtra("key_plate_numbers");
		
		// -1 marks a missing location extra
		double lat = intent.getDoubleExtra("key_latitude", -1.0);
		double lon = intent.getDoubleExtra("key_longitude", -1.0);
		float acy = intent.getFloatExtra("key_accuracy", -1.0F);
		
		// Boxed values stay null when an extra was missing, so the confirmation request sends null
		// for that coordinate.
		Double latitude = null; Double longitude = null;
		Float accuracy = null;
		
		// For example, a latitude extra of -34.9 becomes latitude -34.9, while an absent extra
		// keeps the default -1.0 and leaves latitude null.
		if (lat != -1.0) {
			latitude = lat;
		}
		if (lon != -1.0) {
			longitude = lon;
		}
		if (acy != -1.0F) {
			accuracy = acy;
		}
		
		
		plate = plateChars + plateNums;
		// The "key_tickets" extra is required, since its ticket list drives the whole screen.
		GetTicketsResult gtResult =  (GetTicketsResult) intent.getSerializableExtra("key_tickets");
		tickets = gtResult.getTickets();

		ticketsPanel = (LinearLayout) findViewById( R.id.tickets_rows_panel );
		vPlateView = (PlateView)findViewById(R.id.vPlateView);
		vPlateView.setPlateVal(plateChars + plateNums);


		vReportType = (TextView)findViewById(R.id.vReportType);
		vReportType.setTypeface(TypefaceUtils.helveticaNeueBold(this));


		// Only cached results are confirmed with the server. The screen still renders at once from
		// the Intent data.
		if(cacheHit) invokeCheckPlate(plateChars, plateNums, latitude, longitude, accuracy);

		// The player must exist before populateTicketsData, which plays the status sound through
		// it.
		mp = MediaPlayer.create(getApplicationContext(), R.raw.ding);

		populateTicketsData(ticketsPanel, plate, tickets);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
		}
	}

	/**
	 * Rebuilds the panel from scratch: status icon, message and sound, then a clock row, then the
	 * ticket rows, then the fine label.
	 */
	private void populateTicketsData(final LinearLayout ticketsPanel, String plate, List<Ticket> tickets) {
		String msg;
		int resourceIco;
		boolean even = true;
		
		ticketsPanel.removeAllViews();
		
		ImageView vPlateStatus = (ImageView) findViewById( R.id.tickets_plate_status );
		TextView vPlateStatusMsg = (TextView) findViewById( R.id.tickets_plate_status_msg );
		vPlateStatusMsg.setTypeface(TypefaceUtils.helveticaNeueBold(this));

		boolean valid = validatePlateTickets(tickets);

		if (valid) {
			vPlateStatus.setImageResource(R.drawable.icono_correcto);
			vPlateStatusMsg.setText(R.string.tickets_status_plate_msg_correct);
			SoundUtils.play(this, mp, SoundUtils.SoundType.DING);
		} else {
			SoundUtils.play(this, mp, SoundUtils.SoundType.DING3);
			vPlateStatus.setImageResource( R.drawable.icono_multar );
			vPlateStatusMsg.setText( R.string.tickets_status_plate_msg_multar);
		}
		
		// Current time comes from TimePreferences rather than the system clock directly, and the
		// same source is used by both validity checks.
		Calendar now = TimePreferences.getCalendarTime(getApplicationContext());
		String date = sdf.format(now.getTime());
		resourceIco = R.drawable.icono_reloj;
		msg = date;
		setRowData(ticketsPanel, resourceIco, msg, even );
		
		// The clock row and the first ticket row both use the even layout. Later ticket rows then
		// alternate odd, even and so on.
		even = true;
		
		// With no tickets, a single placeholder row is added, and validatePlateTickets has already
		// returned false.
		if (tickets.isEmpty()) {
			msg = "No tiene tickets";
			resourceIco = R.drawable.icono_ticket_standby;
			setRowData(ticketsPanel, R.drawable.icono_ticket_standby, msg, even );
			
		} 
		else {
			for (Ticket ticket : tickets) {		
				msg = sdf.format(ticket.init); 
				msg += " a ";
				Date end = ticket.end;
				msg += sdf.format(end);
				resourceIco = R.drawable.icono_ticket_standby;
				setRowData(ticketsPanel, resourceIco, msg, even );
				even = !even;
			}
		}

		if(valid){
			vReportType.setVisibility(View.GONE);
		}
		else{
			vReportType.setVisibility(View.VISIBLE);
			// The 110_b label and colour show when at least one ticket has expired. Otherwise,
			// including when there are no tickets, 110_a is used.
			boolean lightFine = false;
			if(!tickets.isEmpty()) {
				if(hasTicketsVencidos(tickets)) lightFine = true;
			}
			vReportType.setText(lightFine ? R.string.multar_110_b : R.string.multar_110_a);
			vReportType.setTextColor(getResources().getColor(lightFine ? R.color.multar_110b : R.color.multar_110a));
		}
	}


	/**
	 * Inflates the even or odd row layout with no parent, fills its icon and text, and appends it
	 * to the panel.
	 */
	private void setRowData(LinearLayout ticketsPanel, int resourceIco, String msg, boolean even){
		View v = null;
		
		if (even) {
			v = mInflater.inflate( R.layout.tickets_rows_panel_even, null);
		} else {
			v = mInflater.inflate( R.layout.tickets_rows_panel_odd, null);
		}
		ImageView rowIco = (ImageView) v.findViewById( R.id.ticket_info_row_ico );
		TextView rowMsg = (TextView) v.findViewById( R.id.ticket_info_row_msg );
		rowMsg.setTypeface(TypefaceUtils.helveticaNeueMedium(this));
		
		rowIco.setImageResource(resourceIco);
		rowMsg.setText(msg);
		ticketsPanel.addView(v);
	}
	
	/**
	 * A ticket is valid when now lies strictly inside its span widened by one minute at each end.
	 * For example, a ticket from 10:00 to 11:00 with now at 11:00:30 gives 09:59 before now and
	 * 11:01 after now, so it is valid. The loop stops at the first match.
	 */
	private boolean validatePlateTickets(List<Ticket> tickets) {

		boolean found = false;

		if (!tickets.isEmpty()) {
			Calendar now = TimePreferences.getCalendarTime(getApplicationContext());
			Calendar init = TimePreferences.getCalendarTime(getApplicationContext());
			Calendar end = TimePreferences.getCalendarTime(getApplicationContext());

			for (Ticket ticket : tickets) {
				init.setTime(ticket.init); init.add(Calendar.MINUTE, -1);
				end.setTime(ticket.end); end.add(Calendar.MINUTE, 1);

				if( (init.before(now)) && (end.after(now)) ){
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * True when any ticket ended more than a minute before now. For example, a ticket ending at
	 * 10:00 with now at 10:02 gives 10:01 before 10:02, so it counts as expired.
	 */
	private boolean hasTicketsVencidos(List<Ticket> tickets){
		boolean found = false;

		if (!tickets.isEmpty()) {
			Calendar now = TimePreferences.getCalendarTime(getApplicationContext());
			Calendar end = TimePreferences.getCalendarTime(getApplicationContext());

			for (Ticket ticket : tickets) {
				end.setTime(ticket.end); end.add(Calendar.MINUTE, 1);
				if(end.before(now) ){ found = true; break; }
			}
		}
		return found;
	}

	/**
	 * Sends GetPlateTicketsAction with the full plate, a cache_hit flag of true, the stored user
	 * and the location values, any of which may be null.
	 */
	private void invokeCheckPlate(final String plateChars, final String plateNums,
			Double latitude, Double longitude, Float accuracy) {
		
		ServiceTask task = new ServiceTask(this, new Action[] { new GetPlateTicketsAction(this) } 
                                           );
		task.setCallback(new AsyncCallback<ServiceResult>() {
			
			@Override
			public void onSuccess(ServiceResult result) {
				Log.i(tag, "Cache hit del la matrícula " + plateChars + 
						plateNums + " fue confirmada");
			}

			@Override
			public void onFailure(int status, String errors) {
				Log.w(tag, "Cache hit del la matrícula " + plateChars + 
						plateNums + " no fue confirmada");
				Log.w(tag, "Error = " + errors);
				AppsUtils.showToast( TicketsActivity.this, R.string.tickets_status_ok_confirmation_error );
			}

			@Override
			public void onFailure(String title, String msg, Throwable caught) {
				// Delegates to the status-based handler with status -1, so both failure kinds log
				// and show the same confirmation-error toast.
				onFailure(-1, msg);
			}
		});
		Param pPlate = new Param("matricula", plateChars + plateNums);
		Param pCacheHit = new Param("cache_hit", true);
		Param pUser = new Param("usuario", Preferences.getUser(this));
		Param pLatitude = new Param("latitud", latitude);
		Param pLongitude = new Param("longitud", longitude);
		Param pAccuracy = new Param("precision", accuracy);
		
		task.execute(pPlate, pCacheHit, pUser, pLatitude, pLongitude, pAccuracy );
	}
}
