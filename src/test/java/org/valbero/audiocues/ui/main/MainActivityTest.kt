package org.valbero.audiocues.ui.main

import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.valbero.audiocues.AppTestSupport

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = AppTestSupport.resetProcess()

    @Test
    fun starts() {
        AppTestSupport.bindableService()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppTestSupport.idle()
        println("TITLE " + controller.get().title)
    }
}
