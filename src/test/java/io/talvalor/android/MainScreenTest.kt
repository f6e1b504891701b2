/*
 * Exercises the main screen's notice dialog, its error dialog and the timing of refetches over a
 * local ApiServer. The notice file is fetched at every start. startReadingNotice therefore records
 * the hit count before launch, waits for one more hit whatever the answer was, and then lets
 * frames run so that any dialog gets shown. launchFailing makes lazio/v2 answer 500, which brings
 * up the error dialog that errorDialog waits for.
 */
package io.talvalor.android

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import io.talvalor.android.view.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val server = ApiServer()
    private val notice = "static/notification.json"

    /**
     * The shown-dialogs list keeps dismissed dialogs, so only those still showing count; the cast
     * expects each to be an appcompat AlertDialog.
     */
    private fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it as AlertDialog }

    /** Starts the app and waits until the notice's answer is handled. */
    private fun startReadingNotice(): MainActivity {
        val before = server.hits(notice)
        val main = launchMain().get()
        // A path that isn't served answers 404 and still counts as a hit, so the wait also ends
        // when the notice fetch fails.
        waitUntil { server.hits(notice) > before }
        idleFrames()
        return main
    }

    private fun launchFailing(): MainActivity {
        server.serve("lazio/v2", "", 500)
        return launchMain().get()
    }

    private fun errorDialog(main: MainActivity): AlertDialog {
        waitUntil { dialogs().isNotEmpty() }
        val dialog = dialogs().single()
        assertEquals(main.getString(R.string.something_went_wrong), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        return dialog
    }

    @Test
    fun `a notice with show true shows its title and message with OK`() {
        server.serveHospitals(hospital("A", "Alfa", "Roma", "Roma"))
        server.serve(notice, """{"show": true, "title": "Closed ward", "message": "Go elsewhere"}""")
        startReadingNotice()
        val dialog = dialogs().single()
        // Blank texts are filtered out so only title, message and the button label are compared.
        assertEquals(listOf("Closed ward", "Go elsewhere", "OK"), texts(dialog.window!!.decorView).filter { it.isNotBlank() })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFrames()
        assertTrue(dialogs().isEmpty())
    }

    @Test
    fun `no notice shows when show is false or when it can't be fetched`() {
        server.serveHospitals(hospital("A", "Alfa", "Roma", "Roma"))
        server.serve(notice, """{"show": false, "title": "Closed ward", "message": "Go elsewhere"}""")
        startReadingNotice()
        assertTrue(dialogs().isEmpty())
        // Removing the file makes the second start get a 404; the app must neither show a dialog
        // nor finish.
        server.files.remove(notice)
        val main = startReadingNotice()
        assertTrue(dialogs().isEmpty())
        assertFalse(main.isFinishing)
    }

    @Test
    fun `a failed fetch shows the error dialog, Try again plays the loading animation and fetches again`() {
        val main = launchFailing()
        val loading = main.view<LottieAnimationView>(R.id.loading_view)
        val dialog = errorDialog(main)
        assertEquals(View.GONE, loading.visibility)

        server.serveHospitals(hospital("A", "Alfa", "Roma", "Roma"))
        // The gate holds the refetch so the loading animation can be caught playing.
        server.gate = CountDownLatch(1)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { loading.isAnimating }
        assertEquals(60f, loading.composition!!.endFrame, 0.1f) // red_cross_loading.json
        server.gate.countDown()
        // Two children means the Roma header and Alfa's row.
        waitUntil { main.view<RecyclerView>(R.id.hospitals).childCount == 2 }
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun `Close app closes the main screen`() {
        val main = launchFailing()
        errorDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { main.isFinishing }
    }

    /**
     * Instrumenting the data package lets ShadowSystemClock drive the clock that the repository
     * reads, so advanceBy can move its five-minute check.
     */
    @Test
    @Config(instrumentedPackages = ["io.talvalor.android.data"])
    fun `coming back fetches the list again only when the last good fetch is five minutes old`() {
        server.serveHospitals(hospital("A", "Alfa", "Roma", "Roma"))
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6)) // the app's clock starts near zero here
        val main = launchMain()
        waitUntil { server.hits("lazio/v2") == 1 }
        // A resume right after the first fetch reuses the list, so the hit count stays 1.
        main.pause().resume()
        idleFrames()
        assertEquals(1, server.hits("lazio/v2"))
        // Five more minutes, on top of the frames already run, make the next resume fetch again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        main.pause().resume()
        waitUntil { server.hits("lazio/v2") == 2 }
    }

    @Test
    @Config(instrumentedPackages = ["io.talvalor.android.data"])
    fun `after a failed fetch coming back fetches again`() {
        server.serve("lazio/v2", "", 500)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6))
        val main = launchMain()
        waitUntil { server.hits("lazio/v2") == 1 }
        // A failed fetch doesn't count as recent, so the next resume fetches at once without
        // moving the clock.
        main.pause().resume()
        waitUntil { server.hits("lazio/v2") == 2 }
    }
}
