package com.zalrotra.utilities

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import callbacks.PlayerCompletionListener

object AudioUtilities {

    private val completionListener = PlayerCompletionListener()
    private val activePlayers = ArrayList<MediaPlayer?>()

    /**
     * Silent and vibrate ringer modes skip playback entirely.
     */
    fun playSound(context: Context, mMediaPlayer: MediaPlayer?) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when (audioManager.ringerMode) {
            AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE -> return
            else -> {
                // Any exception while starting is logged and playback is abandoned without
                // rethrowing.
                try {
                    activePlayers.add(mMediaPlayer)
                    if (mMediaPlayer != null) {
                        try {
                            // try to set the stream volume to match the current notifications volume
                            val streamVolume = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                            val vol = streamVolume.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
                            mMediaPlayer.setVolume(vol.toFloat(), vol.toFloat())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // One shared completion listener serves every player started here. It is
                        // set before start so it is in place even for very short sounds.
                        mMediaPlayer.setOnCompletionListener(completionListener)
                        mMediaPlayer.start()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
            }
        }
    }
}
