/*
 * Hosts the app's single activity and its Compose navigation. The activity passes its current
 * intent, a switch for its Back override and a receiver for the player view into the composable
 * tree. MainScreen shows a spinner, an error view or the app, depending on MainViewModel's state.
 * TvApp builds the navigation graph over login, home, details and the player, and turns deep-link
 * intents into player routes. A login event from the view model clears the back stack, and every
 * destination change turns the Back override on only for home.
 */
package com.cyvabex.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.cyvabex.ui.details.DetailsScreen
import com.cyvabex.ui.details.SeriesDetailsScreen
import com.cyvabex.ui.home.HomeScreen
import com.cyvabex.ui.login.LoginScreen
import com.cyvabex.ui.player.PlayerScreen
import com.cyvabex.ui.theme.BrandAccent
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.Flow

/**
 * The app's only activity. TvApp enables the back callback on "home" only, where Back leaves the
 * app to the launcher instead of closing it; on other routes the navigation host handles Back.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Last view the player screen reported; it is never cleared here, so key dispatch checks that
     * it is still attached before using it.
     */
    private var playerView: PlayerView? = null
    /**
     * Held as Compose state, so when onNewIntent writes a new intent the content recomposes and
     * the deep-link effect keyed on it restarts.
     */
    private val currentIntent = mutableStateOf<Intent?>(null)

    /**
     * Starts disabled; only the destination listener in TvApp turns it on, so Back pops the
     * navigation stack everywhere except home.
     */
    private val homeBackCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            moveTaskToBack(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, homeBackCallback)
        // Seeded before setContent, so the first composition already sees the launch intent.
        currentIntent.value = intent
        setContent {
            // Wires the three activity hooks into the UI: the back toggle writes the callback's
            // isEnabled, and the player view sink stores the view for key dispatch.
            AppEntryPoint(
                setBackPressedCallbackEnabled = { homeBackCallback.isEnabled = it },
                onPlayerViewAvailable = { playerView = it },
                intent = currentIntent.value ?: intent
            )
        }
    }

    /**
     * A deep link that arrives while the app runs replaces the intent, so TvApp's deep-link effect
     * runs again for it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in line with the newest deep link, which is also the fallback
        // used when the state is null.
        setIntent(intent)
        currentIntent.value = intent
    }

    /**
     * The remote's media keys (play/pause, rewind, fast-forward) go to the player on screen.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A view kept from an earlier player screen may be detached; takeIf turns it into null so
        // it cannot consume keys.
        val view = playerView?.takeIf { it.isAttachedToWindow }
        // If the player handles the event, that result ends dispatch; otherwise, or with no
        // attached player, normal activity dispatch runs.
        return view?.dispatchMediaKeyEvent(event) == true || super.dispatchKeyEvent(event)
    }
}

@Composable
fun MainScreen(
    viewModel: MainViewModel,
    onPlayerViewAvailable: (PlayerView) -> Unit,
    setBackPressedCallbackEnabled: (Boolean) -> Unit,
    intent: Intent
) {
    // Both view-model flows are read as Compose state, so each new value recomposes this screen.
    val uiState by viewModel.uiState.collectAsState()
    val homeBackgroundUrl by viewModel.homeBackgroundUrl.collectAsState()

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Exactly one of three views fills the centered box: a spinner while loading, the
        // navigation app once a start destination is known, or the error view whose retry asks the
        // view model to try again.
        when (val state = uiState) {
            is MainUiState.Loading -> CircularProgressIndicator(
                modifier = Modifier.size(80.dp),
                color = BrandAccent,
                strokeWidth = 6.dp
            )
            is MainUiState.Success -> TvApp(
                startDestination = state.startDestination,
                navigateToLogin = viewModel.navigateToLogin,
                onPlayerViewAvailable = onPlayerViewAvailable,
                setBackPressedCallbackEnabled = setBackPressedCallbackEnabled,
                intent = intent, // Pasamos el intent a TvApp para la lógica de navegación
                homeBackgroundUrl = homeBackgroundUrl
            )
            is MainUiState.Error -> ErrorScreen(message = state.message, onRetry = { viewModel.retry() })
        }
    }
}

/**
 * Full-screen message with a warning icon, a fixed title, the given detail text and a retry button
 * that calls onRetry.
 */
