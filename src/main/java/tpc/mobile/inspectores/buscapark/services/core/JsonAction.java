/*
 * Binds ServiceAction to Jackson: the class-based constructor builds a JacksonParser for the given
 * result class.
 */
package tpc.mobile.inspectores.buscapark.services.core;

import android.content.Context;

public abstract class JsonAction<R extends Result>
		extends
			ServiceAction<R> {

	public JsonAction(Context context , Class<R> classResult) {
		super(context , new JacksonParser<R>(classResult));
	}

	public JsonAction(Context context , JacksonParser<R> parser) {
		super(context , parser);
	}

}
