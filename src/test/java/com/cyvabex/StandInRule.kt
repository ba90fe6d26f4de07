package com.cyvabex

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Choreographer
import android.view.KeyEvent
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.cyvabex.data.repository.CategoryPreferencesRepository
import com.cyvabex.data.session.SessionManager
import com.cyvabex.ui.MainActivity
import com.cyvabex.workers.ContentSyncWorker
import java.io.File
import java.time.Duration
import java.util.UUID
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock
import standin.StandInBackend

/**
 * Starts the stand-in back end on a free loopback port for one test, points the Firebase
 * stand-ins at it, gives the test a new device (ANDROID_ID) and drives the app's MainActivity as a
 * user does: it reads the screens' semantics and sends clicks, text and remote keys. The app
 * composes as it does on a device, on the main looper, which the waits run; the activity is closed
 * after the test.
 */
class StandInRule(
    private val stateFile: File? = null,
    private val device: String = "tv-" + UUID.randomUUID(),
    private val configure: StandInBackend.() -> Unit = {}
) : ExternalResource() {
    lateinit var backend: StandInBackend
    val app: Context get() = ApplicationProvider.getApplicationContext()
    val deviceId: String get() = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
    val prefs get() = app.getSharedPreferences("cyvabex_prefs", Context.MODE_PRIVATE)
    var scenario: ActivityScenario<MainActivity>? = null
    private var activity: MainActivity? = null

    /** The Compose views of the activity and of its dialogs. */
    private val roots = mutableListOf<ViewRootForTest>()
    private val shownRoots get() = roots.filter { it.view.isAttachedToWindow }

    override fun before() {
        repostComposeDispatch()
        backend = StandInBackend(File("stubs/standin-data.json"), stateFile).start()
        backend.configure()
        System.setProperty(BACKEND_PROPERTY, backend.baseUrl)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, device)
        // Frames come at a television's 60 Hz.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME))
        ViewRootForTest.onViewCreatedCallback = { roots += it }
    }

    override fun after() {
        scenario?.close()
        // What the closed app still queued runs now, before Robolectric empties the looper's queue
        // (a post made later is posted again when the next test starts).
        idle(1000)
        ViewRootForTest.onViewCreatedCallback = null
        backend.stop()
    }

    /**
     * Compose's main dispatcher is one object for every test, and it remembers that it has posted
     * to the main looper and to the Choreographer. Robolectric empties both between tests, so a
     * post that the last app made after the last wait (a coroutine that one of its threads
     * resumed) is lost, and the dispatcher would wait for it for good: no later app would compose
     * past its first frame. What the reset dropped is posted again.
     */
    private fun repostComposeDispatch() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }.get(dispatcher)
        val callback = field("dispatchCallback")
        if (field("scheduledTrampolineDispatch") == true) Handler(Looper.getMainLooper()).post(callback as Runnable)
        if (field("scheduledFrameDispatch") == true) dispatcher.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
    }

    /**
     * A device that logged in before: its session holds the account, and its Firestore document
     * links it to that Xtream user.
     */
    fun signIn(username: String, password: String) {
        SessionManager(prefs).saveCredentials(backend.baseUrl, username, password)
        backend.putDocument("users_by_device/$deviceId", mapOf("isAnonymous" to false, "xtreamUsername" to username))
    }

    /** A device signed in as "cliente" whose catalogue the app's sync worker has filled. */
    fun signInWithCatalogue() {
        signIn("cliente", "cliente123")
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val worker = TestListenableWorkerBuilder.from(app, ContentSyncWorker::class.java).setWorkerFactory(app.workerFactory).build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
    }

    /** VOD's default engine is VLC, whose native library cannot load here. */
    fun useExoPlayerForVod() {
        CategoryPreferencesRepository(prefs).vodPlayerEngine = "EXOPLAYER"
    }

    /**
     * Starts the app as the launcher does, or with [link] as a Watch Next row does; an app already
     * running is closed first.
     */
    fun launch(link: String? = null) {
        scenario?.close()
        val intent = Intent(app, MainActivity::class.java)
        link?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        // A television has no touch mode: focus stays with the remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        scenario = ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
    }

    /**
     * Runs the main looper (its clock too) and this back end until the condition holds; a failure
     * names the last requests the back end saw, what the screen shows and what has focus.
     */
    fun waitFor(condition: () -> Boolean) {
        repeat(1500) {
            // What the looper already holds runs before the condition is read, as a device
            // handles it before the next key or click the test then sends.
            idle(0)
            if (condition()) return
            idle(100)
            Thread.sleep(20)
        }
        assertTrue(
            "condition not met in time; last requests: ${backend.requestLog.takeLast(8)}; screen: ${nodes().flatMap { it.texts() }}; focus: ${focused()}",
            condition()
        )
    }

    /**
     * Runs the main looper for [millis] of its clock, task by task. A device lays out what a frame
     * composed when it draws that frame, before the effects the composition launched run;
     * Robolectric does not draw, so the screens are laid out after each task here, and no task
     * runs any other way: Robolectric's own idling (idleFor, or the drain before onActivity) runs
     * task after task, and as its Choreographer makes a requested frame due at once, a frame and
     * the effects it launched would run there with nothing laid out between them.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun idle(millis: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = SystemClock.uptimeMillis() + millis
        var tasks = 0
        val layOut = { shownRoots.filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() } }
        // A device draws what is pending even when no task comes: what a click, or Robolectric's
        // idling while the app started, changed is laid out first.
        layOut()
        // An empty queue has no next time; a task sent to the queue's front has time 0.
        while ((!looper.isIdle || looper.nextScheduledTaskTime.toMillis() in 1..end) && tasks++ < 1_000) {
            looper.runOneTask()
            layOut()
        }
        // Only the clock moves on; what a thread posts meanwhile runs in the next call.
        ShadowSystemClock.advanceBy(Duration.ofMillis(maxOf(0, end - SystemClock.uptimeMillis())))
    }

    /** Lets the app run for [seconds] of its clock, as a viewer watching. */
    fun watch(seconds: Int) {
        val end = SystemClock.uptimeMillis() + seconds * 1000L
        waitFor { SystemClock.uptimeMillis() >= end }
    }

    /** What the screens show, merged as a user perceives them (a button with its label), or not. */
    fun nodes(merged: Boolean = true): List<SemanticsNode> =
        shownRoots.flatMap { it.semanticsOwner.getAllSemanticsNodes(merged) }

    /** The root of each screen's unmerged tree. */
    fun screens(): List<SemanticsNode> =
        shownRoots.map { it.semanticsOwner.unmergedRootSemanticsNode }

    private fun withText(text: String, substring: Boolean) =
        nodes().filter { node -> node.texts().any { if (substring) text in it else it == text } }

    fun shown(text: String, substring: Boolean = false) = withText(text, substring).isNotEmpty()

    /**
     * The first node showing the text, once there is one; or the last, a row card below the
     * carousel, once both are there (the carousel may come first).
     */
    fun node(text: String, last: Boolean = false, substring: Boolean = false): SemanticsNode {
        waitFor { withText(text, substring).size >= if (last) 2 else 1 }
        return withText(text, substring).let { if (last) it.last() else it.first() }
    }

    /** The first node described as [description] (an image or a card), once there is one. */
    fun described(description: String): SemanticsNode {
        waitFor { nodes().any { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } }
        return nodes().first { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
    }

    /** Waits until the focused element shows or is described as [label]. */
    fun waitForFocus(label: String) = waitFor {
        nodes().any { node ->
            node.config.getOrNull(SemanticsProperties.Focused) == true &&
                (node.shows(label) || label in node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())
        }
    }

    /** What the focused element shows and how it is described, or that nothing has focus. */
    private fun focused() = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }
        ?.let { (it.allTexts() + it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).distinct() } ?: "none"

    /** The id of the scrollable list that now shows one of [texts]. */
    fun list(vararg texts: String): Int {
        val lists = { nodes().filter { node -> SemanticsActions.ScrollBy in node.config && texts.any { node.shows(it) } } }
        waitFor { lists().isNotEmpty() }
        return lists().first().id
    }

    /** Scrolls the list [id] from its top down until [text] is on screen. */
    fun scrollTo(text: String, id: Int) {
        if (shown(text)) return
        nodes().first { it.id == id }.config[SemanticsActions.ScrollToIndex].action!!(0)
        idle(100)
        waitFor {
            shown(text).also { found ->
                val list = nodes().first { it.id == id }
                if (!found) list.config[SemanticsActions.ScrollBy].action!!(0f, list.size.height / 2f)
            }
        }
    }

    /** Home once the first sync of the catalogue has ended. */
    fun waitForHome() = waitFor { shown("Noticias") && !shown("Sincronizando contenido…") }

    /** Picks a section of the side menu, scrolled into view first. */
    fun menu(label: String) {
        waitForHome()
        scrollTo(label, list("Tv Vivo", "Ajustes"))
        node(label).click()
    }

    /** Remote keys, each pressed and released on the activity. */
    fun press(vararg codes: Int) = codes.forEach { code ->
        key(KeyEvent(KeyEvent.ACTION_DOWN, code))
        key(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    fun key(event: KeyEvent) {
        // Where the window lost focus, as a TV's root does, the app's view takes it back.
        if (activity!!.currentFocus == null) shownRoots.last().view.requestFocus()
        activity!!.dispatchKeyEvent(event)
        idle(100)
    }

    fun back() {
        activity!!.onBackPressedDispatcher.onBackPressed()
        idle(100)
    }

    /** Whether one of the app's HTTP calls is on its way: OkHttp names each call's thread after its URL. */
    fun calling() = Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }

    /** Whether the back end was asked for a request line containing [fragment]. */
    fun requested(fragment: String) = backend.requestLog.any { fragment in it }

    companion object {
        const val BACKEND_PROPERTY = "cyvabex.backend.url"
        private const val FRAME = 16L
    }
}

/** The texts a node shows: its text, or what is typed in it. */
fun SemanticsNode.texts(): List<String> =
    (config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText))).map { it.text }

/** The texts the node and those below it show. */
fun SemanticsNode.allTexts(): List<String> = texts() + children.flatMap { it.allTexts() }

/** Whether the node or one below it shows [text]. */
fun SemanticsNode.shows(text: String): Boolean = text in allTexts()

fun SemanticsNode.click() {
    config[SemanticsActions.OnClick].action!!()
}

/** Types [text] into a text field, after what it holds. */
fun SemanticsNode.type(text: String) {
    val typed = config.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty()
    config[SemanticsActions.SetText].action!!(AnnotatedString(typed + text))
}

fun SemanticsNode.focus() {
    config[SemanticsActions.RequestFocus].action!!()
}
