/*
 * Backs a settings screen: it exposes account details, update availability, the last sync time,
 * category visibility and player and display choices as StateFlows, and passes each user change on
 * to the repositories, the parental-control manager or WorkManager. The init block starts each
 * loader in its own viewModelScope coroutine. The visible category list is derived by combining
 * three flows: the fetched list, the selected type and the master-unlock flag. Changing any of
 * them recomputes it. WorkManager work is tracked under the unique name "ContentSyncWorker", which
 * is scheduled by the interval picker and cancelled on logout.
 */
package com.cyvabex.ui.settings

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.cyvabex.data.model.CategoryPreference
import com.cyvabex.data.model.UserInfo
import com.cyvabex.data.repository.AuthRepository
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.repository.ConfigRepository
import com.cyvabex.data.repository.ContentRepository
import com.cyvabex.data.repository.UserStatus
import com.cyvabex.data.session.SessionManager
import com.cyvabex.security.ParentalControlManager
import com.cyvabex.workers.ContentSyncWorker
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Hilt supplies every dependency. The Application is used only for WorkManager and for looking up
 * this app's own package info.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val application: Application,
    private val sessionManager: SessionManager,
    private val contentRepository: ContentRepository,
    private val categoryPreferencesRepository: CategoryPreferencesRepository,
    private val authRepository: AuthRepository,
    private val parentalControlManager: ParentalControlManager,
    private val configRepository: ConfigRepository
) : ViewModel() {

    /**
     * Stays null until loadAndRefreshUserInfo, or its demo branch, assigns a value.
     */
    private val _userInfo = MutableStateFlow<UserInfo?>(null)
    val userInfo = _userInfo.asStateFlow()
    
    /**
     * True only when the session username equals the configured demo user. loadAndRefreshUserInfo
     * reads it to choose the demo branch.
     */
    private val _isDemoUser = MutableStateFlow(false)
    val isDemoUser = _isDemoUser.asStateFlow()

    /**
     * Set to true once logout work finishes and never reset here, so observers can treat it as a
     * one-way signal.
     */
    private val _logoutComplete = MutableStateFlow(false)
    val logoutComplete = _logoutComplete.asStateFlow()

    /**
     * Works as a request/acknowledge pair. onUpdateContentClicked raises it and
     * onUpdateRequestHandled lowers it, so the observer must acknowledge after acting or the
     * request stays pending.
     */
    private val _updateRequested = MutableStateFlow(false)
    val updateRequested = _updateRequested.asStateFlow()

    /**
     * Holds every type in one list. Only categoryPreferences exposes it, after filtering.
     */
    private val _allFetchedCategoryPreferences = MutableStateFlow<List<CategoryPreference>>(emptyList())
    /**
     * Compared directly against CategoryPreference.type. The fetched types are "live", "movie" and
     * "series".
     */
    private val _selectedCategoryType = MutableStateFlow("live")
    val selectedCategoryType: StateFlow<String> = _selectedCategoryType.asStateFlow()

    /**
     * Seeded once from the manager. unlockContent and lockContentImmediate update the manager and
     * this flow together, so the category filter reacts at once.
     */
    val isMasterUnlocked = MutableStateFlow(parentalControlManager.isMasterUnlocked())

    /**
     * Read from storage only at construction. After that, onUpdateIntervalSelected is what changes
     * it.
     */
    val autoUpdateIntervalHours = MutableStateFlow(categoryPreferencesRepository.getAutoUpdateInterval())
    
    /**
     * Null means there is no newer build to offer. checkForUpdates sets it after a successful
     * config fetch.
     */
    private val _updateUrl = MutableStateFlow<String?>(null)
    val updateUrl: StateFlow<String?> = _updateUrl.asStateFlow()

    /**
     * Shows "N/A" until observeLastUpdateDate receives its first timestamp.
     */
    private val _lastUpdateDate = MutableStateFlow("N/A")
    val lastUpdateDate: StateFlow<String> = _lastUpdateDate.asStateFlow()

    private val _hasKaraokeCategory = MutableStateFlow(false)
    val hasKaraokeCategory: StateFlow<Boolean> = _hasKaraokeCategory.asStateFlow()

    /**
     * WhileSubscribed(5000) keeps the repository flow collected for five seconds after the last
     * observer leaves. Until the first emission, the given initial value, false here, is shown.
     * The flows below follow the same pattern.
     */
    val isKaraokeEnabled: StateFlow<Boolean> = categoryPreferencesRepository.getKaraokeEnabledFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val isHomeBackgroundEnabled: StateFlow<Boolean> = categoryPreferencesRepository.getHomeBackgroundEnabledFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val isLivePanelAutoFullscreenEnabled: StateFlow<Boolean> = categoryPreferencesRepository.isLivePanelAutoFullscreenEnabledFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val vodPlayerEngine: StateFlow<String> = categoryPreferencesRepository.getVodPlayerEngineFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "VLC")

    val livePlayerEngine: StateFlow<String> = categoryPreferencesRepository.getLivePlayerEngineFlow()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "EXOPLAYER")

    // Categories of the selected type; adult ones only while the master lock is open
    val categoryPreferences: StateFlow<List<CategoryPreference>> = combine(
        _allFetchedCategoryPreferences, 
        _selectedCategoryType, 
        isMasterUnlocked
    ) { allCats, selectedType, isUnlocked ->
        allCats.filter { cat ->
            val isSelectedType = cat.type == selectedType
            // Non-adult categories always pass. Adult ones pass only while unlocked, so relocking
            // drops them from the list without a refetch.
            val isAccessible = !parentalControlManager.isAdultContent(cat.toCategory()) || isUnlocked
            isSelectedType && isAccessible
        }.sortedBy { it.categoryName }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Shows true until the repository emits its stored value.
     */
    val sortContentByRecent: StateFlow<Boolean> = categoryPreferencesRepository.isSortContentByRecentEnabled()
    .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * Each call launches or registers its own asynchronous work, so their results arrive in no
     * fixed order.
     */
    init {
        checkIfDemoUser()
        loadAndRefreshUserInfo()
        fetchAllCategoriesAndPreferences()
        checkForUpdates()
        observeLastUpdateDate()
        checkKaraokeAvailability()
    }

    /**
     * Compares the session username with the demo username from configuration. Any difference,
     * including a null on one side only, gives false.
     */
    private fun checkIfDemoUser() {
        viewModelScope.launch {
            val currentUsername = sessionManager.getUsername()
            val demoUser = configRepository.getDemoUser()
            _isDemoUser.value = currentUsername == demoUser
        }
    }

    /**
     * In the non-demo path the cached info is shown first and then replaced by the refreshed copy.
     * If the refresh returns null, the cached value stays.
     */
    fun loadAndRefreshUserInfo() {
        viewModelScope.launch {
            if (_isDemoUser.value) {
                handleDemoOrTrialUser()
                return@launch
            }

            _userInfo.value = authRepository.getUserInfo()
            val freshInfoResult = authRepository.refreshAndGetUserInfo()
            if (freshInfoResult != null) {
                // An auth value of 0, or a status of Expired, Disabled or Banned in any letter
                // case, is shown as "Expired". For example, status "banned" is displayed as
                // "Expired".
                if (freshInfoResult.auth == 0 || freshInfoResult.status.equals("Expired", ignoreCase = true) || freshInfoResult.status.equals("Disabled", ignoreCase = true) || freshInfoResult.status.equals("Banned", ignoreCase = true)) {
                    _userInfo.value = freshInfoResult.copy(status = "Expired")
                } else {
                    _userInfo.value = freshInfoResult
                }
            }
        }
    }
    
    /**
     * First publishes a fixed placeholder account whose timestamp argument is the current epoch
     * seconds. Only a Trial status then changes it; every other status keeps the placeholder.
     */
    private suspend fun handleDemoOrTrialUser() {
        val initialDemoInfo = UserInfo(
            "Prueba",
            "",
            "Cuenta de Prueba",
            1,
            "Active",
            null,
            "1",
            "1",
            (System.currentTimeMillis() / 1000).toString(),
            "1"
        )
        _userInfo.value = initialDemoInfo

        when (val status = authRepository.checkAndInitializeUser()) {
            is UserStatus.Trial -> {
                // Converts to epoch seconds. For example, 3,600,000 remaining milliseconds puts
                // expDate one hour after now.
                val expirationTimestamp = (System.currentTimeMillis() + status.remainingMillis) / 1000
                _userInfo.value = _userInfo.value?.copy(
                    expDate = expirationTimestamp.toString()
                )
            }
            else -> {}
        }
    }

    /**
     * Internal so the screen can run it again and refresh the karaoke flag.
     */
    internal fun checkKaraokeAvailability() {
        viewModelScope.launch {
            _hasKaraokeCategory.value = contentRepository.hasKaraokeCategory()
        }
    }

    fun toggleLivePanelAutoFullscreen(enabled: Boolean) {
        categoryPreferencesRepository.saveLivePanelAutoFullscreen(enabled)
    }

    private fun observeLastUpdateDate() {
        viewModelScope.launch {
            // Collection lasts for the ViewModel's lifetime. A timestamp of 0 or below is shown as
            // "Nunca"; any other value is formatted as day/month/year with a 24-hour time in the
            // default locale.
            categoryPreferencesRepository.getLastUpdateTimeFlow().collect { timestamp ->
                _lastUpdateDate.value = if (timestamp > 0) {
                    val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                    sdf.format(Date(timestamp))
                } else {
                    "Nunca"
                }
            }
        }
    }

    /**
     * Uses the PackageInfoFlags overload on API 33 and above, and longVersionCode on API 28 and
     * above, truncated to Int. A missing package returns -1, so any positive remote code then
     * counts as newer.
     */
    private fun getCurrentVersionCode(): Int {
        try {
            val pInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.packageManager.getPackageInfo(application.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                application.packageManager.getPackageInfo(application.packageName, 0)
            }
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode.toInt()
            } else {
                pInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            return -1
        }
    }

    /**
     * Firebase Task listeners added without an executor run on the main thread. A missing remote
     * key reads as 0 or an empty string, which clears updateUrl. For example, remote 42 against
     * local 40 with a non-empty URL publishes the URL. A failed fetch only logs and leaves the
     * previous value.
     */
    private fun checkForUpdates() {
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val latestVersionCode = remoteConfig.getLong("latest_version_code").toInt()
                val updateApkUrl = remoteConfig.getString("update_apk_url")
                val currentVersionCode = getCurrentVersionCode()
                
                if (latestVersionCode > currentVersionCode && updateApkUrl.isNotEmpty()) {
                    _updateUrl.value = updateApkUrl
                } else {
                    _updateUrl.value = null
                }
            } else {
                Log.e("UpdateCheck", "Fetch failed", task.exception)
            }
        }
    }

    /**
     * Cancels the same unique work that onUpdateIntervalSelected schedules. The completion flag is
     * set only after both steps, so navigation waits for logout.
     */
    fun onLogoutClicked() { viewModelScope.launch { authRepository.logout(true); WorkManager.getInstance(application).cancelUniqueWork("ContentSyncWorker"); _logoutComplete.value = true } }
    
    fun onUpdateContentClicked() { _updateRequested.value = true }
    fun onUpdateRequestHandled() { _updateRequested.value = false }

    /**
     * Fetches the live, movie and series lists in sequence and replaces the whole list at once.
     * Visibility comes from the stored hidden IDs, so toggles made earlier survive a refetch.
     */
    internal fun fetchAllCategoriesAndPreferences() { viewModelScope.launch { 
        val hiddenIds = categoryPreferencesRepository.getHiddenCategoryIds()
        val liveCats = contentRepository.getAllCategoriesForType("live")
        val vodCats = contentRepository.getAllCategoriesForType("movie")
        val seriesCats = contentRepository.getAllCategoriesForType("series")
        // A category is visible unless its id is in the hidden set. The panel builds this list
        // again each time it opens.
        _allFetchedCategoryPreferences.value = (liveCats + vodCats + seriesCats).map { cat -> CategoryPreference(cat.categoryId, cat.categoryName, cat.type, !hiddenIds.contains(cat.categoryId), parentalControlManager.isAdultContent(cat)) } } 
    }
    
    fun selectCategoryType(type: String) { _selectedCategoryType.value = type }
    
    /**
     * Persists the interval as both the current and the last-scheduled value, then enqueues
     * periodic work that needs a connected network. The UPDATE policy changes the existing
     * "ContentSyncWorker" schedule instead of adding a second one.
     */
    fun onUpdateIntervalSelected(hours: Int) { viewModelScope.launch { categoryPreferencesRepository.saveAutoUpdateInterval(hours); categoryPreferencesRepository.saveLastScheduledInterval(hours); autoUpdateIntervalHours.value = hours; val workManager = WorkManager.getInstance(application); val workRequest = PeriodicWorkRequest.Builder(ContentSyncWorker::class.java, hours.toLong(), TimeUnit.HOURS).setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build(); workManager.enqueueUniquePeriodicWork("ContentSyncWorker", ExistingPeriodicWorkPolicy.UPDATE, workRequest) } }
    
    /**
     * The stored setting is keyed by ID alone, but the in-memory update also matches the type.
     * Until the next fetch, the same ID under another type keeps its old flag.
     */
    fun toggleCategoryVisibility(categoryId: String, isVisible: Boolean, type: String) { viewModelScope.launch { categoryPreferencesRepository.setCategoryVisibility(categoryId, isVisible); _allFetchedCategoryPreferences.value = _allFetchedCategoryPreferences.value.map { if (it.categoryId == categoryId && it.type == type) it.copy(isVisible = isVisible) else it } } }

    /**
     * These setters write through repository properties. The matching StateFlows above change only
     * when the repository flows emit.
     */
    fun toggleKaraoke(enabled: Boolean) { viewModelScope.launch { categoryPreferencesRepository.isKaraokeEnabled = enabled } }

    fun toggleHomeBackground(enabled: Boolean) { viewModelScope.launch { categoryPreferencesRepository.isHomeBackgroundEnabled = enabled } }

    fun setVodPlayerEngine(engine: String) { viewModelScope.launch { categoryPreferencesRepository.vodPlayerEngine = engine } }

    fun setLivePlayerEngine(engine: String) { viewModelScope.launch { categoryPreferencesRepository.livePlayerEngine = engine } }

    fun setSortContentByRecent(enabled: Boolean) {
        viewModelScope.launch {
            categoryPreferencesRepository.setSortContentByRecent(enabled)
        }
    }

    /**
     * Writes the manager first, then the local flow, so the persisted lock state and the displayed
     * list agree.
     */
    fun unlockContent() { parentalControlManager.setMasterUnlocked(true); isMasterUnlocked.value = true }
    fun lockContentImmediate() { parentalControlManager.setMasterUnlocked(false); isMasterUnlocked.value = false }
    fun updatePin(newPin: String) { parentalControlManager.changePin(newPin) }
    /**
     * Returns the manager's verdict directly. This class keeps no attempt count or lockout of its
     * own.
     */
    fun checkPin(input: String): Boolean { return parentalControlManager.validatePin(input) }
}