@Composable
fun ErrorScreen(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = Icons.Filled.Warning,
            contentDescription = "Error",
            modifier = Modifier.size(64.dp),
            tint = BrandAccent
        )
        Spacer(modifier = Modifier.size(16.dp))
        Text(
            text = "Error de conexión",
            color = Color.White,
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(modifier = Modifier.size(8.dp))
        Text(
            text = message,
            color = Color.LightGray,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 32.dp)
        )
        Spacer(modifier = Modifier.size(24.dp))
        Button(onClick = onRetry) {
            Text("Reintentar")
        }
    }
}

/**
 * Builds the navigation graph and the shared background; startDestination is fixed when the
 * NavHost is first built, and the route drives both the Back toggle and the background.
 */
@Composable
fun TvApp(
    startDestination: String,
    navigateToLogin: Flow<Unit>,
    onPlayerViewAvailable: (PlayerView) -> Unit,
    setBackPressedCallbackEnabled: (Boolean) -> Unit,
    intent: Intent?,
    homeBackgroundUrl: String
) {
    val navController = rememberNavController()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route
    Log.d("NAV_DEBUG", "Current Route: $currentRoute")

    // Keyed on Unit, so the collector is started once and keeps the first navigateToLogin flow for
    // as long as TvApp stays composed.
    LaunchedEffect(Unit) { // Se ejecuta solo una vez cuando el composable entra en composición
    navigateToLogin.collect { // Escucha los eventos que llegan del Flow
        navController.navigate("login") {
            // Limpia toda la pila de navegación para que no se pueda volver atrás al home.
            popUpTo(0) { inclusive = true }
        }
    }
    }

    // Efecto para manejar los deep links
    LaunchedEffect(intent) {
        // Manejar el Deep Link
        val data: Uri? = intent?.data
        // Deep links are handled only for ACTION_VIEW intents with the "cyvabex" scheme. The kind
        // of content comes from the last path segment alone, so a URI ending in "movie_123"
        // becomes "player?vodId=123".
        if (intent != null && data != null && intent.action == Intent.ACTION_VIEW && data.scheme == "cyvabex") {
            // A URI with no path segment is ignored and its data is left in the intent.
            val pathSegment = data.lastPathSegment ?: return@LaunchedEffect
            val episodeId = data.getQueryParameter("episodeId")

            // Reconstruimos la ruta de navegación a partir del deep link
            val route = when {
                pathSegment.startsWith("movie_") -> "player?vodId=${pathSegment.removePrefix("movie_")}"
                pathSegment.startsWith("series_") && episodeId != null -> "player?seriesId=${pathSegment.removePrefix("series_")}&episodeId=$episodeId"
                else -> null
            }
            if (route != null) {
                navController.navigate(route)
                // Clearing the data means a restart of this effect with the same intent fails the
                // data check and does not navigate a second time.
                intent.data = null // Limpiamos el intent para evitar que se reaccione de nuevo
            }
        }
    }

    // Efecto para controlar el BackHandler desde Activity
    DisposableEffect(navController) {
        // NavController also reports the current destination when the listener is added, so the
        // toggle is correct from the start, not only after the first move.
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            setBackPressedCallbackEnabled(destination.route == "home")
        }
        navController.addOnDestinationChangedListener(listener)
        // Removing the listener on dispose keeps it from driving the activity callback after TvApp
        // leaves composition.
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }

    // Si estamos en una ruta que empieza con "player", usamos un contenedor transparente.
    // Para el resto de la app (Home, Detalles), usamos fondo negro.
    val isPlayer = currentRoute?.startsWith("player") == true

    // Each player route starts with "player", so the surface goes transparent for every playback
    // mode.
    Surface(modifier = Modifier.fillMaxSize(), color = if (isPlayer) Color.Transparent else Color.Black) {
        Box(modifier = Modifier.fillMaxSize()) {

            // --- FONDO GLOBAL ---
            // Solo mostramos la imagen si NO estamos en el player y si hay una URL disponible
            if (!isPlayer && homeBackgroundUrl.isNotEmpty()) {
                val context = LocalContext.current
                // Cached on disk and in memory, so returning from the player redraws the same
                // background without a new download.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(homeBackgroundUrl)
                        .crossfade(true)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .build(),
                    contentDescription = "Background",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Un overlay semi-transparente para que las filas de contenido se lean perfectamente
                Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
            }

            // Contenido de la App (NavHost)
            NavHost(
                navController = navController,
                startDestination = startDestination,
            ) {
                // Popping login inclusively makes home the bottom of the stack, so Back on home
                // reaches the activity callback rather than the login screen.
                composable("login") { LoginScreen(onLoginSuccess = { navController.navigate("home") { popUpTo("login") { inclusive = true } } }) }
                // Home's callbacks match lower-case types for content and VOD items but upper-case
                // types for play items; a type with no branch does nothing.
                composable("home") {
                    // 'onContentClick' y 'onVodClick' llevan a detalles o al player; 'onPlayClick' va directo al player.
                    HomeScreen(
                        navController = navController,
                        onContentClick = { content ->
                            when (content.type) {
                                "movie" -> navController.navigate("details/${content.id}")
                                "series" -> navController.navigate("series_details/${content.id}")
                                "live" -> navController.navigate("player?streamId=${content.id}&videoTitle=${Uri.encode(content.title)}&categoryId=${content.categoryId}")
                            }
                        },
                        onVodClick = { vod ->
                            when(vod.type) {
                                "movie" -> navController.navigate("details/${vod.streamId}")
                                "series" -> navController.navigate("series_details/${vod.streamId}")
                            }
                        },
                        onPlayClick = { content ->
                            when (content.type) {
                                "SERIES" -> {
                                    // Play items carry prefixed ids, e.g. "series_42" gives
                                    // seriesId 42, and the episode title is URL-encoded, so "Mi
                                    // Serie" becomes "Mi%20Serie" in the route.
                                    val seriesId = content.contentId.removePrefix("series_")
                                    navController.navigate("player?seriesId=${seriesId}&episodeId=${content.episodeId}&videoTitle=${Uri.encode(content.episodeTitle)}")
                                }
                                "LIVE" -> {
                                    // Live play items navigate without a categoryId, unlike live
                                    // content clicks from the same screen.
                                    val streamId = content.contentId.removePrefix("live_")
                                    navController.navigate("player?streamId=${streamId}&videoTitle=${Uri.encode(content.title)}")
                                }
                                "MOVIE" -> { // Cubrimos el caso de PELICULA (VOD)
                                    // e.g. contentId "movie_9" navigates to "player?vodId=9" with
                                    // the encoded title.
                                    val vodId = content.contentId.removePrefix("movie_")
                                    navController.navigate("player?vodId=${vodId}&videoTitle=${Uri.encode(content.title)}")
                                }
                            }
                        }
                    )
                }
                // The id is carried as a string; DetailsScreen gets only the play callback, which
                // opens the player with that VOD id and encoded title.
                composable("details/{vodId}", arguments = listOf(navArgument("vodId") { type = NavType.StringType })) {
                    DetailsScreen(onPlayClicked = { vodId, videoTitle -> navController.navigate("player?vodId=$vodId&videoTitle=${Uri.encode(videoTitle)}") })
                }
                // The id must parse as an Int to match this route; it is read back here only to
                // build the player route for the chosen episode.
                composable("series_details/{seriesId}", arguments = listOf(navArgument("seriesId") { type = NavType.IntType })) { backStackEntry ->
                    val seriesId = backStackEntry.arguments?.getInt("seriesId")
                    SeriesDetailsScreen(onPlayClick = { episodeId, videoTitle -> navController.navigate("player?seriesId=$seriesId&episodeId=$episodeId&videoTitle=${Uri.encode(videoTitle)}") })
                }
                // Every player argument is an optional query: seriesId falls back to -1 when
                // absent and the rest to null, so one route serves live, VOD, series and karaoke
                // playback.
                composable(
                    "player?streamId={streamId}&vodId={vodId}&seriesId={seriesId}&episodeId={episodeId}&videoTitle={videoTitle}&categoryId={categoryId}&karaokeIds={karaokeIds}",
                    arguments = listOf(
                        navArgument("streamId") { type = NavType.StringType; nullable = true },
                        navArgument("vodId") { type = NavType.StringType; nullable = true },
                        navArgument("seriesId") { type = NavType.IntType; defaultValue = -1 },
                        navArgument("episodeId") { type = NavType.StringType; nullable = true },
                        navArgument("videoTitle") { type = NavType.StringType; nullable = true },
                        navArgument("categoryId") { type = NavType.StringType; nullable = true },
                        navArgument("karaokeIds") { type = NavType.StringType; nullable = true }
                    )) {
                    // PlayerScreen reports its PlayerView through this callback, which is how the
                    // activity's key dispatch reaches the player.
                    PlayerScreen(navController = navController, onPlayerViewAvailable = onPlayerViewAvailable)
                }
            }
        }
    }
}
