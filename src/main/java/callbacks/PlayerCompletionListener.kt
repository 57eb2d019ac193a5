package callbacks

import android.media.MediaPlayer

/** Frees a player once its sound has played. */
class PlayerCompletionListener : MediaPlayer.OnCompletionListener {

    override fun onCompletion(player: MediaPlayer) = player.release()
}
