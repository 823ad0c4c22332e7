/*
 * Keeps the SurfaceView's current Surface in currentSurface and attaches it to NativeCoreFacade
 * for video while latestSession holds a session. Creation and size changes store a valid surface,
 * and they launch an attach on scope only if a session exists. Destruction launches a detach on
 * taskScope and clears the stored surface.
 */
package io.github.dorterix.scrcpyforandroid.widgets

import android.view.Surface
import android.view.SurfaceHolder
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import io.github.dorterix.scrcpyforandroid.NativeCoreFacade
import io.github.dorterix.scrcpyforandroid.scrcpy.Scrcpy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VideoSurfaceCallback(
    private val scope: CoroutineScope,
    private val currentSurface: MutableState<Surface?>,
    private val latestSession: State<Scrcpy.Session.SessionInfo?>,
    private val taskScope: CoroutineScope,
) : SurfaceHolder.Callback {
    override fun surfaceCreated(holder: SurfaceHolder) {
        val surface = holder.surface
        if (!surface.isValid) return
        currentSurface.value = surface
        // Only attach while a session is running
        if (latestSession.value == null) return
        scope.launch {
            NativeCoreFacade.attachVideoSurface(surface)
        }
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int,
    ) {
        // A size change with zero or negative width or height is ignored, so the earlier surface
        // and attachment stay in place.
        if (width <= 0 || height <= 0) return
        if (!holder.surface.isValid) return
        val surface = holder.surface
        currentSurface.value = surface
        if (latestSession.value != null) {
            scope.launch {
                NativeCoreFacade.attachVideoSurface(surface)
            }
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The stored surface is detached, not holder.surface, so if none was stored, nothing is
        // detached.
        val surface = currentSurface.value
        if (surface != null) {
            taskScope.launch {
                NativeCoreFacade.detachVideoSurface(surface)
            }
            // The state is cleared before the launched detach runs, and that coroutine keeps its
            // own captured surface.
            currentSurface.value = null
        }
    }
}
