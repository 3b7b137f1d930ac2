/*
 * Empty interface that AppReplicationsMetaDao extends; it declares no methods.
 */
package net.quaritor.snap.database.room.dao.formapps;

public interface AppReplicationsMetaDaoBase {

}
