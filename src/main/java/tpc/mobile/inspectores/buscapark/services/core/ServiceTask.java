/*
 * Runs a fixed series of actions one after another and gathers their results into one
 * ServiceResult. Every action gets the same growing parameter list: after each action, an optional
 * listener can return extra params built from that action's result, and these are appended for the
 * actions that follow. Cancellation is checked before each action, so a cancel stops the chain and
 * returns the results collected so far. A ServiceException from any action ends doExecute, and the
 * earlier results are not returned.
 */
package tpc.mobile.inspectores.buscapark.services.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ServiceTask extends Task<ServiceResult> {

    protected final static String tag = "BatchTask";

    private Action<?>[] actions;
    private OnPrepareNextExecutionListener onPrepareNextExecutionListener;

    public ServiceTask(Context context, Action<?>... actions) {
        super(context);
        this.actions = actions;
    }

    public ServiceTask(Context context, int messageId, Action<?>... actions) {
        super(context, messageId);
        this.actions = actions;
    }

    public Action<?>[] getActions() {
        return actions;
    }

    public void setOnPrepareNextExecutionListener(OnPrepareNextExecutionListener onPrepareNextExecutionListener) {
        this.onPrepareNextExecutionListener = onPrepareNextExecutionListener;
    }

    @Override
    protected ServiceResult doExecute(Param... params) throws ServiceException {
        List<Result> results = new ArrayList<Result>();
        int i = 0;
        List<Param> listParams = new ArrayList<Param>();
        if (params != null) {
            for (Param param : params) {
                listParams.add(param);
            }
        }
        for (Action<?> action : getActions()) {
            if (this.isCancelled()) {
                break;
            }
            Result result = action.execute(listParams);
            if (onPrepareNextExecutionListener != null) {
                // index is the position of the action that just ran, starting at 0.
                List<Param> newParams = onPrepareNextExecutionListener.onPrepareNextExecution(result, i);
                if (newParams != null && !newParams.isEmpty()) {
                    listParams.addAll(newParams);
                }
            }
            results.add(result);
            i++;
        }

        return new ServiceResult(results);
    }

    public static interface OnPrepareNextExecutionListener {
        List<Param> onPrepareNextExecution(Result result, int index);
    }
}
