/*
 * Empty interface that AssetStateDao extends; it declares no methods.
 */
package net.quaritor.snap.database.room.dao.formapps;

public interface AssetStateDaoBase {

}
