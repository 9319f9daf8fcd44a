/*
 * Declares Room access to the gotd table: a batch upsert that overwrites clashing rows, a read of
 * all rows ordered by date, and deletion of rows by a list of ids.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.pelnoria.swiff.data.local.entity.GotdEntity

@Dao
interface GotdDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entities: List<GotdEntity>)

    @Query("SELECT * FROM gotd ORDER BY date")
    suspend fun all(): List<GotdEntity>

    @Query("DELETE FROM gotd WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<String>)
}
