package com.jalnoTix.Gqtc

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The app's settings in DataStore: the language code chosen on the language screen, or the
 * phone's language until one is saved.
 */
class DataStorePreferenceRepository(context: Context) {
    private val dataStore = dataStoreOf(context.applicationContext.preferencesDataStoreFile("settings"))

    val getLanguage: Flow<String> = dataStore.data.map { it[LANGUAGE] ?: Locale.getDefault().language }

    suspend fun setLanguage(language: String) {
        dataStore.edit { it[LANGUAGE] = language }
    }

    companion object {
        private val LANGUAGE = stringPreferencesKey("language")
        private val dataStores = HashMap<File, DataStore<Preferences>>()

        // DataStore allows one instance per file in a process.
        @Synchronized
        private fun dataStoreOf(file: File) =
            dataStores.getOrPut(file) { PreferenceDataStoreFactory.create { file } }
    }
}
