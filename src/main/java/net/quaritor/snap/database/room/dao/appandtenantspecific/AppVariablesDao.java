/*
 * Declares Room access to one JSON string per app and environment: read it, write it with
 * replace-on-conflict, or delete it, each keyed by the AppId and EnvironmentId pair.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.database.entity.AppVariablesEntity;

@Dao
public interface AppVariablesDao extends AppSpecificDao {

	@Query("SELECT Json FROM AppVariablesEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
	String getAppVariablesJson(String appId, String environmentId);

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	void insertAppVariables(AppVariablesEntity appVariables);

	@Query("DELETE FROM AppVariablesEntity WHERE AppId = :appId AND EnvironmentId = :environmentId")
	void deleteAppVariables(String appId, String environmentId);
}
