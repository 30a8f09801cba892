/*
 * Shows the history of plate lookups stored through HistoryDAO as one inflated row per item, with
 * alternating row layouts. Each row gives the query hour, the plate and an icon for the outcome.
 * The DAO and the date format are created in onActivityCreated, so loadData can only run after
 * that point. loadData rebuilds the whole panel from the database. It runs on first display and
 * again whenever invalidateItems or notifyHistoryChange is called.
 */
package tpc.mobile.inspectores.buscapark;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import tpc.mobile.inspectores.buscapark.db.HistoryDAO;
import tpc.mobile.inspectores.buscapark.db.ParkingDB;
import tpc.mobile.inspectores.buscapark.model.HistoryItem;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;
import tpc.mobile.inspectores.buscapark.utils.TypefaceUtils;
import tpc.mobile.t2parking.plateview.PlateView;

public class HistoryFragment extends Fragment  implements View.OnClickListener {

    /**
     * Set to "HH:mm" in onActivityCreated, so each row shows only the hour and minute of the
     * lookup.
     */
    private SimpleDateFormat sdf;
    private LinearLayout historyPanel;
    private View vDataPanel;
    private TextView vEmptyView;

    private HistoryDAO historyDao;
    private List<HistoryItem> historyItems;

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history, container, false);

        vDataPanel = rootView.findViewById(R.id.history_info_panel);
        historyPanel = (LinearLayout) rootView.findViewById(R.id.history_rows_panel);
        vEmptyView = (TextView) rootView.findViewById(R.id.vEmptyView);

        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clears any rows left from an earlier view before the first load.
        historyPanel.removeAllViews();

        final ParkingApplication app = (ParkingApplication) getActivity().getApplication();
        ParkingDB dbHelper = app.getParkingDB();
        historyDao = new HistoryDAO(dbHelper);

        sdf = new SimpleDateFormat("HH:mm");

        loadData();
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onClick(View v) {
        final int id = v.getId();

    }

    /**
     * Drops the cached list and reloads from the database, so the next display reflects newly
     * inserted history items.
     */
    public void invalidateItems() {
        historyItems = null;
        loadData();
    }

    public void loadData() {

        // Removes the existing rows first, so a reload replaces the list instead of appending a
        // second copy.
        historyPanel.removeAllViews();
        historyDao.read();
        historyItems = historyDao.getAllHistory();
        // A null or empty result hides the data panel and shows the empty view instead.
        if (historyItems != null && !historyItems.isEmpty()) {
            vEmptyView.setVisibility(View.GONE);
            vDataPanel.setVisibility(View.VISIBLE);
            populateHistoryData(historyPanel , historyItems);
        }
        else {
            vEmptyView.setVisibility(View.VISIBLE);
            vDataPanel.setVisibility(View.GONE);
        }


    }

    private void populateHistoryData(LinearLayout rowsPanel, List<HistoryItem> items) {

        LayoutInflater inflater = getActivity().getLayoutInflater();

        if (items.isEmpty()) {
            AppsUtils.showToast(getActivity(), R.string.history_no_items);
        }
        else {

            // The flag flips after each item, so rows alternate between the two layouts. The first
            // row uses history_rows_panel_even, the second history_rows_panel_odd, and so on.
            boolean odd = true;
            for (HistoryItem item : items) {
                setRowData(inflater, rowsPanel, item, odd);

                if (odd) {
                    odd = false;
                }
                else {
                    odd = true;
                }
            }

        }

    }

    private void setRowData(LayoutInflater inflater, LinearLayout rowsPanel, HistoryItem item, boolean odd) {

        View row;
        if (odd) {
            row = inflater.inflate(R.layout.history_rows_panel_even, null);
        }
        else {
            row = inflater.inflate(R.layout.history_rows_panel_odd, null);
        }

        final TextView vHistoryHour = (TextView) row.findViewById(R.id.history_info_row_hour);
        final PlateView vPlateView = (PlateView) row.findViewById(R.id.vPlateView);
        // The typeface is applied per row, because each row is a fresh inflation.
        vHistoryHour.setTypeface(TypefaceUtils.helveticaNeueMedium(getActivity()));

        ImageView vHistoryIco = (ImageView) row.findViewById(R.id.history_info_row_ico);

        vHistoryHour.setText(sdf.format(item.getCreated()));
        vPlateView.setPlateVal(item.getPlate());

        String state = item.getState();

        // The constant is the receiver of equals, so a null state goes safely to the final branch.
        // Any state other than OK or STANDBY, including the no-tickets state, gets the no-ticket
        // icon.
        if (HistoryItem.STATE_OK.equals(state)) {
            vHistoryIco.setImageResource(R.drawable.icono_ticket_ok);
        }
        else if (HistoryItem.STATE_STANDBY.equals(state)) {
            vHistoryIco.setImageResource(R.drawable.icono_ticket_standby);
        }
        else {
            vHistoryIco.setImageResource(R.drawable.icono_sin_ticket);
        }

        rowsPanel.addView(row);

    }

    /**
     * Public entry point for the host to request a full reload of the history rows.
     */
    public void notifyHistoryChange() {
        invalidateItems();
    }

}
