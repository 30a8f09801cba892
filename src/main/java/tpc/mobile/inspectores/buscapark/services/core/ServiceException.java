/*
 * Checked exception that carries a user-facing title and message for service failures. The factory
 * methods that take a Context read string resources for the offline, unavailable, transport and
 * parse cases and set errorCode to -1. newServiceProblem keeps the server's status code and error
 * text and sets no title. getMessage returns the display message, so logs and callers see the text
 * the user sees.
 */
package tpc.mobile.inspectores.buscapark.services.core;

import android.content.Context;

import java.io.IOException;

import tpc.mobile.inspectores.buscapark.R;

public class ServiceException extends Exception {
	private static final long serialVersionUID = -6727734480634635340L;

	private String displayTitle;
	private String displayMsg;

	private final int errorCode;

	/**
	 * Keeps the cause; super(throwable) would use the cause's text as the detail message, but
	 * getMessage is overridden to return displayMsg instead.
	 */
	private ServiceException(Context context, int title, int msg,
			Throwable throwable) {
		super(throwable);
		this.displayTitle = context.getString(title);
		this.displayMsg = context.getString(msg);
		this.errorCode = -1;
	}

	public ServiceException(Context context, int title, int msg) {
		super(context.getString(msg));
		this.displayTitle = context.getString(title);
		this.displayMsg = context.getString(msg);
		this.errorCode = -1;
	}

	/**
	 * For errors the service itself reports: errorCode is the nonzero status from the result and
	 * displayTitle stays null, so a UI must supply its own title.
	 */
	public ServiceException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
		this.displayTitle = null;
		this.displayMsg = msg;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public String getDisplayMsg() {
		return displayMsg;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public static ServiceException newServiceProblem(int errorCode,
			String msg) {
		return new ServiceException(errorCode, msg);
	}

	public static ServiceException newServiceUnaviable(Context context) {
		return new ServiceException(context,
				R.string.services_error_service_unavailable_title,
				R.string.services_error_service_unavailable_msg);
	}

	/**
	 * Uses the same texts as the unavailable case and carries no cause.
	 */
	public static ServiceException newParseResult(Context context) {
		return new ServiceException(context,
				R.string.services_error_service_unavailable_title,
				R.string.services_error_service_unavailable_msg);
	}

	public static ServiceException newErrorResult(Context context,
			IOException ioException) {
		return new ServiceException(context,
				R.string.services_error_service_unavailable_title,
				R.string.services_error_service_unavailable_msg, ioException);
	}
	
	public static ServiceException newErrorResult(Context context,
			IllegalStateException e) {
		return new ServiceException(context,
				R.string.services_error_service_unavailable_title,
				R.string.services_error_service_unavailable_msg, e);
	}


	public static ServiceException newOfflineException(Context context) {
		return new ServiceException(context,
				R.string.services_error_offline_title,
				R.string.services_error_offline_msg);
	}

	@Override
	public String getMessage() {
		return getDisplayMsg();
	}

}
