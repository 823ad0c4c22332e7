package io.github.dorterix.scrcpyforandroid.services

import android.os.Environment
import java.io.File

/** Folders of the phone's shared storage that the file manager saves into. */
object PublicDirs {
    /** Downloads/Scrcpy: where downloads land when no folder was picked. */
    fun transferDirectory(): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Scrcpy")
}
