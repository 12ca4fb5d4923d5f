package com.welvolin.app.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.welvolin.app.core.database.entities.ConversationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ConversationDao {
    /** Oldest first; emits again whenever a message is inserted. */
    @Query("SELECT * FROM conversations ORDER BY timestamp ASC, id ASC")
    fun getAllConversations(): Flow<List<ConversationEntity>>

    @Insert
    suspend fun insert(conversation: ConversationEntity)
}
