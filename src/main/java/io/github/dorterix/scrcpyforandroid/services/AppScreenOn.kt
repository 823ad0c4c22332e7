package io.github.dorterix.scrcpyforandroid.services

import android.app.Activity
import android.view.WindowManager
import java.lang.ref.WeakReference

/** Keeps the app's window on while mirroring; [release] lets the screen sleep again. */
object AppScreenOn {
    private var window: WeakReference<Activity>? = null

    fun acquire(activity: Activity) {
        release()
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window = WeakReference(activity)
    }

    fun release() {
        window?.get()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window = null
    }
}
