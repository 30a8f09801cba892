/*
 * Receives either the typed result on success, or an error code or display texts with a cause on
 * failure.
 */
package tpc.mobile.inspectores.buscapark.services.core;

public abstract class AsyncCallback<R extends Result> {

    public abstract void onSuccess(R result);

    public abstract void onFailure(int errorCode, String msg);

    public abstract void onFailure(String displayTitle, String diplayMsg, Throwable e);
}
