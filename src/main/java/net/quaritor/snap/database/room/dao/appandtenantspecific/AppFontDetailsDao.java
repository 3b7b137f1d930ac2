/*
 * Room DAO contract for font rows keyed by app, environment and font id. It offers a bulk insert
 * with replace, IsLatest updates per font or per app and environment, and timestamp and
 * download-flag updates per font. Its queries find fonts flagged latest in no row and latest fonts
 * not yet downloaded.
 */
package net.quaritor.snap.database.room.dao.appandtenantspecific;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.database.entity.AppFontDetailsEntity;

import org.jetbrains.annotations.NotNull;

@Dao
public interface AppFontDetailsDao extends AppFontDetailsBaseDao {

  @Insert(onConflict = REPLACE)
  void insertAll(@NotNull List<AppFontDetailsEntity> appFontDetailsEntities);

  @Query("UPDATE AppFontDetailsEntity SET IsLatest = :isLatest WHERE AppId = :appID AND EnvironmentId = :environmentId AND FontId = :fontId")
  void updateIsLatestByFont(@NotNull final String appID, @NotNull final String environmentId,
      @NotNull final String fontId, boolean isLatest);

  @Query("UPDATE AppFontDetailsEntity SET IsLatest = :isLatest WHERE AppId = :appID AND EnvironmentId = :environmentId")
  void updateIsLatestByAppAndEnvironment(@NotNull final String appID,
      @NotNull final String environmentId, boolean isLatest);

  /**
   * SUM over the 0/1 flag is 0 only when no row of a font is latest: rows 0,0 give 0 and the font
   * is returned, while rows 0,1 give 1 and it is not.
   */
  @Query("SELECT FontId FROM AppFontDetailsEntity GROUP BY FontId HAVING SUM(IsLatest) = 0")
  @NotNull
  List<String> getFontIdsNotLatest();

  @Query("UPDATE AppFontDetailsEntity SET TimeStamp = :timeStamp,IsDownload = :isDownload WHERE FontId = :fontId")
  void updateTimeStampAndDownload(@NotNull final String timeStamp, boolean isDownload, @NotNull final String fontId);

  @Query("DELETE FROM AppFontDetailsEntity WHERE FontId IN (:fontIds)")
  void deleteByFontIds(@NotNull List<String> fontIds);

  @Query("SELECT DISTINCT * FROM AppFontDetailsEntity WHERE IsLatest = 1 AND IsDownload = 0")
  @NotNull
  List<AppFontDetailsEntity> getNotDownloadedLatest();

  /**
   * TimeStamp sorts as stored text, so the newest value comes first only if the strings sort in
   * time order.
   */
  @Query("SELECT TimeStamp FROM AppFontDetailsEntity WHERE FontId = :fontId ORDER BY TimeStamp DESC")
  @NotNull
  String getLatestTimeStamp(@NotNull String fontId);
}
