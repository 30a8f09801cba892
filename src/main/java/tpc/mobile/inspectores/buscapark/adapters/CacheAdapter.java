/*
 * Shows a list of Ticket objects as rows of the cache_row layout, each with the ticket's id, its
 * creation day and time, and its plate. getView creates a row only when the list offers no
 * recycled view, and then always fills it through bindView. bindView reads the TextViews that
 * newView stored on the row's tag, so it does not look them up again.
 */
package tpc.mobile.inspectores.buscapark.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import tpc.mobile.inspectores.buscapark.R;
import tpc.mobile.inspectores.buscapark.model.Ticket;

public class CacheAdapter extends ArrayAdapter<Ticket> {
	private LayoutInflater mInflater;
	private SimpleDateFormat sdf;

	public CacheAdapter(Activity context, List<Ticket> tickets) {
		super(context, 0, tickets);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Gives the day of the month and the time only, for example "07 14:05:09", with no month
		// or year.
		sdf = new SimpleDateFormat("dd HH:mm:ss", new Locale("ES"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = newView(position, parent, getItem(position));
		}

		// This runs for recycled rows too, so a recycled view must be one built by newView,
		// because bindView casts its tag to ViewHolder.
		bindView(v, getItem(position), position);
		return v;
	}

	private View newView(int position, ViewGroup parent, Ticket item) {
		View itemView = mInflater.inflate(R.layout.cache_row, null);
		ViewHolder holder = new ViewHolder();
		holder.id = (TextView) itemView.findViewById(R.id.cache_info_row_id);
		holder.date = (TextView) itemView.findViewById(R.id.cache_info_row_hour);
		holder.plate = (TextView) itemView.findViewById(R.id.cache_info_row_plate);
		itemView.setTag(holder);
		return itemView;
	}

	private void bindView(View v, Ticket item, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.id.setText(String.valueOf(item.id));
		holder.date.setText(sdf.format(item.created));
		holder.plate.setText(item.plate);
	}

	private static class ViewHolder {
		TextView id;
		TextView date;
		TextView plate;
	}
}
