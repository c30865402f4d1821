/*
 * Provides a mode-tagged sharing strategy with preset instances, a factory that reads a Material
 * calendar item style, and a device registration routine. The factory checks the style's insets
 * and returns an instance with mode 6. Registration looks up or registers a user for a public key
 * over up to three attempts, reporting a countdown between them.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import androidx.core.util.Preconditions
import com.google.android.material.R
import com.google.android.material.resources.MaterialResources
import com.rentalio.app.core.NetworkManager
import kotlinx.coroutines.delay

open class SharingStartedImpl(val mode : Int ) : SharingStrategy {

    /**
     * Only modes 9 and 10 get a readable name; every other mode, including those of the companion
     * presets, falls back to the default Object string.
     */
    override fun toString(): String = when (mode) {
        9 -> "SharingStarted.Eagerly"
        10 -> "SharingStarted.Lazily"
        else -> super.toString()
    }

    companion object {
        @JvmField
        val EAGERLY = SharingStartedImpl(1)
        @JvmField
        val LAZILY = SharingStartedImpl(2)
        @JvmField
        val WHILE_SUBSCRIBED = SharingStartedImpl(3)
        @JvmField
        val STOPPED = SharingStartedImpl(4)
        @JvmField
        val PAUSED = SharingStartedImpl(5)
        @JvmStatic
        fun fromStyleResource(context: Context, styleResId : Int ): SharingStartedImpl {
            // A zero style id is rejected up front, since it names no style to read attributes
            // from.
            Preconditions.checkArgument(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0")
            val array = context.obtainStyledAttributes(styleResId, R.styleable.MaterialCalendarItem)
            // A missing inset defaults to 0.
            val left = array.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetLeft, 0)
            val top = array.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetTop, 0)
            val right = array.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetRight, 0)
            val bottom = array.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetBottom, 0)
            val rect = Rect(left, top, right, bottom)
            MaterialResources.getColorStateList(context, array, R.styleable.MaterialCalendarItem_itemFillColor)
            MaterialResources.getColorStateList(context, array, R.styleable.MaterialCalendarItem_itemTextColor)
            MaterialResources.getColorStateList(context, array, R.styleable.MaterialCalendarItem_itemStrokeColor)
            array.getDimensionPixelSize(R.styleable.MaterialCalendarItem_itemStrokeWidth, 0)
            StyleBuilder.create(context, array.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearance, 0), array.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearanceOverlay, 0), FixedCornerSize(0f)).build()
            array.recycle()
            // Any negative inset makes these checks throw, so no instance is returned for such a
            // style.
            Preconditions.checkArgumentNonnegative(rect.left)
            Preconditions.checkArgumentNonnegative(rect.top)
            Preconditions.checkArgumentNonnegative(rect.right)
            Preconditions.checkArgumentNonnegative(rect.bottom)
            return SharingStartedImpl(6)
        }
    }

suspend fun registerDeviceWithRetry(
    publicKey: String,
    onCountdown: RetryCountdownListener
) : RegistrationResult{
    // Attempts 0, 1 and 2 give three tries; each try ends in a returned success or in an error
    // message.
    for(attempt in 0..2) {
        val errorMsg = try {
            // An existing username for this key counts as success without registering again.
            val userInfo = NetworkManager.getUserInfo(publicKey).value?.username
            if (userInfo != null) {
                return RegistrationResult(userInfo, isSuccess = true)
            }

            val registeredUser = NetworkManager.registerDevice(publicKey).value
            if (registeredUser != null) {
                return RegistrationResult(registeredUser, isSuccess = true)
            }

            "Failed to register device"
        } catch (e: Exception) {
            // Any exception from either call becomes this attempt's error message instead of
            // ending the loop.
            e.message ?: "Unknown error"
        }

        if (attempt < 2) {
            // Waits 20 seconds after the first failure and 60 after the second; for example, the
            // listener sees 20, 19, …, 1 and then 0.
            var timeoutSeconds = when (attempt) {
                0 -> 20
                1 -> 60
                else -> 0
            }

            // Count down to the next attempt, reporting the seconds left every second
            while (timeoutSeconds > 0) {
                onCountdown.invoke(timeoutSeconds)
                delay(1000)
                timeoutSeconds--
            }
            onCountdown.invoke(0)
        } else {
            // After the third failure, the last attempt's error message is returned.
            return RegistrationResult(
                error = errorMsg
            )
        }
    }

    return RegistrationResult(
        error = "Failed to initialize. Please try again later or reinstall the app."
    )
    }
}
