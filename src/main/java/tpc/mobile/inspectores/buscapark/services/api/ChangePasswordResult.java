/*
 * Typed result for the cambiopass action that adds nothing to Result, and ignoreUnknown lets
 * Jackson skip extra response keys.
 */
package tpc.mobile.inspectores.buscapark.services.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import tpc.mobile.inspectores.buscapark.services.core.Result;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ChangePasswordResult extends Result implements Serializable {

	private static final long serialVersionUID = -1444839009197636278L;

}
