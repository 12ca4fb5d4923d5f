package com.welvolin.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/**
 * The app's start, as README runs it (not part of the test suite): the stand-in backend on
 * 127.0.0.1, then the real MainActivity launched from the manifest under Robolectric; prints what
 * its first screen shows.
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    private val standIns = StandIns()
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIns).around(app)

    @Test
    fun start() {
        app.waitFor { standIns.backend.openSockets > 0 }
        println("WelvoLin started; the backend stand-in listens at ${System.getProperty("welvolin.backend.url")}")
        println("The first screen shows:")
        show(app.onRoot().fetchSemanticsNode())
    }

    private fun show(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  $it") }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  [$it]") }
        node.children.forEach(::show)
    }
}
