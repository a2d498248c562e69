/*
 * Shows the dialect picker: LanguagesScreen collects the dialect list from HomeViewModel and keeps
 * the current selection, the set of downloaded dialect ids, per-dialect download progress and the
 * running downloaders in remembered Compose state. On entry a one-time effect logs analytics,
 * starts list loading, extracts bundled dialects on the IO dispatcher and drops the selected
 * dialect from the downloaded set when the decrypted dialect list lacks it. A tap on a row either
 * selects the dialect, persisting it and then navigating home on the first run or back otherwise,
 * or starts a LanguageDownloader whose callbacks rewrite that dialect's entry in downloadStates.
 * The state goes to LanguagesScreenContent; LanguagesListContent and LanguageListColumn lay the
 * rows out through LanguageListItem, buildLanguageCardState derives a row's flags from the shared
 * set and map, and LanguageItem draws one row from such flags.
 */
package com.jaltevik.children_police.ui.screens

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavController
import com.jaltevik.children_police.MainViewModel
import com.jaltevik.children_police.R
import com.jaltevik.children_police.data.model.Dialect
import com.jaltevik.children_police.ui.screens.dialogs.ToastDialog
import com.jaltevik.children_police.ui.theme.dimens
import com.jaltevik.children_police.ui.viewmodel.HomeViewModel
import com.jaltevik.children_police.utils.AnalyticsLogger
import com.jaltevik.children_police.utils.FlowData
import com.jaltevik.children_police.utils.ToastType
import com.jaltevik.children_police.utils.countryCode
import com.jaltevik.children_police.utils.isNetworkAvailable
import com.jaltevik.children_police.utils.managers.BundledLanguageManager
import com.jaltevik.children_police.utils.managers.LanguageDownloader
import com.jaltevik.children_police.utils.managers.PrefsManager
import java.io.File
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Forwards to the view model; the entry effect runs it in its own child coroutine, so it does not
 * delay the bundled-asset work or the pruning step.
 */
private fun loadLanguages(viewModel: HomeViewModel) {
    viewModel.loadLanguagesIfNeeded()
}

/**
 * Expects to be called off the main thread, as the entry effect does on Dispatchers.IO. It merges
 * the dialect ids returned by ensureBundledAssets into downloadedDialects, persists the merged set
 * and records a FILE_PATH_<id> for each one. An empty result changes neither state nor prefs.
 * Example: current {"egyp"} and extracted {"sham"} give {"egyp","sham"}, and FILE_PATH_sham is set
 * to filesDir/sham.zip.
 */
private suspend fun ensureBundledLanguages(
    context: Context,
    downloadedDialects: MutableState<Set<String>>
) {
    val extracted = BundledLanguageManager.ensureBundledAssets(context)
    if (extracted.isNotEmpty()) {
        // The read-modify-write of downloadedDialects runs on the main dispatcher, the same thread
        // as the entry effect and the click handlers that also change this set, so their updates
        // are not interleaved.
        withContext(Dispatchers.Main) {
            val newDialects = downloadedDialects.value + extracted
            downloadedDialects.value = newDialects
            // Set plus set builds a new set, so an id that was already downloaded is kept once and
            // the stored set is never mutated in place.
            PrefsManager.set("DOWNLOADED_DIALECTS", downloadedDialects.value)
            for (lang in extracted) {
                // The zip path is built here from the dialect id; it is not returned by
                // ensureBundledAssets.
                PrefsManager.set("FILE_PATH_$lang", File(context.filesDir, "$lang.zip").absolutePath)
            }
        }
    }
}

/**
 * Country code groups that suggestedDialectForCountry checks; codes are upper-case two-letter ISO
 * codes.
 */
private val shamCountries = setOf("JO", "PS", "LB", "SY", "IQ")
private val maghrebCountries = setOf("MA", "DZ", "TN", "LY", "MR")
private val glfCountries = setOf("AE", "SA", "QA", "OM", "BH", "KW")

