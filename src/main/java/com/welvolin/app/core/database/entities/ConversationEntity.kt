package com.welvolin.app.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One message of the conversation. role is "user" or "assistant"; emotion is the backend's raw
 * emotion name and agentRole the agent that answered, both null for the user's messages.
 */
@Entity(tableName = "conversations")
data class ConversationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val role: String,
    val content: String,
    val emotion: String? = null,
    val agentRole: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
