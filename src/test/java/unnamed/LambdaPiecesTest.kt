/*
 * Tests small lambda and callback classes whose integer argument selects which behaviour they run,
 * under Robolectric with a Compose rule around a ComponentActivity. Each test builds one with a
 * given mode and checks the effect. The effects are a composed camera screen, rendered content,
 * state changes and callback runs, plus CameraX and video builder settings and navigation route
 * and transition results.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.os.Bundle
import android.util.Range
import android.util.Size
import android.view.Surface
import androidx.activity.ComponentActivity
import androidx.camera.core.SurfaceRequest
import androidx.camera.video.*
import androidx.compose.animation.*
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.os.bundleOf
import androidx.core.util.Consumer
import androidx.lifecycle.*
import androidx.navigation.*
import androidx.navigation.compose.*
import com.rentalio.stub.CameraStandIn
import kotlin.jvm.internal.Lambda
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.*
import kotlinx.serialization.encoding.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LambdaPiecesTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    // A route class with a hand-written serializer (no serialization plugin in this build).
    class Item(val id: Int) {
        companion object {
            /**
             * Only serialize is needed, for building a route from an Item.
             */
            fun serializer() = object : KSerializer<Item> {
                override val descriptor = buildClassSerialDescriptor("item") { element<Int>("id") }
                override fun serialize(encoder: Encoder, value: Item) = encoder.encodeStructure(descriptor) { encodeIntElement(descriptor, 0, value.id) }
                override fun deserialize(decoder: Decoder) = Item(0)
            }
        }
    }

    @Test
    fun lifecycleContentComposesCameraScreen() {
        val a = rule.activity
        CameraStandIn.install(a)
        // The activity fills both first arguments, the two callbacks do nothing, and mode 0
        // composes the camera screen.
        rule.setContent { LifecycleContentLambda(a, a, { _: Any?, _: Any? -> }, { _: Any? -> }, 0).invoke(currentComposer, 0) }
        // The real binding and focus sequence end with the screen ready to capture.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Ready to Snap").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun composableWrapperRendersLambdaAndDialogHost() {
        val dialogs = DialogNavigator()
        // Because the graph starts at the dialog destination "d", that dialog lands on the
        // DialogNavigator's back stack for mode 0 to show.
        NavHostController(rule.activity).apply {
            navigatorProvider.addNavigator(dialogs)
            setLifecycleOwner(rule.activity)
            setViewModelStore(rule.activity.viewModelStore)
            graph = createGraph("d") { dialog("d") { Text("dialog") } }
        }
        val lambda: @Composable () -> Unit = { Text("lambda") }
        rule.setContent {
            // Mode 0 hosts the navigator's dialogs; mode 1 invokes the lambda itself.
            ComposableLambdaWrapper(dialogs, 0, 0).invoke(currentComposer, 0)
            ComposableLambdaWrapper(lambda, 0, 1).invoke(currentComposer, 0)
        }
        rule.onNodeWithText("dialog").assertExists()
        rule.onNodeWithText("lambda").assertExists()
    }

    @Test
    fun stateResetClearsOrRunsOnlyWhenLifecycleAllows() {
        val s = List(3) { mutableStateOf<Any?>("x") }
        // Mode 0 clears the first two states to null and sets the third to the empty string.
        StateResetAction(s[0], s[1], s[2], 0).invoke()
        assertEquals(listOf(null, null, ""), s.map { it.value })
        var runs = 0
        // createUnsafe skips the main-thread check, so the state can be set directly from the
        // test.
        val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry.createUnsafe(this) }
        val action = StateResetAction(owner, Lifecycle.State.RESUMED, { runs++ }, 1)
        // Mode 1 runs the block only once the owner is RESUMED: this call is skipped, and the one
        // after the change runs.
        action.invoke()
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        action.invoke()
        assertEquals(1, runs)
    }

    @Test
    fun viewAndBackCallbacksRunTheirTarget() {
        var runs = 0
        val cb = { runs++ }
        ViewCallbackRunnable(cb, 0).run()
        ViewCallbackRunnable(cb, 1).run()
        BackInvokedCallbackAdapter(cb, 0).onBackInvoked()
        BackInvokedCallbackAdapter(Runnable { runs++ }, 1).onBackInvoked()
        // Both modes of each class run their target once, giving four runs.
        assertEquals(4, runs)
    }

    // The host has no camera; the request only stores it.
    @Suppress("UNCHECKED_CAST") private fun <T> noCamera() = null as T

    @Test
    fun consumerDispatchCompletesResultAndSetsQuality() {
        val surface = Surface(SurfaceTexture(0))
        // Refusing the request first means provideSurface reports a result straight away, carrying
        // the offered surface, which ConsumerDispatch mode 2 uses to complete the future.
        val request = SurfaceRequest(Size(1, 1), noCamera(), {})
        request.willNotProvideSurface()
        val result = CallbackToFutureAdapter.getFuture<SurfaceRequest.Result> { request.provideSurface(surface, Runnable::run, ConsumerDispatch(it, 2) as Consumer<SurfaceRequest.Result>) }
        assertSame(surface, result.get().surface)
        val quality = QualitySelector.from(Quality.HD)
        val video = VideoSpec.builder()
        // Mode 1 puts the held quality selector on the video spec builder.
        ConsumerDispatch(quality, 1).accept(video)
        assertSame(quality, video.build().qualitySelector)
    }

    @Test
    fun recorderBuilderConsumerSetsBitrateAndSource() {
        val video = VideoSpec.builder()
        // Mode 0 sets both ends of the bitrate range to the value; mode 1 sets the audio source.
        RecorderBuilderConsumer(5, 0).accept(video)
        assertEquals(Range(5, 5), video.build().bitrate)
        val audio = AudioSpec.builder()
        RecorderBuilderConsumer(1, 1).accept(audio)
        assertEquals(1, audio.build().source)
    }

    @Test
    fun elementDescriptorMapperRouteKeyTransitionAndCallback() {
        val dest = NavDestination("x").apply { addArgument("id", NavArgument.Builder().setType(NavType.IntType).build()) }
        // Mode 3 fills the route from the destination's id argument and Item's serializer, giving
        // "item/7".
        assertEquals("item/7", ElementDescriptorMapper(Item(7), 3).invoke(dest))
        // Mode 4 gives true for a null or empty bundle and false for one holding "k".
        assertEquals(listOf(true, true, false), listOf(null, Bundle(), bundleOf("k" to 1)).map { ElementDescriptorMapper(Holder(it), 4).invoke("k") })
        // The two-argument constructor invokes the held Lambda and returns its result.
        assertEquals("r", ElementDescriptorMapper(object : Lambda<Any?>(0), () -> Any? { override fun invoke() = "r" }).invoke(Unit))
        var same = false
        rule.setContent {
            // Mode 5 with a function applies it to the transition scope; with null it returns
            // null.
            AnimatedContent(0, transitionSpec = {
                same = ElementDescriptorMapper({ x: Any? -> x }, 5).invoke(this) === this && ElementDescriptorMapper(null, 5).invoke(this) == null
                fadeIn() togetherWith fadeOut()
            }) {}
        }
        // Waiting for idle lets the first composition run transitionSpec before the flag is read.
        rule.waitForIdle()
        assertTrue(same)
    }
}
