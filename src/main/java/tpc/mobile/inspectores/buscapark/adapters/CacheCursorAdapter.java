/*
 * Fills cache_row rows straight from a ticket cursor, reading the ID, CREATED and PLATE columns
 * named in TicketDAO and showing the plate both as text and in a PlateView. CursorAdapter moves
 * the cursor to the row's position and calls newView only when no view can be recycled. It then
 * calls bindView for every row, so bindView sets what is finally shown. The cursor must hold an
 * _id column, and getCacheCursor in TicketDAO supplies one.
 */
package tpc.mobile.inspectores.buscapark.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tpc.mobile.inspectores.buscapark.R;
import tpc.mobile.inspectores.buscapark.db.TicketDAO;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;
import tpc.mobile.t2parking.plateview.PlateView;

public class CacheCursorAdapter extends CursorAdapter {
	private LayoutInflater mInflater;
	private SimpleDateFormat sdf;

	public CacheCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shows the Spanish month abbreviation, the day and the time, with three spaces before the
		// hour.
		sdf = new SimpleDateFormat("MMM dd   HH:mm:ss", new Locale("ES"));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Uses the adapter's own cursor, which already sits on the same row as the cursor
		// argument, so both give the same values.
		Cursor c = getCursor();
		View v = mInflater.inflate(R.layout.cache_row, parent, false);
		Long id = c.getLong(c.getColumnIndex(TicketDAO.table.columns.id));
		TextView vId = (TextView) v.findViewById(R.id.cache_info_row_id);
		vId.setText(String.valueOf(id));

		Date date = AppsUtils.getDate(c.getString(c.getColumnIndex(TicketDAO.table.columns.created)));
		TextView vDate = (TextView) v.findViewById(R.id.cache_info_row_hour);
		vDate.setText(sdf.format(date));

		String plate = c.getString(c.getColumnIndex(TicketDAO.table.columns.plate));
		TextView vPlate = (TextView) v.findViewById(R.id.cache_info_row_plate);
		vPlate.setText(plate);

		PlateView vPlateView = (PlateView) v.findViewById(R.id.vPlateView);
		vPlateView.setPlateVal(plate);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		Long id = c.getLong(c.getColumnIndex(TicketDAO.table.columns.id));
		TextView vId = (TextView) v.findViewById(R.id.cache_info_row_id);
		vId.setText(String.valueOf(id));

		// AppsUtils.getDate turns the CREATED text into a Date, which is shown in the month, day
		// and time format set in the constructor.
		Date date = AppsUtils.getDate(c.getString(c.getColumnIndex(TicketDAO.table.columns.created)));
		TextView vDate = (TextView) v.findViewById(R.id.cache_info_row_hour);
		vDate.setText(sdf.format(date));

		String plate = c.getString(c.getColumnIndex(TicketDAO.table.columns.plate));
		TextView vPlate = (TextView) v.findViewById(R.id.cache_info_row_plate);
		vPlate.setText(plate);

		PlateView vPlateView = (PlateView) v.findViewById(R.id.vPlateView);
		vPlateView.setPlateVal(plate);
	}
}
