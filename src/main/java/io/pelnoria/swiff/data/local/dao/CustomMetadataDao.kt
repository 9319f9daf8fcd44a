/*
 * Room DAO for custom_metadata rows matched on contentHash, which every id parameter binds to; it
 * supports upsert, lookup, observation, delete and a platform-override filter.
 */
package io.pelnoria.swiff.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import io.pelnoria.swiff.data.local.entity.CustomMetadataEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CustomMetadataDao {
    /**
     * Inserts the entity, or updates the existing row when its primary key already exists.
     */
    @Upsert
    suspend fun upsert(entity: CustomMetadataEntity)

    @Query("SELECT * FROM custom_metadata WHERE contentHash = :id")
    suspend fun find(id: String): CustomMetadataEntity?

    @Query("SELECT * FROM custom_metadata WHERE contentHash = :id")
    fun observe(id: String): Flow<CustomMetadataEntity?>

    /**
     * Emits the full table again after any change to custom_metadata.
     */
    @Query("SELECT * FROM custom_metadata")
    fun observeAll(): Flow<List<CustomMetadataEntity>>

    @Query("DELETE FROM custom_metadata WHERE contentHash = :id")
    suspend fun delete(id: String)

    // Only rows that override the platform or the coop flag.
    @Query("SELECT * FROM custom_metadata WHERE (platform IS NOT NULL AND platform != '') OR coop IS NOT NULL")
    suspend fun withPlatformOverride(): List<CustomMetadataEntity>
}
