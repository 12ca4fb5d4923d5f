package com.welvolin.app.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.welvolin.app.core.database.entities.ConversationEntity

@Database(entities = [ConversationEntity::class], version = 1, exportSchema = false)
abstract class SwarmDatabase : RoomDatabase() {
    abstract fun conversationDao(): ConversationDao

    companion object {
        @Volatile
        private var INSTANCE: SwarmDatabase? = null

        /** One database for the whole process, built on first use from the application context. */
        fun getDatabase(context: Context): SwarmDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, SwarmDatabase::class.java, "welvolin.db")
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
