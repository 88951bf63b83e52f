/*
 * Builds MainActivity through resume and then waits for its view model to report that
 * initialization is finished. While waiting it idles the main looper between checks so that posted
 * work can run. It then requires that ThemeRepository holds a theme with a colors object before
 * dumping and drawing the screen.
 */
package com.q2.app.core.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import stubs.signin.SignInServer

import com.q2.app.core.ui.theme.ThemeRepository

import java.io.File

/**
 * The app's start as its host does it: MainActivity from setup through resume, with the sign-in
 * stand-in running. Prints the screen's view tree and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Before
    fun startServer() {
        // Unlike the tests that pass 0 and call ServiceBuilder.setBaseUrl, this one leaves the
        // app's address as it is, so the server takes its default port.
        SignInServer.start(SignInServer.DEFAULT_PORT)
    }

    @After
    fun stopServer() {
        SignInServer.stop()
    }

    @Test
    fun launcherLoadsTheThemeAndShowsItsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // setup() runs create through resume, and by then the activity has made itself
        // MainActivity.mInstance.
        assertSame(activity, MainActivity.mInstance)
        // Ten-second deadline. Each loop idles the main looper and sleeps 20 ms so that work on
        // other threads can post back.
        val deadline = System.currentTimeMillis() + 10_000
        while (!activity.viewModel.isInitializationFinished() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(activity.viewModel.isInitializationFinished())
        // The !! turns a missing theme into a test failure rather than a silent pass.
        assertNotNull(ThemeRepository.currentTheme!!.getJSONObject("colors"))

        val root = activity.window.decorView
        println(describe(root, ""))
        // Uses the decor view's laid-out size. A zero width or height would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * An invisible or gone view is dropped together with its whole subtree. Each kept line shows
     * the class name, the resource entry name when the id resolves, and a TextView's text or a
     * WebView's last loaded URL; each child level adds two spaces of indent.
     */
    private fun describe(view: View, indent: String): String {
        if (view.visibility != View.VISIBLE) return ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: (view as? WebView)?.let { " " + shadowOf(it).lastLoadedUrl } ?: ""
        // runCatching covers ids that have no resource entry, for which getResourceEntryName
        // throws.
        val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val children = (view as? ViewGroup)?.let { group -> (0 until group.childCount).joinToString("") { describe(group.getChildAt(it), "$indent  ") } } ?: ""
        return "$indent${view.javaClass.simpleName}$id$text\n$children"
    }
}
