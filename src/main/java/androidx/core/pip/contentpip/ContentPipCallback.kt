package androidx.core.pip.contentpip

import androidx.activity.ComponentActivity

/**
 * An interface that needs to be implemented to attach content to pip.
 */
interface ContentPipCallback {
    /**
     * Callback called when the user is about to leave the activity.
     *
     * If this callback returns true, then a fallback will be triggered just after
     * this current callback is executed.
     */
    fun onInitContentPip(): Boolean

    /**
     * Callback called before the content PiP is prepared.
     *
     * It needs to return whether the content PiP should proceed.
     */
    fun onPrepareContentPip(): Boolean

    /**
     * Callback called to attach the content that needs to be shown in the given PiP activity.
     */
    fun onAttachContentPip(pipActivity: ComponentActivity)

    /**
     * Callback called when the content PiP is finished.
     *
     * It hints whether it was dismissed by a user interaction with the PiP window itself.
     */
    fun onFinishContentPip(isDismissed: Boolean)
}