/**
 * Upper-cases the code with Locale.ENGLISH so the match does not depend on the device locale, then
 * picks the first matching branch. Examples: "eg" gives "egyp", "lb" gives "sham", "TN" gives
 * "moro", and both a Gulf code such as "KW" and any unlisted code such as "US" give "glf1".
 */
private fun suggestedDialectForCountry(code: String): String = when (code.uppercase(Locale.ENGLISH)) {
    "EG" -> "egyp"
    in shamCountries -> "sham"
    in maghrebCountries -> "moro"
    in glfCountries -> "glf1"
    else -> "glf1"
}

/**
 * The view model defaults to the Hilt-provided HomeViewModel for the current navigation entry;
 * mainViewModel carries the selection shared with the rest of the app.
 */
@Composable
fun LanguagesScreen(
    navController: NavController,
    mainViewModel: MainViewModel,
    model: HomeViewModel = hiltViewModel()
) {
    // Passed on as the State object itself, so the list is read inside the content and only that
    // part recomposes when the list changes.
    val languages = model.languages.collectAsState()
    val context = LocalContext.current

    // Seeded once from the view model; later changes to mainViewModel.selectedLanguage do not
    // reach this copy, only onChooseLanguage writes it.
    val selectedLanguage = remember { mutableStateOf(mainViewModel.selectedLanguage.value) }
    // Fixed at first composition: an empty selection becomes null, so no row matches it in
    // buildLanguageCardState. onChooseLanguage does not update it, so the highlight shows the
    // selection the screen was opened with.
    val selectedLanguageOrNull = remember {
        mutableStateOf<String?>(if (selectedLanguage.value.isEmpty()) null else selectedLanguage.value)
    }
    // Computed once per entry from the device country, e.g. a country code of "SY" suggests
    // "sham".
    val suggestedLanguageId = remember { suggestedDialectForCountry(countryCode(context)) }
    val coroutineScope = rememberCoroutineScope()
    // True only when the decrypted dialect list is loaded and contains the selected id; when
    // decryptedData or its dialects are null the result is false. It is recomputed on every
    // recomposition, but the remembered values and the entry effect below use the value from the
    // first composition.
    val isExists = FlowData.decryptedData?.dialects?.let {
        FlowData.decryptedData?.dialects?.map { it.id }?.contains(selectedLanguage.value)
    } ?: false
    // Первый запуск, либо выбранный диалект отсутствует в списке диалектов.
    val isFirstFetch = remember {
        // FIRST_FETCH defaults to true when absent, and a value stored under another type
        // (ClassCastException) is also treated as a first fetch. Because the result is remembered,
        // a dialect list that arrives after the first composition does not change it.
        val firstFetch = try {
            PrefsManager.preferences.getBoolean("FIRST_FETCH", true)
        } catch (e: ClassCastException) {
            true
        }
        mutableStateOf(
            firstFetch || (!isExists && FlowData.decryptedData?.dialects != null)
        )
    }
    // Starts from the persisted DOWNLOADED_DIALECTS set, or from an empty set when the key holds
    // another type. getStringSet returns the given default when the key is absent, so the !!
    // holds. The shown updates replace this value with a new set built by + or - and do not mutate
    // the returned set.
    val downloadedDialects = remember {
        mutableStateOf<Set<String>>(
            try {
                PrefsManager.preferences.getStringSet(
                    "DOWNLOADED_DIALECTS",
                    setOf()
                )!!
            } catch (e: ClassCastException) {
                setOf()
            }
        )
    }
    // Raised when there is no network or a download fails, and cleared by dismissing the
    // ToastDialog at the end of this function.
    val showNetworkToast = remember { mutableStateOf(false) }

    // Per-dialect progress keyed by dialect id; a missing entry means the row is idle. Snapshot
    // maps let each change recompose the rows that read them.
    val downloadStates = remember { mutableStateMapOf<String, LanguageLoadState>() }
    // Holds the running downloader per dialect id; an entry blocks a second download of the same
    // dialect until a completion or error path removes it.
    val downloaders = remember { mutableStateMapOf<String, LanguageDownloader>() }

    // Key for the DisposableEffect below: a new owner disposes the old result and builds a new
    // one.
    val owner = LocalLifecycleOwner.current

    /**
     * Пользователь выбрал язык в списке.
     * Если [isFirstFetch] — первая установка: пишем `FIRST_LAUNCH_DATE`, `FIRST_FETCH = false`,
     * переходим на Home и убираем Languages из стека.
     * Если это не первый запуск — возвращаемся назад.
     */
    fun onChooseLanguage(dialect: Dialect) {
        selectedLanguage.value = dialect.id
        mainViewModel.setSelectedLanguage(dialect.id)
        // The check fails only when dialect.id is empty; then nothing is logged, persisted or
        // navigated, although both selection states already hold the empty id.
        if (selectedLanguage.value.isNotEmpty()) {
            AnalyticsLogger.logLanguageSelect(selectedLanguage.value)
            AnalyticsLogger.logLanguageSelectReadable(
                selectedLanguage.value,
                isFirstFetch.value
            )
            PrefsManager.set("SELECTED_LANGUAGE", selectedLanguage.value)
            if (isFirstFetch.value) {
                // timeInMillis is milliseconds since the epoch, so the locale given to Calendar
                // does not change the stored FIRST_LAUNCH_DATE.
                val calendar = Calendar.getInstance(Locale("en"))
                val date = calendar.timeInMillis
                PrefsManager.set("FIRST_LAUNCH_DATE", date)
                // Clearing FIRST_FETCH means the next visit is not treated as a first run unless
                // the selected dialect is missing from the decrypted list again.
                PrefsManager.set("FIRST_FETCH", false)
                navController.navigate(route = "home") {
                    popUpTo("languages") { inclusive = true }
                }
            } else {
                navController.navigateUp()
            }
        }
    }

    /** Нажали «Скачать» в строке языка: логируем, показываем прогресс, стартуем [LanguageDownloader]. */
    fun onDownloadLanguage(dialect: Dialect) {
        // Ignores the tap while this dialect is downloading or unzipping, or while a downloader is
        // registered for it; for example, a second tap on the same row during a download returns
        // here.
        if (downloadStates[dialect.id]?.isDownloading == true || downloadStates[dialect.id]?.isUnzipping == true || downloaders[dialect.id] != null) {
            return
        }
        // Without network the attempt is logged as a failure with reason "no_network" and only the
        // toast is shown; no progress entry or downloader is created.
        if (!isNetworkAvailable(context)) {
            AnalyticsLogger.logLanguageDownloadReadable(
                dialect.id,
                isFirstFetch.value,
                "failure",
                "no_network"
            )
            showNetworkToast.value = true
            return
        }
        AnalyticsLogger.logLanguageDownload(dialect.id)
        AnalyticsLogger.logLanguageDownloadReadable(
            dialect.id,
            isFirstFetch.value,
            "started"
        )
        // The progress entry is written before the downloader starts, so the row shows 0% at once.
        // The downloader is registered before startDownloading, so the guard above already rejects
        // a repeat tap during startup.
        downloadStates[dialect.id] = LanguageLoadState(isDownloading = true, progress = 0f)
        val downloader = LanguageDownloader(context, dialect.id)
        downloaders[dialect.id] = downloader

        // A null zipURL is passed as an empty string. Each onProgress replaces the entry with the
        // new fraction. onUnzipStart copies the current entry, or a default one if missing, with
        // progress 1.0 and the unzipping flag. onError logs the reason, removes both map entries
        // so the row shows its download button again and a retry passes the guard, and raises the
        // network toast.
        downloader.startDownloading(
            dialect.zipURL ?: "",
            onProgress = { p ->
                downloadStates[dialect.id] = LanguageLoadState(isDownloading = true, progress = p)
            },
            onUnzipStart = {
                val state = downloadStates[dialect.id] ?: LanguageLoadState()
                downloadStates[dialect.id] = state.copy(isDownloading = false, progress = 1.0f, isUnzipping = true)
            },
            onComplete = {
                coroutineScope.launch {
                    // Runs inside coroutineScope from rememberCoroutineScope, which is cancelled
                    // when this screen leaves composition; the success handler receives the maps
                    // and states it has to update.
                    onLanguageDownloadSuccess(
                        dialect,
                        context,
                        downloadStates,
                        downloaders,
                        isFirstFetch,
                        downloadedDialects
                    )
                }
            },
            onError = { reason ->
                AnalyticsLogger.logLanguageDownloadReadable(
                    dialect.id,
                    isFirstFetch.value,
                    "failure",
                    reason
                )
                downloadStates.remove(dialect.id)
                downloaders.remove(dialect.id)
                showNetworkToast.value = true
            }
        )
    }

    // Keyed on Unit, so the body runs once each time the screen enters composition. Analytics are
    // logged first; list loading and bundled-asset extraction then run as concurrent child
    // coroutines, and the pruning step below runs straight after launching them, without waiting
    // for either.
    LaunchedEffect(Unit) {
        AnalyticsLogger.logOpen("languages")
        AnalyticsLogger.logLanguageOpenReadable(isFirstFetch.value)
        // The first-install event is logged only when the screen opens in first-fetch mode.
        if (isFirstFetch.value) AnalyticsLogger.logOpenLanguagesFirstInstallOnce()
        launch { loadLanguages(model) }
        // Extraction works with files, so it runs on Dispatchers.IO; ensureBundledLanguages
        // switches back to the main dispatcher for its state writes.
        launch(Dispatchers.IO) { ensureBundledLanguages(context, downloadedDialects) }
        // When the selected dialect is not in the decrypted list, including when that list is not
        // loaded yet, its id is removed from the downloaded set and the set is persisted. Example:
        // selected "sham" with {"egyp","sham"} stored leaves {"egyp"}.
        if (!isExists) {
            downloadedDialects.value = downloadedDialects.value - selectedLanguage.value
            PrefsManager.set("DOWNLOADED_DIALECTS", downloadedDialects.value)
        }
    }

    // The DisposableEffectResult built by DownloadersDisposable from the downloaders map runs when
    // the lifecycle owner changes or the screen leaves composition.
    DisposableEffect(owner) {
        DownloadersDisposable(downloaders)
    }

    // Forces left-to-right layout for the whole screen, whatever the device locale's direction is.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Receives the state holders themselves rather than their values, plus the two handlers
        // defined above; the value LanguagesScreenContent returns is invoked right away in this
        // composition.
        LanguagesScreenContent(
            navController,
            languages,
            isFirstFetch,
            context,
            suggestedLanguageId,
            downloadStates,
            { dialect ->
                onChooseLanguage(dialect)
            },
            { dialect ->
                onDownloadLanguage(dialect)
            },
            selectedLanguageOrNull,
            downloadedDialects,
            showNetworkToast
        )()
    }

    // Composed only while the flag is set; dismissing the dialog clears it and removes the dialog.
    if (showNetworkToast.value) {
        ToastDialog(
            ToastType.WARNING.value,
            stringResource(R.string.no_internet_connection),
            stringResource(R.string.check_internet_try_again)
        ) {
            showNetworkToast.value = false
        }
    }

}

