/*
 * Room database of two tables, orders and server settings, whose implementation Room generates.
 * AppDB builds the one instance, and callers reach the tables through the two DAO getters.
 */
package org.ta.easy.bd_data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import org.ta.easy.bd_data.clas.order.ActiveJobDAO;
import org.ta.easy.bd_data.clas.order.OrderDB;
import org.ta.easy.bd_data.clas.settings.SettingALL;
import org.ta.easy.bd_data.clas.settings.SettingALLDAO;

/**
 * The app's Room database. Older installs are carried up by the steps in UpdateBDMigrate.
 */
@Database(entities = {OrderDB.class, SettingALL.class}, version = 56, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract SettingALLDAO getSettingALL();

    public abstract ActiveJobDAO activeJobDAO();
}
