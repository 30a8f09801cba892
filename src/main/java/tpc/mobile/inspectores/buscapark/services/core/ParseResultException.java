/*
 * Checked exception a Parser throws when a response body cannot become a result;
 * ServiceAction.parseResponse turns it into ServiceException.newParseResult.
 */
package tpc.mobile.inspectores.buscapark.services.core;

public class ParseResultException extends Exception {

	private static final long serialVersionUID = -687434233700105819L;

	public ParseResultException() {
	}

	public ParseResultException(String detailMessage , Throwable throwable) {
		super(detailMessage , throwable);
	}

	public ParseResultException(String detailMessage) {
		super(detailMessage);
	}

	public ParseResultException(Throwable throwable) {
		super(throwable);
	}

}
