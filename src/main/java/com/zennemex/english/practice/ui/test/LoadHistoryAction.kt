/*
 * Loads all saved mock test records into shared state on a coroutine in the given scope, then
 * raises one of two flags depending on whether any records came back. Because it implements () ->
 * Unit, an instance can be passed wherever a plain click lambda is expected.
 */
package com.zennemex.english.practice.ui.test

import androidx.compose.runtime.MutableState
import com.zennemex.english.practice.data.model.MockTestRecord
import com.zennemex.english.practice.data.repository.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoadHistoryAction(
    private val scope: CoroutineScope,
    private val repository: AppRepository,
    private val testHistory: MutableState<List<MockTestRecord>>,
    private val showNoHistoryDialog: MutableState<Boolean>,
    private val showHistory: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        scope.launch {
            testHistory.value = repository.getAllMockTestRecordsList()
            // The check reads the freshly assigned list, and both flags are only ever set to true
            // here, so whoever shows the dialog or history must clear them.
            if (testHistory.value.isEmpty()) {
                showNoHistoryDialog.value = true
            } else {
                showHistory.value = true
            }
        }
    }
}
