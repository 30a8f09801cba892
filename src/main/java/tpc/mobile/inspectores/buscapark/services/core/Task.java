/*
 * Runs the subclass's doExecute on AsyncTask's worker thread, catching ServiceException into a
 * field. On the UI thread it then dismisses the optional progress dialog and routes the outcome to
 * the callback. setCallback must come before execute for anything to be delivered; with no
 * callback the outcome is dropped.
 */
package tpc.mobile.inspectores.buscapark.services.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Ejecuta doExecute en segundo plano y entrega el resultado al AsyncCallback en el hilo de la UI.
 * Con un mensaje, muestra un diálogo de progreso mientras corre.
 */
public abstract class Task<R extends Result> extends AsyncTask<Param, Void, R> {

    private final Context context;
    private final int messageId;
    private ProgressDialog progress;
    private AsyncCallback<R> callback;
    private ServiceException exception;

    public Task(Context context) {
        this(context, 0);
    }

    public Task(Context context, int messageId) {
        this.context = context;
        this.messageId = messageId;
    }

    public void setCallback(AsyncCallback<R> callback) {
        this.callback = callback;
    }

    protected abstract R doExecute(Param... params) throws ServiceException;

    @Override
    protected void onPreExecute() {
        // A messageId of 0 means no dialog; any other value is a string resource shown in an
        // indeterminate dialog.
        if (messageId != 0) {
            progress = ProgressDialog.show(context, null, context.getString(messageId), true);
        }
    }

    @Override
    protected R doInBackground(Param... params) {
        try {
            return doExecute(params);
        } catch (ServiceException e) {
            // The field is written on the worker thread and read in onPostExecute, which AsyncTask
            // runs only after doInBackground has returned.
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result) {
        dismiss();
        if (callback == null) {
            return;
        }
        // A null result from doExecute with no exception still goes to onSuccess.
        if (exception == null) {
            callback.onSuccess(result);
        } else if (exception.getDisplayTitle() == null) {
            // Error informado por el propio servicio (newServiceProblem)
            callback.onFailure(exception.getErrorCode(), exception.getDisplayMsg());
        } else {
            callback.onFailure(exception.getDisplayTitle(), exception.getDisplayMsg(), exception);
        }
    }

    @Override
    protected void onCancelled(R result) {
        dismiss();
    }

    private void dismiss() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
