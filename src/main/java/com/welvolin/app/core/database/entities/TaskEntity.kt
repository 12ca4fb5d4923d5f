/*
 * Defines the Room row for table tasks, keyed by taskId; every nullable field defaults to null.
 */
package com.welvolin.app.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt takes the clock when the object is constructed, not when the row is inserted.
 */
@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey val taskId: String,
    val parentId: String? = null,
    val assignedAgent: String,
    val description: String,
    val state: String,
    val resultJson: String? = null,
    val error: String? = null,
    val approvalPrompt: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null
)
