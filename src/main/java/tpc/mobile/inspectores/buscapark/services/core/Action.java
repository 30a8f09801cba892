package tpc.mobile.inspectores.buscapark.services.core;

import java.util.List;

/**
 * Contract for one remote call whose outcome is a Result subtype R; failures surface as
 * ServiceException.
 */
public interface Action<R extends Result> {

    /**
     * Ejecuta la acción con los parámetros pasados por la interfaz.
     * Solo se envían los parámetros cuyos nombres devuelve la acción como propios.
     *
     * @param params
     * @return Instancia de {@link Result}
     * @throws ServiceException
     */
    R execute(List<Param> params) throws ServiceException;

    /**
     * Varargs form of execute(List), with the same per-name filtering of parameters.
     */
    R execute(Param... params) throws ServiceException;
}
