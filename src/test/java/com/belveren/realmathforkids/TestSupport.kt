package com.belveren.realmathforkids

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

fun goOffline() {
    val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(connectivity).setActiveNetworkInfo(null)
}

/** Starts the app at its menu and opens the game behind that button, its board built. */
fun startGame(button: Int): Activity {
    val game = Robolectric.buildActivity(MainMenu::class.java).setup().get().tapToOpen(button)
    idle(100)
    return game
}

/** Whether the view or one inside it is of that class. */
fun View.holds(type: Class<*>): Boolean =
    type.isInstance(this) || this is ViewGroup && (0 until childCount).any { getChildAt(it).holds(type) }
