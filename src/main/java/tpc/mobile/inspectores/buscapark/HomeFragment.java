/*
 * Lets the user enter a plate as a letters part and a numbers part, then looks up its parking
 * tickets. send validates both fields and builds the plate by joining them. If a locally cached
 * ticket covers the current time, the lookup is answered from the cache. Otherwise a ServiceTask
 * is run against the plate-tickets service. Either way goToTickets records a HistoryItem, tells
 * the host activity the history changed and opens TicketsActivity with the results. The same
 * values go with it: letters, numbers, whether the cache answered, and the GPS position when one
 * is available.
 */
package tpc.mobile.inspectores.buscapark;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tpc.mobile.inspectores.buscapark.db.HistoryDAO;
import tpc.mobile.inspectores.buscapark.db.ParkingDB;
import tpc.mobile.inspectores.buscapark.db.TicketDAO;
import tpc.mobile.inspectores.buscapark.model.HistoryItem;
import tpc.mobile.inspectores.buscapark.model.Ticket;
import tpc.mobile.inspectores.buscapark.services.api.GetPlateTicketsAction;
import tpc.mobile.inspectores.buscapark.services.api.GetTicketsResult;
import tpc.mobile.inspectores.buscapark.services.core.Action;
import tpc.mobile.inspectores.buscapark.services.core.AsyncCallback;
import tpc.mobile.inspectores.buscapark.services.core.Param;
import tpc.mobile.inspectores.buscapark.services.core.ServiceResult;
import tpc.mobile.inspectores.buscapark.services.core.ServiceTask;
import tpc.mobile.inspectores.buscapark.utils.AppsUtils;
import tpc.mobile.inspectores.buscapark.utils.InputUtils;
import tpc.mobile.inspectores.buscapark.utils.Preferences;
import tpc.mobile.inspectores.buscapark.utils.TimePreferences;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private TextView vEnterPlateMsg;
    private EditText vPlateChars;
    private EditText vPlateNumbers;
    private Button vBtnConsultar;

    /**
     * Holds the one in-flight service lookup so it can be cancelled before a new lookup or when
     * the view is destroyed.
     */
    private ServiceTask mTaskCheckPlate;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home, container, false);

        vEnterPlateMsg = (TextView) rootView.findViewById(R.id.home_enter_plate_msg);
        vPlateChars = (EditText) rootView.findViewById(R.id.home_plate_chars);
        vPlateNumbers = (EditText) rootView.findViewById(R.id.home_plate_numbers);
        vBtnConsultar = (Button) rootView.findViewById(R.id.home_consult_btn);

        vBtnConsultar.setOnClickListener(this);

        return rootView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pressing the keyboard's send action on the numbers field triggers the same lookup as the
        // consult button. Returning true marks the action as handled.
        vPlateNumbers.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();

                    return true;
                }

                return false;
            }

        });
    }

    @Override public void onResume() {
        super.onResume();

        // Comprueba tamaño letra
        final int fontSize = Preferences.getHomeFontSize(getActivity());
        switch (fontSize) {
            case 0: // Small size
                vPlateChars.setTextAppearance(getActivity(), R.style.FontStyle_Small);
                vPlateNumbers.setTextAppearance(getActivity(), R.style.FontStyle_Small);
                break;
            case 1: // Default size
                vPlateChars.setTextAppearance(getActivity(), R.style.FontStyle);
                vPlateNumbers.setTextAppearance(getActivity(), R.style.FontStyle);
                break;
            case 2: // Large size
                vPlateChars.setTextAppearance(getActivity(), R.style.FontStyle_Large);
                vPlateNumbers.setTextAppearance(getActivity(), R.style.FontStyle_Large);
                break;
            case 3: // ExtraLarge size
                vPlateChars.setTextAppearance(getActivity(), R.style.FontStyle_XLarge);
                vPlateNumbers.setTextAppearance(getActivity(), R.style.FontStyle_XLarge);
                break;
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        cancelCheckPlate();
    }

    private void send() {
        if (validate()) {
            // The text is read into locals before the fields are cleared. The lookup may finish
            // asynchronously, so it must not depend on the field contents.
            final String plateChars = InputUtils.getText(vPlateChars);
            final String plateNums = InputUtils.getText(vPlateNumbers);
            invokeGetMatricula(plateChars, plateNums);
            InputUtils.clear(vPlateChars);
            InputUtils.clear(vPlateNumbers);
        }
    }

    private boolean validate() {
        boolean valid = false;

        // The letters field is checked before the numbers field, so only the first missing part is
        // reported.
        if (InputUtils.isEmpty(vPlateChars)) {
            AppsUtils.showToast(getActivity(), R.string.home_error_emtpy_chars);
        }
        else if (InputUtils.isEmpty(vPlateNumbers)) {
            AppsUtils.showToast(getActivity(), R.string.home_error_emtpy_numbers);
        }
        else {
            valid = true;
        }

        return valid;
    }

    private void invokeGetMatricula(final String plateChars, final String plateNums) {

        final ParkingApplication app = (ParkingApplication) getActivity().getApplication();
        ParkingDB dbHelper = app.getParkingDB();
        final TicketDAO ticketDao = new TicketDAO(dbHelper);

        // The plate is the plain concatenation of both parts, with no separator. The same string
        // is used for the cache query, the history item and the service parameter.
        final String plate = plateChars + plateNums;
        List<Ticket> tickets;

        ticketDao.read();
        tickets = ticketDao.getTickets(plate);

        final HistoryItem historyItem = new HistoryItem();
        // The history item starts as STANDBY; the branches below change it once the outcome is
        // known.
        historyItem.setCreated(TimePreferences.getCalendarTime(getActivity()).getTime());
        historyItem.setPlate(plate);
        historyItem.setState(HistoryItem.STATE_STANDBY);

        Double latitude = null;
        Double longitude = null;
        Float accuracy = null;

        Location location = app.getLocation();

        // Position values stay null unless GPS is enabled and a fix exists, so nulls are passed on
        // as extras and service parameters.
        if (app.isGpsEnabled() && location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            accuracy = location.getAccuracy();
        }

        // A cache hit needs at least one cached ticket valid right now. Otherwise, even with
        // cached tickets present, the service is asked.
        if (!tickets.isEmpty() && validatePlateTickets(tickets)) {
            historyItem.setState(HistoryItem.STATE_OK);

            // using values in cache
            final GetTicketsResult ticketsResult = new GetTicketsResult();
            ticketsResult.setTickets(tickets);
            goToTickets(ticketsResult, plateChars, plateNums, historyItem, true, latitude, longitude, accuracy);
        }
        else {
            invokeCheckPlate(plateChars, plateNums, historyItem, latitude, longitude, accuracy);
        }
    }

    private boolean validatePlateTickets(List<Ticket> tickets) {

        boolean found = false;

        if (!tickets.isEmpty()) {
            Calendar now = TimePreferences.getCalendarTime(getActivity());
            Calendar init, end;

            // The two calendars are reused for every ticket, and setTime resets them before each
            // one is shifted.
            init = TimePreferences.getCalendarTime(getActivity());
            end = TimePreferences.getCalendarTime(getActivity());

            for (Ticket ticket : tickets) {

                init.setTime(ticket.init);
                // The validity window is widened by one minute on each side. For example, a ticket
                // from 10:00 to 11:00 checked at 11:00:30 gives the window 09:59 to 11:01, so it
                // still counts as valid. At 11:01:30 it no longer does.
                init.add(Calendar.MINUTE, -1);
                end.setTime(ticket.end);
                end.add(Calendar.MINUTE, +1);

                // Both comparisons are strict, and the loop stops at the first ticket whose
                // widened window contains the current time.
                if (init.before(now) && end.after(now)) {
                    found = true;
                    break;
                }

            }
        }

        return found;
    }

    private void goToTickets(GetTicketsResult ticketsResult, final String plateChars, final String plateNums, HistoryItem item, boolean cacheHit, Double latitude, Double longitude, Float accuracy) {

        final ParkingApplication app = (ParkingApplication) getActivity().getApplication();
        ParkingDB dbHelper = app.getParkingDB();
        final HistoryDAO historyDao = new HistoryDAO(dbHelper);
        // The history item is written before the tickets screen opens, so the history list can
        // show the lookup once it reloads.
        historyDao.write();
        historyDao.insert(item);

        ((InspectoresHomeActivity) getActivity()).notifyHistoryChange();

        final Intent intent = new Intent(getActivity(), TicketsActivity.class);
        intent.putExtra("key_tickets", ticketsResult);
        intent.putExtra("key_plate_chars", plateChars);
        intent.putExtra("key_plate_numbers", plateNums);
        // cacheHit is true only on the local-cache path; the service path passes false.
        intent.putExtra("key_cache_hit", cacheHit);
        intent.putExtra("key_latitude", latitude);
        intent.putExtra("key_longitude", longitude);
        intent.putExtra("key_accuracy", accuracy);

        startActivity(intent);

    }

    /**
     * Validar el ticket en los servicios
     *
     * @param plateChars
     * @param plateNums
     * @param historyItem
     */
    private void invokeCheckPlate(final String plateChars, final String plateNums, final HistoryItem historyItem, final Double latitude, final Double longitude, final Float accuracy) {

        // Cancels any earlier lookup, so a repeated query replaces the previous task rather than
        // running alongside it.
        cancelCheckPlate();

        mTaskCheckPlate = new ServiceTask(getActivity(), R.string.services_loading, new Action[]{new GetPlateTicketsAction(getActivity())});
        mTaskCheckPlate.setCallback(new AsyncCallback<ServiceResult>() {

            @Override public void onSuccess(ServiceResult result) {
                GetTicketsResult ticketsResult = (GetTicketsResult) result.getResult(0);
                List<Ticket> tickets = ticketsResult.getTickets();
                // Sorts newest start time first. For example, tickets starting at 10:00 and 12:00
                // end up in the order 12:00, 10:00, because a ticket that starts earlier compares
                // as greater.
                Collections.sort(tickets, new Comparator<Ticket>() {

                    @Override public int compare(Ticket lhs, Ticket rhs) {
                        if (lhs.init.before(rhs.init)) {
                            return 1;
                        }
                        if (lhs.init.after(rhs.init)) {
                            return -1;
                        }
                        return 0;
                    }

                });

                // An empty server reply is recorded as NOTICKETS. Otherwise the item stays
                // STANDBY, unlike the cache path, which sets OK.
                if (tickets.isEmpty()) {
                    historyItem.setState(HistoryItem.STATE_NOTICKETS);
                }
                else {
                    historyItem.setState(HistoryItem.STATE_STANDBY);
                }

                goToTickets(ticketsResult, plateChars, plateNums, historyItem, false, latitude, longitude, accuracy);
            }

            @Override public void onFailure(int status, String errors) {

                // A status failure shows a fixed connection-error message, while the other failure
                // callback shows the message it received.
                AppsUtils.showToast(getActivity(), R.string.home_error_service_plate_connection);

            }

            @Override public void onFailure(String operation, String message, Throwable cause) {
                AppsUtils.showToast(getActivity(), message);
            }

        });

        final Param pPlate = new Param("matricula", plateChars + plateNums);
        // This request always reports cache_hit as false, since it is only made when the cache did
        // not answer.
        final Param pCacheHit = new Param("cache_hit", false);
        final Param pUser = new Param("usuario", Preferences.getUser(getActivity()));
        // The position parameters may be null when there was no GPS fix.
        final Param pLatitude = new Param("latitud", latitude);
        final Param pLongitude = new Param("longitud", longitude);
        final Param pAccuracy = new Param("precision", accuracy);

        mTaskCheckPlate.execute(pPlate, pCacheHit, pUser, pLatitude, pLongitude, pAccuracy);

    }

    private void cancelCheckPlate() {
        if (mTaskCheckPlate != null) {
            // Passing true asks the task to interrupt its work if it is already running.
            mTaskCheckPlate.cancel(true);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_consult_btn:
                send();
                break;
        }
    }

    /**
     * Gives the host direct access to the plate input fields.
     */
    public EditText getPlateChars() {
        return vPlateChars;
    }

    public EditText getPlateNums() {
        return vPlateNumbers;
    }
}
