/*
 * Reports an upload result as a snackbar; on success it first invalidates the current directory's
 * cache, then flags a refresh.
 */
package io.github.dorterix.scrcpyforandroid.pages

import io.github.dorterix.scrcpyforandroid.R
import io.github.dorterix.scrcpyforandroid.services.AppRuntime

internal fun showUploadResult(result: Result<String>, model: FileManagerViewModel) {
    result.onSuccess {
        AppRuntime.snackbar(R.string.fm_snack_uploaded, model.currentPath.value)
        // 上传完成后失效相关目录缓存
        model.invalidateCacheForCurrentDirectory()
        model._isRefreshing.value = true
    }
    // The failure text is the exception message, or its class name when the message is null.
    result.exceptionOrNull()?.let {
        AppRuntime.snackbar(
            R.string.fm_snack_upload_failed,
            it.message ?: it.javaClass.simpleName
        )
    }
}
