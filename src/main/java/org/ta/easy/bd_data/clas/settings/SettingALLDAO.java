/*
 * Room generates a query that returns all SettingALL rows, or an empty list when there are none.
 */
package org.ta.easy.bd_data.clas.settings;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface SettingALLDAO {
    @Query("SELECT * FROM SettingALL")
    List<SettingALL> getAll();
}
