/*
 * Contract for turning a service response stream into a typed result.
 */
package tpc.mobile.inspectores.buscapark.services.core;

import java.io.InputStream;

public interface Parser<R extends Result> {

	R parse(InputStream response) throws ParseResultException;
	
}
