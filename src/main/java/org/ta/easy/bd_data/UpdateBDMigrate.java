package org.ta.easy.bd_data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class UpdateBDMigrate {
    public static final Migration MIGRATION_21_22 = new Migration(21, 22) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The column has no default, so existing OrderDB rows get NULL in canceledReason.
            database.execSQL("ALTER TABLE OrderDB ADD COLUMN canceledReason TEXT");
        }
    };
    public static final Migration MIGRATION_46_47 = new Migration(46, 47) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // IF NOT EXISTS leaves an existing settingsservervoip table as it is, without checking
            // its columns.
            database.execSQL("CREATE TABLE IF NOT EXISTS `settingsservervoip` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `status` TEXT, `responseSettingsServerVoip` TEXT)");
        }
    };

    /**
     * Room needs a migration for every version step it crosses, so this empty one moves the
     * version from 47 to 48 and leaves the schema unchanged.
     */
    public static final Migration MIGRATION_47_48 = new Migration(47, 48) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Пустая миграция
        }
    };

    /**
     * Another no-op step, so Room has a path from 48 to 49.
     */
    public static final Migration MIGRATION_48_49 = new Migration(48, 49) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Пустая миграция
        }
    };

    /**
     * Drops and recreates socketMessageAuctionData, so every row it held is lost. id is INTEGER
     * PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a deleted row.
     */
    public static final Migration MIGRATION_49_50 = new Migration(49, 50) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Удаляем старую таблицу, если она существует
            database.execSQL("DROP TABLE IF EXISTS socketMessageAuctionData");

            // Создаем таблицу заново
            database.execSQL("CREATE TABLE IF NOT EXISTS `socketMessageAuctionData` (" +
                    "`id` INTEGER PRIMARY KEY, " +
                    "`orderId` INTEGER, " +
                    "`cost` REAL, " +
                    "`distance` INTEGER, " +
                    "`time` INTEGER, " +
                    "`expiresVia` INTEGER, " +
                    "`driver` TEXT)");
        }
    };

    /**
     * SQLite accepts a NOT NULL column in ADD COLUMN only when it has a non-null default, so every
     * existing row gets 0.
     */
    public static final Migration MIGRATION_50_51 = new Migration(50, 51) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Добавляем колонку timeGetMessageInSocket
            database.execSQL("ALTER TABLE socketMessageAuctionData ADD COLUMN timeGetMessageInSocket INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Existing orders get NULL in auction.
     */
    public static final Migration MIGRATION_51_52 = new Migration(51, 52) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Добавляем колонку auction в таблицу OrderDB
            database.execSQL("ALTER TABLE OrderDB ADD COLUMN auction TEXT");
        }
    };

    /**
     * Same NOT NULL DEFAULT 0 rule as the step from 50, here for timeProgressbar.
     */
    public static final Migration MIGRATION_52_53 = new Migration(52, 53) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Добавляем колонку timeProgressbar
            database.execSQL("ALTER TABLE socketMessageAuctionData ADD COLUMN timeProgressbar INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_53_54 = new Migration(53, 54) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Проверяем, существует ли таблица socketMessageAuctionData
            Cursor tableCheck = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='socketMessageAuctionData'");
            // moveToFirst returns true only when sqlite_master has a row for that table name. The
            // cursor is closed right after the check.
            boolean tableExists = false;
            if (tableCheck != null) {
                tableExists = tableCheck.moveToFirst();
                tableCheck.close();
            }

            // With no table to upgrade, the table is created in its final layout and the method
            // returns before the column checks. In this layout timeProgressbar allows NULL, unlike
            // the column added in the step from 52.
            if (!tableExists) {
                // Таблица не существует, создаем с полной структурой
                database.execSQL("CREATE TABLE IF NOT EXISTS `socketMessageAuctionData` (" +
                        "`id` INTEGER PRIMARY KEY, " +
                        "`orderId` INTEGER, " +
                        "`cost` REAL, " +
                        "`distance` INTEGER, " +
                        "`time` INTEGER, " +
                        "`expiresVia` INTEGER, " +
                        "`driver` TEXT, " +
                        "`timeGetMessageInSocket` INTEGER NOT NULL DEFAULT 0, " +
                        "`timeProgressbar` INTEGER)");
                return;
            }

            // Проверяем, есть ли колонка timeGetMessageInSocket
            boolean hasTimeGetMessageInSocket = false;

            Cursor cursor = database.query("PRAGMA table_info(socketMessageAuctionData)");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String columnName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    if ("timeGetMessageInSocket".equals(columnName)) {
                        hasTimeGetMessageInSocket = true;
                        break;
                    }
                }
                cursor.close();
            }

            // SQLite cannot change a column definition in place, so the table is rebuilt: create
            // it under a temporary name, copy the rows, drop the original, then rename the copy.
            // The drop must come before the rename, because the name is taken until then. The
            // SELECT reads timeProgressbar from the old table, so that column must already exist
            // there. Without timeGetMessageInSocket, only that column is added, with default 0.
            if (hasTimeGetMessageInSocket) {
                // Колонка есть: пересоздаем таблицу с правильной структурой
                database.execSQL("CREATE TABLE `socketMessageAuctionData_new` (`id` INTEGER PRIMARY KEY, `orderId` INTEGER, `cost` REAL, `distance` INTEGER, `time` INTEGER, `expiresVia` INTEGER, `driver` TEXT, `timeGetMessageInSocket` INTEGER NOT NULL DEFAULT 0, `timeProgressbar` INTEGER)");

                // Копируем данные из старой таблицы в новую
                database.execSQL("INSERT INTO `socketMessageAuctionData_new` (id, orderId, cost, distance, time, expiresVia, driver, timeGetMessageInSocket, timeProgressbar) SELECT id, orderId, cost, distance, time, expiresVia, driver, timeGetMessageInSocket, timeProgressbar FROM `socketMessageAuctionData`");

                // Удаляем старую таблицу
                database.execSQL("DROP TABLE `socketMessageAuctionData`");

                // Переименовываем новую таблицу
                database.execSQL("ALTER TABLE `socketMessageAuctionData_new` RENAME TO `socketMessageAuctionData`");
            } else {
                // Колонки нет - добавляем её
                database.execSQL("ALTER TABLE socketMessageAuctionData ADD COLUMN timeGetMessageInSocket INTEGER NOT NULL DEFAULT 0");
            }
        }
    };

    /**
     * Empty step so Room has a path from 54 to 55.
     */
    public static final Migration MIGRATION_54_55 = new Migration(54, 55) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Пустая миграция
        }
    };

    /**
     * Repeats the checks and branches of MIGRATION_53_54 for a database arriving at version 55.
     */
    public static final Migration MIGRATION_55_56 = new Migration(55, 56) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Проверяем, существует ли таблица socketMessageAuctionData
            Cursor tableCheck = database.query("SELECT name FROM sqlite_master WHERE type='table' AND name='socketMessageAuctionData'");
            boolean tableExists = false;
            if (tableCheck != null) {
                tableExists = tableCheck.moveToFirst();
                tableCheck.close();
            }

            if (!tableExists) {
                // Таблица не существует, создаем с полной структурой
                database.execSQL("CREATE TABLE IF NOT EXISTS `socketMessageAuctionData` (" +
                        "`id` INTEGER PRIMARY KEY, " +
                        "`orderId` INTEGER, " +
                        "`cost` REAL, " +
                        "`distance` INTEGER, " +
                        "`time` INTEGER, " +
                        "`expiresVia` INTEGER, " +
                        "`driver` TEXT, " +
                        "`timeGetMessageInSocket` INTEGER NOT NULL DEFAULT 0, " +
                        "`timeProgressbar` INTEGER)");
                return;
            }

            // Проверяем наличие поля через PRAGMA table_info
            boolean hasTimeGetMessageInSocket = false;

            // hasTimeGetMessageInSocket stays false when the cursor is null or no row has that
            // name.
            Cursor cursor = database.query("PRAGMA table_info(socketMessageAuctionData)");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String columnName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    if ("timeGetMessageInSocket".equals(columnName)) {
                        hasTimeGetMessageInSocket = true;
                        break;
                    }
                }
                cursor.close();
            }

            // The rebuild declares every column again, so afterwards timeProgressbar accepts NULL
            // whatever constraint it had before. Rows keep their values through the INSERT ...
            // SELECT.
            if (hasTimeGetMessageInSocket) {
                // Создаем новую таблицу с правильной структурой
                database.execSQL("CREATE TABLE `socketMessageAuctionData_new` (`id` INTEGER PRIMARY KEY, `orderId` INTEGER, `cost` REAL, `distance` INTEGER, `time` INTEGER, `expiresVia` INTEGER, `driver` TEXT, `timeGetMessageInSocket` INTEGER NOT NULL DEFAULT 0, `timeProgressbar` INTEGER)");

                // Копируем существующие данные
                database.execSQL("INSERT INTO `socketMessageAuctionData_new` (id, orderId, cost, distance, time, expiresVia, driver, timeGetMessageInSocket, timeProgressbar) SELECT id, orderId, cost, distance, time, expiresVia, driver, timeGetMessageInSocket, timeProgressbar FROM `socketMessageAuctionData`");

                // Удаляем старую таблицу
                database.execSQL("DROP TABLE `socketMessageAuctionData`");

                // Переименовываем новую таблицу
                database.execSQL("ALTER TABLE `socketMessageAuctionData_new` RENAME TO `socketMessageAuctionData`");
            } else {
                // Добавляем поле, так как его нет
                database.execSQL("ALTER TABLE socketMessageAuctionData ADD COLUMN timeGetMessageInSocket INTEGER NOT NULL DEFAULT 0");
            }
        }
    };
}
