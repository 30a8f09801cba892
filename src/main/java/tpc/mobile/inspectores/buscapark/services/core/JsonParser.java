/*
 * Subtype of Parser that groups the JSON parsers and adds no methods.
 */
package tpc.mobile.inspectores.buscapark.services.core;

public interface JsonParser<R extends Result>
		extends
			Parser<R> {

}
