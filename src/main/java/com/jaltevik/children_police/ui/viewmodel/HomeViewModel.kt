/*
 * Reads the shared data held in FlowData and publishes its marketing ad and dialect list as
 * read-only state flows. Each loader waits in viewModelScope for the first non-null value of
 * FlowData.decryptedDataFlow. Calling a loader before that data arrives simply suspends until it
 * does.
 */
package com.jaltevik.children_police.ui.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jaltevik.children_police.data.datasource.remote.api.AppAd
import com.jaltevik.children_police.data.model.Dialect
import com.jaltevik.children_police.utils.FlowData
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor( ) :
    ViewModel() {
    private val companyAdResponse = MutableStateFlow<AppAd?>(null)
    val companyAd: StateFlow<AppAd?> = companyAdResponse.asStateFlow()
    private val _languages = MutableStateFlow<List<Dialect>?>(null)
    val languages: StateFlow<List<Dialect>?> = _languages.asStateFlow()

    fun getCompanyAds() {
        viewModelScope.launch {
            val data = FlowData.decryptedDataFlow.filterNotNull().first()
            // The ad is published only when its show flag is set; otherwise companyAd keeps its
            // previous value, which is null at first.
            if (data.marketingData.show) {
                companyAdResponse.value = data.marketingData
            }
        }
    }

    fun loadLanguagesIfNeeded() {
        viewModelScope.launch {
            // Once a list is loaded, later calls return at once and reuse it. Two calls made
            // before the first one finishes both wait and assign.
            if (_languages.value != null) return@launch
            var data = FlowData.decryptedDataFlow.filterNotNull().first()
            _languages.value = data.dialects

        }
    }
}
