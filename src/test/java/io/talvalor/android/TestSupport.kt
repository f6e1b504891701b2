/*
 * Shared test support. ApiServer is a JUnit rule that runs a local HTTP server and points the app
 * at it, and hospital() builds Hospital models with fixed figures. launchMain pauses the
 * Choreographer, so frames advance only when waitUntil idles the main looper 16 ms at a time.
 * started and idleFrames wait through waitUntil and share its 15 second limit.
 */
package io.talvalor.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import io.talvalor.android.model.Address
import io.talvalor.android.model.Hospital
import io.talvalor.android.model.Observation
import io.talvalor.android.model.Patients
import io.talvalor.android.model.Treatment
import io.talvalor.android.model.Waiting
import io.talvalor.android.view.main.MainActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/** The hospitals API on 127.0.0.1, pointed at by the talvalor.api.url setting; unknown paths answer 404. */
class ApiServer : ExternalResource() {
    /**
     * Maps a path without its leading slash to a status and body; tests change it while the server
     * thread reads it.
     */
    val files = ConcurrentHashMap<String, Pair<Int, String>>()
    /**
     * Counted only after the answer is written, so a hit means the response was sent.
     */
    val hits = ConcurrentHashMap<String, AtomicInteger>()
    /**
     * An open latch by default; a test sets CountDownLatch(1) to hold every request until it
     * counts down.
     */
    @Volatile var gate = CountDownLatch(0)
    private lateinit var server: HttpServer

    fun serve(path: String, body: String, status: Int = 200) = files.put(path, status to body)

    fun serveHospitals(vararg hospitals: Hospital) = serve("lazio/v2", Gson().toJson(hospitals))

    fun hits(path: String) = hits[path]?.get() ?: 0

    override fun before() {
        // Port 0 lets the system pick a free port, which is read back for the URL below.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/")
            // Held before the lookup, so files changed while the gate is closed are the ones
            // served.
            gate.await()
            val (status, body) = files[path] ?: (404 to "")
            val bytes = body.toByteArray()
            // An empty body is announced with -1, which HttpServer takes as no body, where 0 would
            // mean a chunked one.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            hits.computeIfAbsent(path) { AtomicInteger() }.incrementAndGet()
        }
        server.start()
        System.setProperty("talvalor.api.url", "http://127.0.0.1:${server.address.port}/")
    }

    override fun after() {
        // Opening the gate first keeps a request held by a failed test from blocking the stop.
        gate.countDown()
        server.stop(0)
    }
}

fun codes(total: Int) = Waiting(1, 2, 3, 4, 5, 6, total)

/**
 * lastUpdate is in seconds and defaults to ten minutes ago, which the details screen shows as 10
 * minutes ago.
 */
fun hospital(id: String, name: String, city: String, province: String, latlong: List<Double>? = null,
             waiting: Int = 3, lastUpdate: Long = System.currentTimeMillis() / 1000 - 600) =
    Hospital(lastUpdate, id, name,
        Patients(0, 0, codes(waiting), Treatment(7, 8, 9, 10, 11, 0, 45), Observation(0, 0, 0, 0, 0, 0, 0)),
        Address(latlong, "Via $name 1", "00100", city, province))

/** Starts the manifest's launcher activity, as the host does. */
@Suppress("UNCHECKED_CAST")
fun launchMain(): ActivityController<MainActivity> {
    ShadowChoreographer.setPaused(true)
    val app = RuntimeEnvironment.getApplication()
    // The class is taken from the manifest's launcher intent, so whatever activity the manifest
    // launches is what starts.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<MainActivity>, intent).setup()
    waitUntil { controller.get().findViewById<View>(R.id.hospitals) != null }
    return controller
}

/** Lets the main looper run frame by frame until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.nanoTime() + 15_000_000_000
    while (!condition()) {
        check(System.nanoTime() < end) { "timed out" }
        // Each pass advances the paused looper by one 16 ms frame, and the sleep gives server and
        // network threads time to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(5)
    }
}

/** The next intent that the activity started and that matches, skipping others such as permission requests. */
fun Activity.started(matches: (Intent) -> Boolean): Intent {
    var found: Intent? = null
    waitUntil {
        // Drains started intents until one matches; the skipped ones are lost, so a later call
        // can't find them.
        found = generateSequence { shadowOf(this).nextStartedActivity }.firstOrNull(matches)
        found != null
    }
    return found!!
}

fun Activity.started(activity: Class<*>) = started { it.component?.className == activity.name }

fun idleFrames(frames: Int = 20) {
    var left = frames
    // With the default 20 the condition is false twenty times, so the looper idles twenty frames.
    waitUntil { left-- <= 0 }
}

/**
 * Depth-first in child order; views that are neither a TextView nor a ViewGroup add nothing.
 */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun <T : View> Activity.view(id: Int): T = findViewById(id)

/** The rows that the hospitals list shows, each row's texts joined by " | ". */
fun Activity.rows(): List<String> = view<RecyclerView>(R.id.hospitals).let { list ->
    (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
}
