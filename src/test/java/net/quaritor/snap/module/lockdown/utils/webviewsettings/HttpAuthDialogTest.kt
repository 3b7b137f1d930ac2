/*
 * Each test shows HttpAuthDialog over a handler that records its answers, acts on the dialog's
 * views or back key, runs the main looper, and then compares the recorded answers with the single
 * answer expected. JUnit makes a new instance for each test, so the answer list starts empty every
 * time.
 */
package net.quaritor.snap.module.lockdown.utils.webviewsettings

import android.app.Application
import android.os.Looper
import android.webkit.HttpAuthHandler
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A site in the kiosk browser asks for HTTP credentials: the dialog answers the request once,
 * with the credentials on sign in and with a cancel on any other dismissal.
 */
@RunWith(RobolectricTestRunner::class)
class HttpAuthDialogTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val answers = mutableListOf<String>()
    /**
     * Each call adds one list entry, so the assertions check both which answer was given and how
     * many times. Signing in as kiosk with s3cret records "proceed kiosk/s3cret".
     */
    private val handler = object : HttpAuthHandler() {
        override fun proceed(username: String, password: String) {
            answers += "proceed $username/$password"
        }

        override fun cancel() {
            answers += "cancel"
        }
    }

    @Test
    fun signInProceedsWithTheCredentialsOnly() {
        val dialog = HttpAuthDialog(context, handler, "intranet.example", "Staff")
        dialog.show()
        dialog.findViewById<EditText>(net.quaritor.snap.R.id.edit_http_auth_name)!!.setText("kiosk")
        dialog.findViewById<EditText>(net.quaritor.snap.R.id.edit_http_auth_password)!!.setText("s3cret")

        dialog.findViewById<Button>(net.quaritor.snap.R.id.btn_http_auth_signin)!!.performClick()
        // Runs whatever the click posted to the main looper, so answers that are delivered later
        // are still counted.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("proceed kiosk/s3cret"), answers)
    }

    @Test
    fun cancelAndBackCancelTheRequestOnce() {
        val dialog = HttpAuthDialog(context, handler, "intranet.example", "Staff")
        dialog.show()

        dialog.findViewById<Button>(net.quaritor.snap.R.id.btn_http_auth_cancel)!!.performClick()
        // A second dismissal comes after the cancel, and the single expected entry shows that it
        // sends no further answer.
        dialog.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("cancel"), answers)
    }
}
