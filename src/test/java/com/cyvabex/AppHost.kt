package com.cyvabex

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start command (README): the app's host on this machine. Starts the stand-in back end, runs
 * the real MainApplication and MainActivity, lets the intro end, waits until the screen settles and
 * prints what it shows and what the app asked the back end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class AppHost {
    @get:Rule
    val standIn = StandInRule(File("target/standin-state.json"), device = "host-device") {
        if (System.getProperty("app.trial") == "off") remoteConfig["trial_status"] = "0"
    }

    /** One line per node that shows text or describes an image, indented by depth. */
    private fun screenText(node: SemanticsNode, indent: String): String {
        val words = listOfNotNull(
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { "[$it]" },
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" }
        )
        val own = if (words.isEmpty()) emptyList() else listOf(indent + words.joinToString(" "))
        val next = if (words.isEmpty()) indent else "$indent  "
        return (own + node.children.map { screenText(it, next) }.filter { it.isNotEmpty() }).joinToString("\n")
    }

    @Test
    fun run() {
        // libVLC's native library cannot load here: movies play through ExoPlayer.
        standIn.useExoPlayerForVod()
        val link = System.getProperty("app.deeplink")
        // A Watch Next entry exists on a device that has its catalogue: home and its first sync come first.
        if (link != null) {
            standIn.launch()
            standIn.waitForHome()
        }
        standIn.launch(link)
        var shown = ""
        var calm = 0
        for (second in 1..60) {
            Thread.sleep(250)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val now = standIn.screens().joinToString("\n") { screenText(it, "") }
            calm = if (now == shown) calm + 1 else 0
            shown = now
            if (calm == 4 && second > 6) break
        }
        println("===== Screen =====")
        println(shown)
        println("===== Back end requests =====")
        standIn.backend.requestLog.forEach(::println)
    }
}