/**
 * Lays the dialects out in one column, or splits them into two side-by-side columns when
 * twoColumns is set; every column gets the same selection, download and callback inputs.
 */
@Composable
internal fun LanguagesListContent(
    context: Context,
    list: List<Dialect>,
    selectedLanguageId: String?,
    suggestedLanguageId: String,
    isFirstFetch: Boolean,
    twoColumns: Boolean,
    downloadedDialects: Set<String>,
    downloadStates: Map<String, LanguageLoadState>,
    onChooseLanguage: (Dialect) -> Unit,
    onDownloadLanguage: (Dialect) -> Unit,
    onShowNetworkToast: (Boolean) -> Unit
) {
    if (!twoColumns) {
        LanguageListColumn(
            list = list,
            context = context,
            selectedLanguageId = selectedLanguageId,
            suggestedLanguageId = suggestedLanguageId,
            isFirstFetch = isFirstFetch,
            downloadedDialects = downloadedDialects,
            downloadStates = downloadStates,
            onChooseLanguage = onChooseLanguage,
            onDownloadLanguage = onDownloadLanguage,
            onShowNetworkToast = onShowNetworkToast,
            modifier = Modifier
        )
    } else {
        // The first column takes the larger half: 5 items give mid 3, so 3 go left and 2 right; an
        // empty list gives two empty columns. Each column is its own LazyColumn and scrolls
        // separately, and weight(1f) gives both the same width.
        val mid = (list.size + 1) / 2
        Row(modifier = Modifier.fillMaxSize()) {
            LanguageListColumn(
                list = list.take(mid),
                context = context,
                selectedLanguageId = selectedLanguageId,
                suggestedLanguageId = suggestedLanguageId,
                isFirstFetch = isFirstFetch,
                downloadedDialects = downloadedDialects,
                downloadStates = downloadStates,
                onChooseLanguage = onChooseLanguage,
                onDownloadLanguage = onDownloadLanguage,
                onShowNetworkToast = onShowNetworkToast,
                modifier = Modifier.weight(1f)
            )
            LanguageListColumn(
                list = list.drop(mid),
                context = context,
                selectedLanguageId = selectedLanguageId,
                suggestedLanguageId = suggestedLanguageId,
                isFirstFetch = isFirstFetch,
                downloadedDialects = downloadedDialects,
                downloadStates = downloadStates,
                onChooseLanguage = onChooseLanguage,
                onDownloadLanguage = onDownloadLanguage,
                onShowNetworkToast = onShowNetworkToast,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Keys each row by dialect id, so a row keeps its state when the list reorders. LazyColumn throws
 * on duplicate keys, so ids must be unique within one column. The whole list and an index are
 * passed to LanguageListItem, not the single dialect.
 */
@Composable
private fun LanguageListColumn(
    list: List<Dialect>,
    context: Context,
    selectedLanguageId: String?,
    suggestedLanguageId: String,
    isFirstFetch: Boolean,
    downloadedDialects: Set<String>,
    downloadStates: Map<String, LanguageLoadState>,
    onChooseLanguage: (Dialect) -> Unit,
    onDownloadLanguage: (Dialect) -> Unit,
    onShowNetworkToast: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier) {
        items(
            count = list.size,
            key = { list[it].id }
        ) { index ->
            LanguageListItem(
                list = list,
                selectedLanguageId = selectedLanguageId,
                suggestedLanguageId = suggestedLanguageId,
                downloadedDialects = downloadedDialects,
                downloadStates = downloadStates,
                context = context,
                isFirstFetch = isFirstFetch,
                onChooseLanguage = onChooseLanguage,
                onDownloadLanguage = onDownloadLanguage,
                onShowNetworkToast = onShowNetworkToast,
                index = index
            )
        }
    }
}

/**
 * A bundled dialect counts as downloaded even when its id is missing from downloadedDialects. A
 * missing load-state entry falls back to a default LanguageLoadState. A null selectedLanguageId
 * matches no row. Example: id "egyp" with suggested "egyp", an empty downloaded set, no load state
 * and not bundled gives isDownloaded false, isSuggested true and the default loading fields.
 */
internal fun buildLanguageCardState(
    language: Dialect,
    selectedLanguageId: String?,
    suggestedLanguageId: String,
    downloadedDialects: Set<String>,
    downloadStates: Map<String, LanguageLoadState>
): LanguageCardState {
    val isBundled = BundledLanguageManager.isBundled(language.id)
    val isDownloaded = downloadedDialects.contains(language.id) || isBundled
    val isSuggested = language.id == suggestedLanguageId
    val loadState = downloadStates[language.id] ?: LanguageLoadState()
    return LanguageCardState(
        isDownloaded = isDownloaded,
        isBundled = isBundled,
        isSuggested = isSuggested,
        isDownloading = loadState.isDownloading,
        progress = loadState.progress,
        isUnzipping = loadState.isUnzipping,
        isSelected = language.id == selectedLanguageId
    )
}

/**
 * Draws one dialect row from flags the caller supplies and keeps no state of its own apart from
 * the interaction source. A tap on the card does nothing while downloading or unzipping; otherwise
 * it chooses a bundled or downloaded dialect, or else follows the download path.
 */
@Composable
fun LanguageItem(
    context: Context,
    isFirstFetch: Boolean,
    dialect: Dialect?,
    isDownloaded: Boolean,
    isBundled: Boolean,
    isSuggested: Boolean,
    isDownloading: Boolean,
    progress: Float,
    isUnzipping: Boolean,
    isSelected: Boolean,
    onChoose: (Dialect) -> Unit,
    onDownloadClick: (Dialect) -> Unit,
    setShowNetworkToast: (Boolean) -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // Ignores the click while busy or with a null dialect, and shows the network toast instead of
    // calling onDownloadClick when there is no network. The download handler it calls repeats its
    // own network check.
    val handleDownloadClick = {
        if (!isDownloading && !isUnzipping && dialect != null) {
            if (!isNetworkAvailable(context)) {
                setShowNetworkToast(true)
            } else {
                onDownloadClick(dialect)
            }
        }
    }
    Column {
        Spacer(Modifier.height(8.dp))
        // The 60dp card is clickable with indication set to null, so it draws no ripple; the same
        // interaction source is shared with the download icon below.
        Box(
            Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(horizontal = 32.dp)
                .clickable(
                    interactionSource = interactionSource,
                    onClick = {
                        if (!isDownloading && !isUnzipping) {
                            // With a null dialect a tap on a downloaded row does nothing.
                            if (isBundled || isDownloaded) {
                                dialect?.let {
                                    onChoose(it)
                                }
                            } else {
                                handleDownloadClick()
                            }
                        }
                    },
                    indication = null
                ),
            contentAlignment = Alignment.Center
        ) {
            // The background picks the selected or unselected drawable and is stretched with
            // FillBounds to the size of the card.
            Image(
                painterResource(if (isSelected) R.drawable.bg_language_selected else R.drawable.bg_language_unselected),
                contentDescription = null,
                Modifier
                    .padding(horizontal = 2.dp)
                    .matchParentSize(),
                contentScale = ContentScale.FillBounds
            )
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp, start = 12.dp, bottom = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier.align(Alignment.CenterStart),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(contentAlignment = Alignment.TopStart) {
                        // Only one status shows at a time, in this order: the download progress,
                        // then an unzip spinner, then the download button for a dialect that is
                        // neither bundled nor downloaded; a ready dialect shows nothing here.
                        if (isDownloading) {
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    Modifier.size(30.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Determinate ring driven by progress in the range 0 to 1.
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(24.dp),
                                        strokeWidth = 3.dp,
                                        trackColor = Color.Gray,
                                        color = Color.White,
                                        progress = { progress }
                                    )
                                    // The percentage is truncated, not rounded: progress 0.456
                                    // shows "45%".
                                    Text(
                                        fontSize = 8.sp,
                                        color = Color.White,
                                        text = "${(progress * 100).toInt()}%",
                                        style = MaterialTheme.typography.headlineMedium
                                    )
                                }
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center,
                                    color = Color.White,
                                    text = stringResource(R.string.download),
                                    style = MaterialTheme.typography.headlineMedium
                                )
                                Spacer(Modifier.width(16.dp))
                            }
                        } else {
                            if (isUnzipping) {
                                Row(
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Box(
                                        Modifier.size(30.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // No progress is given, so this ring is indeterminate
                                        // while unzipping.
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(24.dp),
                                            strokeWidth = 3.dp,
                                            trackColor = Color.Gray,
                                            color = Color.White
                                        )
                                    }
                                }
                            } else {
                                // The button appears only for dialects that are neither bundled
                                // nor downloaded, which is also when a card tap goes to
                                // handleDownloadClick.
                                if (!isBundled && !isDownloaded) {
                                    Row(
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The icon has its own clickable that calls the same
                                        // handleDownloadClick as a tap on the card.
                                        Image(
                                            painterResource(R.drawable.ic_download),
                                            null,
                                            Modifier
                                                .size(24.dp)
                                                .clickable(
                                                    enabled = true,
                                                    onClick = {
                                                        handleDownloadClick()
                                                    },
                                                    interactionSource = interactionSource,
                                                    indication = null
                                                ))
                                        Spacer(Modifier.width(4.dp))
                                        Text(
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight.Bold,
                                            textAlign = TextAlign.Center,
                                            color = Color.White,
                                            text = stringResource(R.string.download),
                                            style = MaterialTheme.typography.headlineMedium
                                        )
                                        Spacer(Modifier.width(16.dp))
                                    }
                                }
                            }
                        }
                    }
                }
                Row(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(contentAlignment = Alignment.TopStart) {
                        // The suggested badge is shown only on the first fetch.
                        if (isSuggested && isFirstFetch) {
                            Image(
                                painterResource(R.drawable.ic_suggested),
                                null,
                                Modifier
                                    .height(33.dp)
                                    .width(70.dp),
                                contentScale = ContentScale.FillBounds
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .height(60.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null dialect gives an empty name.
                    val languageName = dialect?.displayName ?: ""
                    // Two copies of the name are stacked: the black one first, then the white one;
                    // the white copy's bottom padding makes its box taller, so in the centred Box
                    // it sits slightly higher and the black copy shows as an edge below it.
                    Box(contentAlignment = Alignment.Center) {
                        Text(
                            text = languageName,
                            color = Color.Black,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.headlineMedium,
                        )
                        Text(
                            text = languageName,
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.headlineMedium,
                            modifier = Modifier.padding(bottom = 2.dp)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws the screen title between a back button and a spacer of the same size, so the title stays
 * centred; with hideBackButton an equal spacer replaces the button so the layout does not shift.
 */
@Composable
fun Header(navController: NavController, hideBackButton: Boolean) {
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(
                start = MaterialTheme.dimens.medium2,
                end = MaterialTheme.dimens.medium2,
                top = MaterialTheme.dimens.medium2
            ),
        verticalAlignment = Alignment.Top
    ) {
        if (!hideBackButton) {
            // Tapping the back icon calls navigateUp, with no ripple because indication is null.
            Image(
                painterResource(R.drawable.ic_back),
                null,
                Modifier
                    .size(MaterialTheme.dimens.medium4)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {
                            navController.navigateUp()
                        }
                    ))
        } else {
            Spacer(modifier = Modifier.size(MaterialTheme.dimens.medium4))
        }
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // The black copy with a drop shadow is drawn first and nudged by its padding; the
            // white copy drawn after it covers it, leaving an outlined and shadowed title.
            Text(
                text = stringResource(R.string.choose_dialect),
                color = Color.Black,
                fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                style = MaterialTheme.typography.headlineMedium.copy(
                    shadow = Shadow(
                        color = Color.Black,
                        offset = Offset(3f, 3f),
                        blurRadius = 4f
                    )
                )
            )
            Text(
                text = stringResource(R.string.choose_dialect),
                color = Color.White,
                fontSize = MaterialTheme.typography.headlineMedium.fontSize,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium
            )
        }
        // Balances the leading button or spacer so the weighted title box is centred in the row.
        Spacer(modifier = Modifier.size(MaterialTheme.dimens.medium4))
    }
}
