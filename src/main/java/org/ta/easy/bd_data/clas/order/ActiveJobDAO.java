/*
 * Room generates a query that returns every OrderDB row unfiltered; an empty table gives an empty
 * list.
 */
package org.ta.easy.bd_data.clas.order;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ActiveJobDAO {
    @Query("SELECT * FROM OrderDB")
    List<OrderDB> getAll();
}
