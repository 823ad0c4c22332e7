package androidx.core.pip.contentpip

import android.view.Window
import androidx.lifecycle.LifecycleObserver

/**
 * An opaque object identifying a [ContentPipCallback] registration on an activity,
 * used to unregister it again.
 *
 * @see enablePipOnAppSwitch
 * @see disablePipOnAppSwitch
 */
class ContentPipToken internal constructor(
    internal val onUserLeaveHintListener: Runnable,
    internal val lifecycleObserver: LifecycleObserver,
    internal val originalWindowCallback: Window.Callback
)
