package io.github.dorterix.scrcpyforandroid.pages

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.github.dorterix.scrcpyforandroid.services.DirectoryDownloadSnapshot
import io.github.dorterix.scrcpyforandroid.services.DirectorySnapshotSession
import io.github.dorterix.scrcpyforandroid.services.FileManagerService
import io.github.dorterix.scrcpyforandroid.services.RemoteFileEntry
import io.github.dorterix.scrcpyforandroid.services.RemoteFileStat
import io.github.dorterix.scrcpyforandroid.storage.Storage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Files tab: the remote folder shown ([_rawPath] as navigated, [_cwd] for display), its cached
 * listings, the sort, the selected entry's details and the downloads waiting for a picked folder.
 */
class FileManagerViewModel(initialPath: String = "/sdcard") : ViewModel() {
    /** A file the user opened; the screen answers it. */
    data class PreviewRequest(
        val path: String,
        val name: String,
        val sizeBytes: Long,
        val maxBytes: Long,
        val sourceModifiedEpochSeconds: Long?,
        val previewOptions: FileManagerService.PreviewOptions,
    )

    /** The crumbs shown (paths from "/") and the one of the current folder. */
    data class BreadcrumbState(val crumbs: List<String>, val selectedIndex: Int)

    val _rawPath = MutableStateFlow(initialPath)
    val _cwd = MutableStateFlow(normalizeDisplayPath(initialPath))
    val currentPath: StateFlow<String> get() = _rawPath

    /** Set to true to list the current folder again; refresh sets it back. */
    val _isRefreshing = MutableLiveData(false)
    val _loadError = MutableStateFlow<String?>(null)
    private val cache = MutableStateFlow<Map<String, List<RemoteFileEntry>>>(emptyMap())
    private val history = mutableListOf<String>()

    val sortField = SortFieldFlow(Storage.appSettings.bundleState, this)
        .stateIn(viewModelScope, SharingStarted.Eagerly, FileManagerSortField.NAME)
    val sortDescending = SortDescendingFlow(Storage.appSettings.bundleState)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The current folder's cached listing, sorted; empty until it is loaded. */
    val entries: StateFlow<List<RemoteFileEntry>> = combine(_rawPath, cache, sortField, sortDescending) { path, map, field, descending ->
        displayedEntries(cachedEntry(map, path), field, descending)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val breadcrumbs = BreadcrumbStateFlow(_cwd, this)
        .stateIn(viewModelScope, SharingStarted.Eagerly, BreadcrumbState(buildPathStack(_cwd.value), 0))
    val canNavigateUp = NotRootFlow(_cwd).stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /** Whether the current folder's listing has arrived (a cached empty listing counts). */
    val isListed = combine(_rawPath, cache) { path, map -> cachedEntry(map, path) != null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val _selectedEntry = MutableStateFlow<RemoteFileEntry?>(null)
    val _selectedStat = MutableStateFlow<RemoteFileStat?>(null)
    val _selectedTargetStat = MutableStateFlow<RemoteFileStat?>(null)
    val _selectedSnapshot = MutableStateFlow<DirectoryDownloadSnapshot?>(null)
    val _detailLoading = MutableStateFlow(false)
    var activeSnapshotSession: DirectorySnapshotSession? = null

    val _pendingTreeDownload = MutableStateFlow<PendingTreeDownload?>(null)
    val _previewRequest = MutableStateFlow<PreviewRequest?>(null)

    private val refreshObserver = Observer<Boolean> { if (it) refresh() }

    init {
        _isRefreshing.observeForever(refreshObserver)
    }

    /** Lists the current folder unless its listing is cached. */
    fun refresh() {
        val path = _rawPath.value
        history.removeAll { it == _cwd.value }
        history += _cwd.value
        viewModelScope.launch {
            if (cachedEntry(cache.value, path) == null) {
                runCatching { withContext(Dispatchers.IO) { FileManagerService.listDirectory(path) } }
                    .onSuccess { list ->
                        cache.value += path to list
                        _loadError.value = null
                    }.onFailure { _loadError.value = it.message ?: it.javaClass.simpleName }
            }
            _isRefreshing.value = false
        }
    }

    fun invalidateCacheForCurrentDirectory() {
        cache.value -= _rawPath.value
    }

    fun jumpToPath(path: String) {
        _rawPath.value = path
        _cwd.value = normalizeDisplayPath(path)
        refresh()
    }

    /** Opens the parent folder; false at the root. */
    fun navigateUp(): Boolean {
        val path = _cwd.value
        if (path == "/") return false
        jumpToPath(path.substringBeforeLast('/').ifEmpty { "/" })
        return true
    }

    fun isDirectoryStat(stat: RemoteFileStat) = stat.isDirectory

    /** The longest visited path at or below [path], so the crumbs keep the way back down. */
    fun longestHistoricalPrefix(path: String): String =
        history.filter { it == path || it.startsWith(path.trimEnd('/') + "/") }.maxByOrNull { it.length } ?: path

    fun requestPreviewFile(
        path: String,
        name: String,
        sizeBytes: Long,
        maxBytes: Long,
        sourceModifiedEpochSeconds: Long?,
        previewOptions: FileManagerService.PreviewOptions,
    ) {
        _previewRequest.value = PreviewRequest(path, name, sizeBytes, maxBytes, sourceModifiedEpochSeconds, previewOptions)
    }

    /** Selects [entry] and loads its stat, its link target's stat and, for a folder, its snapshot. */
    fun showEntryDetails(entry: RemoteFileEntry) {
        clearDetails()
        _selectedEntry.value = entry
        _detailLoading.value = true
        viewModelScope.launch(Dispatchers.IO) { loadEntryDetails(entry, this@FileManagerViewModel) }
    }

    fun clearDetails() {
        _selectedEntry.value = null
        _selectedStat.value = null
        _selectedTargetStat.value = null
        _selectedSnapshot.value = null
        _detailLoading.value = false
        activeSnapshotSession?.let { session ->
            activeSnapshotSession = null
            viewModelScope.launch(Dispatchers.IO) {
                clearDetailsInternal(session)
                session.close()
            }
        }
    }

    override fun onCleared() {
        _isRefreshing.removeObserver(refreshObserver)
        activeSnapshotSession?.close()
    }
}
