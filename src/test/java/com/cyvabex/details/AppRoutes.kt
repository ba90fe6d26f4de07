package com.cyvabex.details

import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.pressKey
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ActivityScenario
import com.cyvabex.activateRemoteConfig
import com.cyvabex.ui.MainActivity
import com.cyvabex.ui.details.DetailsScreen
import com.cyvabex.ui.details.SeriesDetailsScreen
import com.cyvabex.ui.home.HomeScreen
import com.cyvabex.ui.theme.TvMaterialTheme
import org.robolectric.shadows.ShadowLooper

/**
 * The app's home, details and player routes as MainActivity declares them, with Hilt's view
 * models; the player route only records where it was sent ([playerArgument]).
 */
class AppRoutes(private val compose: ComposeTestRule) {
    lateinit var nav: NavHostController

    init {
        activateRemoteConfig()
    }

    val scenario: ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
        activity.setContent {
            TvMaterialTheme {
                val navController = rememberNavController().also { nav = it }
                NavHost(navController, startDestination = "home") {
                    composable("home") {
                        HomeScreen(
                            navController = navController,
                            onContentClick = { content ->
                                when (content.type) {
                                    "movie" -> navController.navigate("details/${content.id}")
                                    "series" -> navController.navigate("series_details/${content.id}")
                                    "live" -> navController.navigate("player?streamId=${content.id}&videoTitle=${Uri.encode(content.title)}&categoryId=${content.categoryId}")
                                }
                            },
                            onVodClick = {},
                            onPlayClick = { content ->
                                when (content.type) {
                                    "SERIES" -> navController.navigate("player?seriesId=${content.contentId.removePrefix("series_")}&episodeId=${content.episodeId}&videoTitle=${Uri.encode(content.episodeTitle)}")
                                    "LIVE" -> navController.navigate("player?streamId=${content.contentId.removePrefix("live_")}&videoTitle=${Uri.encode(content.title)}")
                                    "MOVIE" -> navController.navigate("player?vodId=${content.contentId.removePrefix("movie_")}&videoTitle=${Uri.encode(content.title)}")
                                }
                            }
                        )
                    }
                    composable("details/{vodId}", arguments = listOf(navArgument("vodId") { type = NavType.StringType })) {
                        DetailsScreen(onPlayClicked = { vodId, videoTitle -> navController.navigate("player?vodId=$vodId&videoTitle=${Uri.encode(videoTitle)}") })
                    }
                    composable("series_details/{seriesId}", arguments = listOf(navArgument("seriesId") { type = NavType.IntType })) { entry ->
                        val seriesId = entry.arguments?.getInt("seriesId")
                        SeriesDetailsScreen(onPlayClick = { episodeId, videoTitle -> navController.navigate("player?seriesId=$seriesId&episodeId=$episodeId&videoTitle=${Uri.encode(videoTitle)}") })
                    }
                    composable("player?streamId={streamId}&vodId={vodId}&seriesId={seriesId}&episodeId={episodeId}&videoTitle={videoTitle}&categoryId={categoryId}") {}
                }
            }
        }
    }

    fun waitFor(condition: () -> Boolean) = compose.waitUntil(20_000) { ShadowLooper.idleMainLooper(); condition() }

    fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    fun node(text: String) = compose.onAllNodesWithText(text).also { waitFor { shown(text) } }.onFirst()

    /** Waits until the focused element is the one [matcher] describes. */
    fun waitForFocus(matcher: SemanticsMatcher) = waitFor { compose.onAllNodes(isFocused() and matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Picks a section of the side menu, scrolled into view first. */
    fun menu(label: String) {
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("Cine"))).performScrollToNode(hasText(label))
        node(label).performClick()
    }

    /** Home once the first sync of the catalogue has ended. */
    fun waitForHome() = waitFor { shown("Noticias") && !shown("Sincronizando contenido…") }

    fun open(route: String) {
        waitForHome()
        compose.runOnIdle { nav.navigate(route) }
    }

    @OptIn(ExperimentalTestApi::class)
    fun press(vararg keys: String) = compose.onRoot().performKeyInput {
        val byName = mapOf("down" to Key.DirectionDown, "right" to Key.DirectionRight, "centre" to Key.DirectionCenter)
        keys.forEach { pressKey(byName.getValue(it)) }
    }

    /** An argument of the player route, once the app has gone there. */
    fun playerArgument(name: String): String? =
        nav.currentBackStackEntry?.takeIf { it.destination.route?.startsWith("player") == true }?.arguments?.getString(name)
}
