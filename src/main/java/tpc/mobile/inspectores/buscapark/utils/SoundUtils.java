/*
 * Plays one of two bundled sounds by building a new MediaPlayer on each call from the raw resource
 * that SoundType selects, starting it at once and freeing it when playback completes. Failures are
 * logged and swallowed, so callers simply get no sound.
 */
package tpc.mobile.inspectores.buscapark.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import tpc.mobile.inspectores.buscapark.R;

public class SoundUtils {

    private static final String TAG = "SoundUtils";

    public static void play(Context context, MediaPlayer audioPlayer, SoundType sound) {
        int audioId = -1;
        switch (sound) {
            case DING:
                audioId = R.raw.ding;
                break;
            case DING3:
                audioId = R.raw.ding3;
                break;
        }
        try {
            // create returns an already prepared player, or null if the resource cannot be loaded,
            // so start can follow without a prepare call.
            audioPlayer = MediaPlayer.create(context, audioId);
            if (audioPlayer != null) {
                // Each player is released once its sound has played.
                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                audioPlayer.start();
            } else  {
                Log.i(TAG, "The audioPlayer reference was lost, disabling audio");
            }
        } catch (IllegalStateException e) {
            Log.e(TAG,"Error en el start del audioPlayer. Illegal State");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "An error ocurred when play aduio");
            e.printStackTrace();
        }
    }

    public enum SoundType {
        DING, DING3;
    }
}
