/*
 * Plays a match sound or a wrong-answer sound from raw resources, but only while the application's
 * soundEnabled flag is set. The constructor builds both players, each play call replaces its
 * player with a new one, and release() frees both when the owner is finished.
 */
package com.belveren.realmathforkids

import android.content.Context
import android.media.MediaPlayer

class SoundPlayer(ctx: Context) {
    private lateinit var app: MainTTSApplication
    private lateinit var context: Context
    private lateinit var matchSound: MediaPlayer
    private lateinit var wrongSound: MediaPlayer
    fun playMatchSound() {
        if (app.soundEnabled) {
            try {
                // The old player is released before it is replaced, so its resources are freed and
                // each playback starts from the beginning.
                matchSound.release()
                matchSound = MediaPlayer.create(context, R.raw.matchsound)
                matchSound.start()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun playWrongSound() {
        if (app.soundEnabled) {
            try {
                wrongSound.release()
                wrongSound = MediaPlayer.create(context, R.raw.wrong)
                wrongSound.start()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    fun release() {
        try {
            wrongSound.release()
            matchSound.release()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    init {
        try {
            context = ctx
            // This cast needs the application object to be a MainTTSApplication; if it is not, the
            // exception is printed and the players are not created.
            app = ctx.applicationContext as MainTTSApplication
            wrongSound = MediaPlayer.create(context, R.raw.wrong)
            matchSound = MediaPlayer.create(context, R.raw.matchsound)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
