/*
 * Declares Room access to BusinessAppEnvironmentRoles: a replace-on-conflict insert, a delete that
 * clears every row, and a lookup of the roleIds string for an integer appId and environmentId.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import room.entities.BusinessAppEnvironmentRole;

import org.jetbrains.annotations.NotNull;

@Dao
public interface BusinessAppEnvironmentRolesDao extends EnvironmentRolesBaseDao {
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertBusinessAppEnvironmentRoles(@NotNull BusinessAppEnvironmentRole businessAppEnvironmentRole);

	@Query("DELETE FROM BusinessAppEnvironmentRoles")
	void delete();

	@Query("SELECT roleIds FROM BusinessAppEnvironmentRoles WHERE appId =:appId AND environmentId =:environmentId")
	@NotNull
	String getRoleIds(int appId,int environmentId);
}
