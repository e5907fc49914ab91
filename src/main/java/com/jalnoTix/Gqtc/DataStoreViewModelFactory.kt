/*
 * Hands ViewModelProvider a DeviceViewModel built on the given settings repository for any
 * requested class, so the unchecked cast holds only for DeviceViewModel or its supertypes.
 */
package com.jalnoTix.Gqtc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalnoTix.Gqtc.model.DeviceViewModel

class DataStoreViewModelFactory(private val dataStorePreferenceRepository: DataStorePreferenceRepository) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        DeviceViewModel(dataStorePreferenceRepository) as T
}
