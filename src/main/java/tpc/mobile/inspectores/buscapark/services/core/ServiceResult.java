package tpc.mobile.inspectores.buscapark.services.core;

import java.util.List;

/**
 * Resultados de las acciones de un ServiceTask, en el orden en que se ejecutaron.
 */
public class ServiceResult extends Result {

    private final List<Result> results;

    public ServiceResult(List<Result> results) {
        // The status and errors inherited from Result stay at 0 and null.
        this.results = results;
    }

    /**
     * index is the action's position in execution order; out of range throws
     * IndexOutOfBoundsException.
     */
    public Result getResult(int index) {
        return results.get(index);
    }
}
