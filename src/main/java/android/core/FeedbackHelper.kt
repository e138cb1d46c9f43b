/*
 * Gives audible key feedback, and checks for and launches another installed app. playClick either
 * hands off to the system sound effect or plays one of two clips from a SoundPool. That pool is
 * built on first use and then reused, and both paths take their level from volume.
 */
package android.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.SoundPool
import android.view.View

import app.syredex.utils.RecognizeImageResult

import cz.syredex.pro.R

import kotlin.math.ln

class FeedbackHelper {
    private var soundPool: SoundPool? = null
    private var soundId = 0
    private var loadedSoundId = 0

    fun playClick(view: View, isError: Boolean) {
        val ctx = view.context
        if (AppSettings.settings.isMuted() || AppState.format == Mode2.SILENT) {
            (ctx.getSystemService(RecognizeImageResult.decodeString("")) as AudioManager).playSoundEffect(0, volume)
            return
        }
        if (soundPool == null) {
            soundPool = SoundPool.Builder().build()
            soundId = soundPool!!.load(ctx, R.raw.click, 1)
            loadedSoundId = soundPool!!.load(ctx, R.raw.click_invalid, 1)
        }
        val v = volume
        soundPool!!.play(if (isError) loadedSoundId else soundId, v, v, 1, 0, 1.0f)
    }

    val volume: Float
        get() = (1f - (ln((100 - AppSettings.settings.volumeLevel).toDouble()) / ln(100.0)).toFloat()).coerceAtMost(0.99f)

    fun isAppInstalled(context: Context): Boolean {
        val pm = context.packageManager
        // Only NameNotFoundException maps to false; any other exception from getPackageInfo
        // propagates.
        return try {
            pm.getPackageInfo("", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    fun launchApp(context: Context) {
        try {
            val intent = context.packageManager.getLaunchIntentForPackage("")
            if (intent == null) {
                AppHost.instance.trigger(ErrorStrings.decodeString(""), true)
                return
            }
            // The new-task flag is needed because the context may not be an Activity. Any
            // Throwable from the lookup or the launch reports a separate message through trigger.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (ex: Throwable) {
            AppHost.instance.trigger(RecognizeImageResult.decodeString(""), true)
        }
    }
}
