/*
 * Runs the whole flow under Robolectric. The test fakes the picker's answer with a file URI, then
 * enhances the image, presses it to compare, and saves it. Nodes are matched by text or content
 * description, because the image's label switches between "Original" and "Enhanced".
 */
package com.talnovio.upscale

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import java.io.File
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()

  private fun node(label: String) = rule.onNode(hasText(label) or hasContentDescription(label))

  @Test fun pickEnhanceCompareAndSave() {
    node("Enhance").assertIsNotEnabled()
    node("Pick").performClick()
    val star = Intent().setData(Uri.fromFile(File("src/main/res/drawable/ic_liquid_star.png")))
    // -1 is Activity.RESULT_OK, so the launcher's callback gets the star file's URI.
    Shadows.shadowOf(rule.activity).run { receiveResult(nextStartedActivityForResult.intent, -1, star) }
    node("Original").assertExists()
    node("Enhance").performClick()
    rule.waitUntil(5000) { node("Enhanced").isDisplayed() }
    // Checks the node height, which confirms that the scaled bitmap is the one on screen.
    Assert.assertEquals(96, node("Enhanced").fetchSemanticsNode().size.height)
    node("Enhanced").performTouchInput { down(center) }
    // The press swaps the label to "Original", so the release has to target that node. After the
    // release, "Enhanced" must appear again.
    node("Original").performTouchInput { up() }
    node("Enhanced").assertExists()
    node("Save").performClick()
    rule.waitUntil(5000) { getTextOfLatestToast() == "Saved to Pictures!" }
  }
}
