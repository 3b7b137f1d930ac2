/*
 * Room data access for one stored user-info record: it can be inserted with replacement, updated,
 * cleared and read back.
 */
package net.quaritor.snap.database.room.dao.workflowapps;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.room.entity.UserInfoEntity;

@Dao
public interface UserInfoDao extends UserInfoDaoBase {

   @Insert(onConflict = OnConflictStrategy.REPLACE)
   void insert(UserInfoEntity userInfoEntity);

   @Update
   void update(UserInfoEntity userInfoEntity);

   @Query("DELETE FROM UserInfoEntity")
   void deleteAll();

   /**
    * Room maps the first row of the result to the return value, and returns null when the table is
    * empty.
    */
   @Query("SELECT * FROM UserInfoEntity")
   UserInfoEntity getUserInfo();
}
