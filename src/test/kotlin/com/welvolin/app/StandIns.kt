/*
 * StandIns registers AndroidKeyStoreStandIn and starts SwarmBackendStandIn, passing its address to
 * the app in the welvolin.backend.url system property. AppTest chains it outside the Compose rule,
 * so this happens before MainActivity launches and the backend is shut down only after the
 * activity closes. The AppRule extensions give the tests their waits, tab clicks, prompt sending
 * and view model access.
 */
package com.welvolin.app

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.welvolin.app.presentation.viewmodel.SwarmViewModel
import com.welvolin.stubs.AndroidKeyStoreStandIn
import com.welvolin.stubs.SwarmBackendStandIn
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import java.security.Security

/** Brings up the stand-ins before the app starts: the Keystore provider, and the backend on 127.0.0.1. */
class StandIns : ExternalResource() {
    lateinit var backend: SwarmBackendStandIn

    public override fun before() {
        Security.addProvider(AndroidKeyStoreStandIn())
        backend = SwarmBackendStandIn()
        // The property is set before the app launches, as the outer rule in AppTest guarantees.
        System.setProperty("welvolin.backend.url", backend.start())
    }

    public override fun after() = backend.shutdown()
}

/** Runs the real MainActivity, launched from the manifest, against the stand-ins. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    protected val standIns = StandIns()
    protected val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIns).around(app)
}

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits, letting the main looper run, until [condition] holds. */
fun AppRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) {
    waitForIdle()
    condition()
}

fun AppRule.waitForText(text: String, substring: Boolean = false) =
    waitFor { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.open(tab: String) = onNodeWithText(tab).performClick()

fun AppRule.send(prompt: String) {
    onNode(hasSetTextAction()).performTextInput(prompt)
    onNodeWithContentDescription("Send").performClick()
}

/**
 * ViewModelProvider returns the SwarmViewModel held in the activity's ViewModelStore, creating one
 * if none is there.
 */
val AppRule.viewModel: SwarmViewModel
    get() = ViewModelProvider(activity as ComponentActivity)[SwarmViewModel::class.java]
