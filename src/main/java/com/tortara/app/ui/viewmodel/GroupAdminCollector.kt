/*
 * Turns each emitted group entity into the view model's _isGroupAdmin flag.
 */
package com.tortara.app.ui.viewmodel

import com.tortara.app.data.local.entity.GroupEntity
import kotlinx.coroutines.flow.FlowCollector

internal class GroupAdminCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<GroupEntity?> {
    override suspend fun emit(
        value: GroupEntity?
    ) {
        // A null entity or any role other than exactly "ADMIN" yields false; the comparison is
        // case-sensitive.
        viewModel._isGroupAdmin.value = value?.myRole == "ADMIN"
    }
}
