/*
 * Robolectric tests that check view-side helpers only through what the framework reads back from
 * them, such as paint fields, corner sizes, carousel offsets and scroll speed. Widgets are created
 * in a Material3 light theme. Anything that depends on layout is read only after the size helper
 * has measured the view and laid it out.
 */
package unnamed

import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.view.ContextThemeWrapper
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.R as MR
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.resources.TextAppearanceFontCallback
import com.google.android.material.shape.ShapeAppearanceModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ViewPiecesTest {
    /**
     * Material Components widgets check their theme when they are created, hence the themed
     * wrapper around the application context.
     */
    private val ctx = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), MR.style.Theme_Material3_Light)

    /**
     * EXACTLY specs force the measured size to w by h before layout places the view at the origin.
     */
    private fun View.size(w: Int, h: Int) {
        measure(makeMeasureSpec(w, EXACTLY), makeMeasureSpec(h, EXACTLY))
        layout(0, 0, w, h)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // fake bold is only kept by the native paint
    fun fontStyleDrawsItsTextAppearance() {
        val got = mutableListOf<Typeface>()
        val cb = object : TextAppearanceFontCallback() {
            override fun onFontRetrieved(typeface: Typeface, fontResolvedSynchronously: Boolean) { got += typeface }
            override fun onFontRetrievalFailed(reason: Int) = fail()
        }
        val button = FontStyle(ctx, MR.style.Base_TextAppearance_MaterialComponents_Button)
        val paint = TextPaint()
        button.updateDrawState(ctx, paint, cb)
        // Text size is kept in pixels: 14sp times scaledDensity, which is 1 at the default 160
        // dpi, gives 14.
        assertEquals(14 * ctx.resources.displayMetrics.scaledDensity, paint.textSize)
        assertEquals(button.textColor!!.defaultColor, paint.color)
        assertEquals(0.0892857f, paint.letterSpacing, 1e-6f)
        assertSame(Typeface.create("sans-serif-medium", Typeface.BOLD), paint.typeface)
        assertEquals(listOf(paint.typeface), got)
        // The paint fakes bold only for bold that the style asks for and the typeface lacks. The
        // medium typeface here already carries bold, so nothing is faked.
        assertFalse(paint.isFakeBoldText)
        button.typeface = Typeface.DEFAULT // a loaded font without bold
        button.updateDrawState(ctx, paint, cb)
        // Typeface.DEFAULT has style NORMAL, so the requested BOLD is missing from it and the
        // paint fakes it.
        assertTrue(paint.isFakeBoldText)
        // The same paint is reused, so this also shows that color, typeface and fake bold are
        // reset rather than left over from the call before.
        FontStyle(ctx, MR.style.Base_TextAppearance_Material3_Search).updateDrawState(ctx, paint, cb)
        assertEquals(Color.BLACK, paint.color)
        assertSame(Typeface.SANS_SERIF, paint.typeface)
        assertFalse(paint.isFakeBoldText)
    }

    @Test
    fun fixedCornerSizeIgnoresBounds() {
        val model = ShapeAppearanceModel.builder().setAllCornerSizes(FixedCornerSize(5f)).build()
        assertEquals(5f, model.topLeftCornerSize.getCornerSize(RectF(0f, 0f, 100f, 40f)))
        assertEquals(5f, model.bottomRightCornerSize.getCornerSize(RectF()))
        // Equality and hashCode go by the size: a new instance of 5 equals the stored corner, one
        // of 6 does not.
        assertEquals(FixedCornerSize(5f), model.topRightCornerSize)
        assertEquals(FixedCornerSize(5f).hashCode(), model.topRightCornerSize.hashCode())
        assertNotEquals(FixedCornerSize(6f), model.topRightCornerSize)
    }

    @Test
    fun carouselInfoReadsLaidOutManager() {
        val manager = CarouselLayoutManager()
        val list = RecyclerView(ctx).apply { layoutManager = manager; adapter = ConcatAdapter(); setPadding(0, 7, 0, 9) }
        // Without FLAG_SUPPORTS_RTL in the app's info, Android ignores an RTL layout direction and
        // the view stays LTR.
        ctx.applicationInfo.flags = ctx.applicationInfo.flags or ApplicationInfo.FLAG_SUPPORTS_RTL
        list.layoutDirection = View.LAYOUT_DIRECTION_RTL
        list.size(300, 200)
        val info = CarouselLayoutInfo(manager)
        // For the horizontal RTL carousel, availableHeight is 200 less the bottom padding of 9,
        // rightOffset is the whole width of 300, and topPadding is the top padding of 7.
        assertEquals(listOf(191, 300, 0, 300, 7), with(info) { listOf(availableHeight, availableWidth, leftOffset, rightOffset, topPadding) })
        manager.orientation = CarouselLayoutManager.VERTICAL
        assertEquals(0, info.rightOffset)
        manager.orientation = CarouselLayoutManager.HORIZONTAL
        list.layoutDirection = View.LAYOUT_DIRECTION_LTR
        list.size(300, 200)
        // The right offset is 0 both for vertical and for LTR, so 300 only appears for horizontal
        // RTL.
        assertEquals(0, info.rightOffset)
    }

    @Test
    fun smoothScrollerSpeedFollowsDensity() {
        val metrics = ctx.resources.displayMetrics // 160 dpi
        // 0.625 ms per pixel at 160 dpi comes to 100 ms for each inch scrolled.
        assertEquals(0.625f, DpiSmoothScroller(ctx).calculateSpeedPerPixel(metrics))
    }

    @Test
    fun barListenerRemovesItselfOnceBarIsGone() {
        val parent = CoordinatorLayout(ctx)
        val bar = BottomAppBar(ctx)
        val fab = FloatingActionButton(ctx)
        parent.addView(bar, CoordinatorLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        parent.addView(fab, CoordinatorLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        parent.size(400, 300)
        fab.addOnLayoutChangeListener(BottomAppBarLayoutListener(bar.behavior))
        // While the bar is still attached, a layout change of the fab must throw
        // ClassCastException.
        assertThrows(ClassCastException::class.java) { fab.layout(0, 0, 10, 10) }
        parent.removeView(bar)
        // With the bar gone, this layout change makes the listener remove itself from the fab.
        fab.layout(0, 0, 20, 20)
        parent.addView(bar)
        fab.layout(0, 0, 30, 30) // would throw if the listener were still there
    }

    @Test
    fun calendarItemStyleNeedsIdAndReadsStyle() {
        // A style id of 0 is refused.
        assertThrows(IllegalArgumentException::class.java) { SharingStartedImpl.fromStyleResource(ctx, 0) }
        assertEquals(6, SharingStartedImpl.fromStyleResource(ctx, MR.style.Widget_MaterialComponents_MaterialCalendar_Day).mode)
    }
}
