// Stand-in for the particle library the app was built with (Leonids' ParticleSystem, shipped obfuscated
// as d.d.a.d), which no registry serves. Written from its callers: d(activity, maxParticles, drawable,
// timeToLive), o(minSpeed, maxSpeed) in pixels per millisecond, l(anchor, count) for a one-shot burst of
// that drawable from the anchor's centre; each particle flies off and is gone after timeToLive.
package d.d.a

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

class d(private val activity: Activity, private val maxParticles: Int, private val drawableRes: Int, private val timeToLive: Long) {
    private var minSpeed = 0f
    private var maxSpeed = 0f

    fun o(minSpeed: Float, maxSpeed: Float): d {
        this.minSpeed = minSpeed
        this.maxSpeed = maxSpeed
        return this
    }

    fun l(anchor: View, count: Int) {
        val root = activity.window.decorView as ViewGroup
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        repeat(minOf(count, maxParticles)) {
            val particle = ImageView(activity)
            particle.setImageResource(drawableRes)
            root.addView(particle, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            particle.x = location[0] + anchor.width / 2f
            particle.y = location[1] + anchor.height / 2f
            val angle = Random.nextDouble(2 * PI)
            val distance = (minSpeed + Random.nextFloat() * (maxSpeed - minSpeed)) * timeToLive
            particle.animate()
                .translationXBy((cos(angle) * distance).toFloat())
                .translationYBy((sin(angle) * distance).toFloat())
                .setDuration(timeToLive)
                .withEndAction { root.removeView(particle) }
        }
    }
}
