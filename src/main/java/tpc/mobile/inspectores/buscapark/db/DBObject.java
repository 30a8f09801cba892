/*
 * Marks stored model types and ties each one to its key type.
 */
package tpc.mobile.inspectores.buscapark.db;

import java.io.Serializable;

public interface DBObject<K extends Serializable> {

}
