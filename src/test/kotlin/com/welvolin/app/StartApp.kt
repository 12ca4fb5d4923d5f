package com.welvolin.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import org.junit.Test

/**
 * The app's start, as README runs it (not part of the test suite): the stand-in backend on
 * 127.0.0.1, then the real MainActivity launched from the manifest under Robolectric; prints what
 * its first screen shows.
 */
class StartApp : AppTest() {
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
