/*
 * Keeps the connected scrcpy profile ID in step with the device shortcuts. Each emitted triple is
 * skipped unless the session is active with a known address. The first shortcut matching that
 * address supplies the ID, or "global" when none matches or it has none. The controller is then
 * called only if that ID differs from the session's current one.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.models.ConnectionTarget
import io.github.dorterix.scrcpyforandroid.models.DeviceShortcuts
import io.github.dorterix.scrcpyforandroid.services.EventLogger
import kotlinx.coroutines.flow.FlowCollector

// 已连接时按地址找到对应的设备快捷方式，并同步其 scrcpy 配置 ID（未匹配时为 "global"）
internal class ProfileIdSyncCollector(
    private val viewModel: DeviceTabViewModel,
) : FlowCollector<Triple<Boolean, ConnectionTarget?, DeviceShortcuts>> {
    override suspend fun emit(value: Triple<Boolean, ConnectionTarget?, DeviceShortcuts>) {
        val (active, address, shortcuts) = value
        if (!active || address == null) return
        val profileId =
            shortcuts.firstOrNull { sc -> sc.matchesAddress(address) }?.scrcpyProfileId
                ?: "global"
        // Comparing first means unchanged shortcut emissions cause no sync call and no log entry.
        if (profileId != viewModel.connectionState.value.adbSession.connectedScrcpyProfileId) {
            viewModel.connectionController.syncConnectedScrcpyProfileId(profileId)
            EventLogger.logEvent(R.string.vm_device_switched_profile, profileId)
        }
    }
}
