package com.belveren.realmathforkids

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

val app: MainTTSApplication get() = RuntimeEnvironment.getApplication() as MainTTSApplication

/** Starts the activity an intent names, as Android would. */
fun open(intent: Intent): Activity {
    @Suppress("UNCHECKED_CAST")
    val screen = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Taps the view of that id and starts the activity the tap asked for. */
fun Activity.tapToOpen(id: Int): Activity {
    tap(id)
    return open(shadowOf(this).nextStartedActivity)
}

fun Activity.tap(id: Int) {
    findViewById<View>(id).performClick()
}

/** Lets the main looper run what is due in that time. */
fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

fun setOnline(online: Boolean) {
    val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val mobile = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
    shadowOf(connectivity).setActiveNetworkInfo(if (online) mobile else null)
}

/** Starts the app at its menu, as its launcher does. */
fun startMenu(): MainMenu = Robolectric.buildActivity(MainMenu::class.java).setup().get()

/** Starts the app at its menu and opens the game behind that button, its board built. */
fun startGame(button: Int): Activity {
    val game = startMenu().tapToOpen(button)
    idle(100)
    return game
}

/** Whether the view or one inside it is of that class. */
fun View.holds(type: Class<*>): Boolean =
    type.isInstance(this) || this is ViewGroup && (0 until childCount).any { getChildAt(it).holds(type) }

/** Runs the main looper until the condition holds, while work off the main thread goes on. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "waited 5 s in vain" }
        Thread.sleep(10)
        idle()
    }
}
