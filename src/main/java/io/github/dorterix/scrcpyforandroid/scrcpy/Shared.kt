package io.github.dorterix.scrcpyforandroid.scrcpy

/** What the scrcpy client and the server agree on. */
object Shared {
    /** The server's list modes; [option] is the server argument that asks for one. */
    enum class ListOptions(val option: String) {
        DISPLAYS("list_displays"),
        ENCODERS("list_encoders"),
        APPS("list_apps"),
        CAMERAS("list_cameras"),
        CAMERA_SIZES("list_camera_sizes"),
    }

    /** The server class that app_process starts. */
    const val SERVER_CLASS = "com.genymobile.scrcpy.Server"

    /** Where the server is pushed when no remote path is configured. */
    const val DEFAULT_SERVER_REMOTE_PATH = "/data/local/tmp/scrcpy-server.jar"
}
