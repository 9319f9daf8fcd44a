package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.pelnoria.swiff.data.local.entity.TagEntity

@Dao
interface TagDao {
    /**
     * The name is the key, so a tag saved again replaces its stored row instead of adding one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(tags: List<TagEntity>)

    @Query("SELECT name FROM tags ORDER BY name")
    suspend fun tagNames(): List<String>
}
