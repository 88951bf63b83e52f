/*
 * Drives AuthenticationController.onAuthenticationCompleted against a local sign-in server and
 * checks the LoginActions it posts on the default EventBus, along with what it stores. setUp
 * starts the server, builds MainActivity, points ServiceBuilder at the server's port, creates the
 * controller and registers a subscriber that records every action in order. awaitEnd blocks until
 * the first action other than LOGGING_IN arrives, so the assertions see the full sequence up to
 * the result. tearDown unregisters the subscriber, clears sticky events and stops the server so
 * that no state reaches the next test.
 */
package com.q2.app.core.controllers.authentication

import android.preference.PreferenceManager

import com.q2.app.core.events.login.LoginEvent
import com.q2.app.core.events.login.LoginEvent.LoginAction
import com.q2.app.core.ui.MainActivity
import com.q2.app.core.utils.SecureStorage
import com.q2.app.core.utils.StorageKeys
import com.q2.app.core.utils.login.UserCredentialsHolder
import com.q2.app.ws.ServiceBuilder

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import stubs.signin.SignInServer

@RunWith(RobolectricTestRunner::class)
class AuthenticationControllerTest {
    /**
     * The subscriber adds to this list and the test thread reads it, possibly on different
     * threads, so a thread-safe list is used.
     */
    private val events = CopyOnWriteArrayList<LoginAction>()
    /**
     * Counts down once, on the first terminal action. Any later events still land in the list.
     */
    private val ended = CountDownLatch(1)
    private val subscriber = object {
        @Subscribe
        fun onLoginEvent(event: LoginEvent) {
            events.add(event.loginAction)
            // LOGGING_IN only marks progress. SUCCESS, FAILED or any other action ends the wait.
            if (event.loginAction != LoginAction.LOGGING_IN) ended.countDown()
        }
    }
    private lateinit var activity: MainActivity
    private lateinit var controller: AuthenticationController

    @Before
    fun setUp() {
        // start(0) returns the port actually in use, and the base URL below must match it.
        val port = SignInServer.start(0)
        // A live MainActivity is needed here: the last test nulls MainActivity.mInstance and
        // expects FAILED.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ServiceBuilder.setBaseUrl("http://127.0.0.1:$port/")
        controller = AuthenticationController(SecureStorage(activity))
        // Registered last, so non-sticky events posted during setup are not recorded.
        EventBus.getDefault().register(subscriber)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(subscriber)
        // Without this, a sticky LoginEvent would survive into the next test, where getStickyEvent
        // could return a stale user name.
        EventBus.getDefault().removeAllStickyEvents()
        SignInServer.stop()
    }

    private fun awaitEnd(): List<LoginAction> {
        // Waits ten seconds at most. It returns the live list, so the assertions compare the exact
        // order of actions.
        assertTrue("no login result", ended.await(10, TimeUnit.SECONDS))
        return events
    }

    /**
     * Reads LAST_USERNAME from the private preferences file named SecureStorage.PREFS_NAME. The
     * result is null when nothing was saved.
     */
    private fun lastUserName() =
        activity.getSharedPreferences(SecureStorage.PREFS_NAME, 0).getString(StorageKeys.LAST_USERNAME, null)

    @Test
    fun q2TokenOfKnownUserLogsIn() {
        controller.onAuthenticationCompleted(AuthenticationResult.Q2Token("token-alice"))

        // A known token yields LOGGING_IN then SUCCESS. The sticky event and the saved last user
        // name both carry the name the server resolved for it.
        assertEquals(listOf(LoginAction.LOGGING_IN, LoginAction.SUCCESS), awaitEnd())
        assertEquals("alice", EventBus.getDefault().getStickyEvent(LoginEvent::class.java).userName)
        assertEquals("alice", lastUserName())
        // The login method is recorded in the default preferences, a different file from
        // SecureStorage's.
        assertEquals("LOGIN_EXTERNAL", PreferenceManager.getDefaultSharedPreferences(activity).getString(StorageKeys.LOGIN_LAST_USED, null))
    }

    @Test
    fun idTokenLogsInAndIsKept() {
        controller.onAuthenticationCompleted(AuthenticationResult.IDToken("id-token-1", "token-bob"))

        assertEquals(listOf(LoginAction.LOGGING_IN, LoginAction.SUCCESS), awaitEnd())
        // The ID token is kept in the UserCredentialsHolder singleton, while the user name comes
        // from the second argument's token.
        assertEquals("id-token-1", UserCredentialsHolder.getInstance().idToken)
        assertEquals("bob", lastUserName())
    }

    @Test
    fun unknownUserIsRefused() {
        controller.onAuthenticationCompleted(AuthenticationResult.Q2Token("token-nobody"))

        // An unknown token fails after LOGGING_IN, and no user name is saved.
        assertEquals(listOf(LoginAction.LOGGING_IN, LoginAction.FAILED), awaitEnd())
        assertEquals(null, lastUserName())
    }

    @Test
    fun failureCasePostsFailed() {
        controller.onAuthenticationCompleted(AuthenticationResult.Failure)

        // Failure posts FAILED with no LOGGING_IN before it.
        assertEquals(listOf(LoginAction.FAILED), awaitEnd())
    }

    @Test
    fun withoutTheScreenTheLoginFails() {
        // With no MainActivity instance the controller reports FAILED before posting LOGGING_IN.
        MainActivity.mInstance = null

        controller.onAuthenticationCompleted(AuthenticationResult.Q2Token("token-alice"))

        assertEquals(listOf(LoginAction.FAILED), awaitEnd())
    }
}
