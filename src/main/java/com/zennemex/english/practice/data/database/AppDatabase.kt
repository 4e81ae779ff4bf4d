/*
 * Defines the Room database over four entity tables, hands out their DAOs, and builds one
 * process-wide instance on first request. An upgrade from schema 4 runs MIGRATION_4_5. A file from
 * a newer version is wiped and rebuilt on downgrade, while any other upgrade path has no migration
 * registered, so Room refuses to open it.
 */
package com.zennemex.english.practice.data.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.zennemex.english.practice.data.dao.MockTestDao
import com.zennemex.english.practice.data.dao.PracticeRecordDao
import com.zennemex.english.practice.data.dao.QuestionDao
import com.zennemex.english.practice.data.dao.TopicDao
import com.zennemex.english.practice.data.model.MockTestRecord
import com.zennemex.english.practice.data.model.PracticeRecord
import com.zennemex.english.practice.data.model.Question
import com.zennemex.english.practice.data.model.Topic

@Database(entities = [Topic::class, Question::class, PracticeRecord::class, MockTestRecord::class], version = 5, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun topicDao(): TopicDao
    abstract fun questionDao(): QuestionDao
    abstract fun practiceRecordDao(): PracticeRecordDao
    abstract fun mockTestDao(): MockTestDao

    companion object {
        /**
         * This SQL must match the PracticeRecord entity column for column, including the NOT NULL
         * flags, the cascading foreign key and the index name Room derives from
         * Index("questionId"), or Room's schema check rejects the migrated database when it opens.
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""
                    CREATE TABLE IF NOT EXISTS `practice_records` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `questionId` INTEGER NOT NULL,
                        `audioPath` TEXT NOT NULL,
                        `durationSeconds` INTEGER NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        `score` INTEGER NOT NULL,
                        `accuracy` INTEGER NOT NULL,
                        `fluency` INTEGER NOT NULL,
                        `pronunciation` INTEGER NOT NULL,
                        `intonation` INTEGER NOT NULL,
                        `feedback` TEXT NOT NULL,
                        `transcript` TEXT NOT NULL,
                        `mistakesJson` TEXT NOT NULL,
                        `betterVersion` TEXT NOT NULL,
                        `demoText` TEXT NOT NULL,
                        FOREIGN KEY(`questionId`) REFERENCES `questions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                """)
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_practice_records_questionId` ON `practice_records` (`questionId`)")
                
                try {
                    // SQLite accepts a NOT NULL column on an existing table only when a non-null
                    // default is given, so old rows receive 0. Any exception here is caught, and
                    // the migration carries on.
                    db.execSQL("ALTER TABLE questions ADD COLUMN timeLimitSec INTEGER NOT NULL DEFAULT 0")
                } catch (e: Exception) {
                    // column may already exist
                }
            }
        }

        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // Double-checked: the fast path skips the lock once built, and inside the lock
            // INSTANCE is checked again, so racing callers share one database.
            return INSTANCE ?: synchronized(this) {
                // Using applicationContext keeps the database from holding on to whatever Activity
                // or Service was passed in.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "opic_practice_database"
                )
                .addMigrations(MIGRATION_4_5)
                .fallbackToDestructiveMigrationOnDowngrade()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
