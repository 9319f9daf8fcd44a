// Stand-in for the caltania ALSA audio server for the Wine guest (outside host program, not available): only the members the app calls.
package com.caltania.alsaserver

import android.content.Context
import java.nio.ByteBuffer

class ALSAClient {
    companion object {
        @Volatile
        private var pcmListener: ((ByteBuffer, Int, Int, Int) -> Unit)? = null

        @JvmStatic
        fun assignFramesPerBuffer(context: Context) {}

        @JvmStatic
        fun setPcmListener(listener: ((ByteBuffer, Int, Int, Int) -> Unit)?) {
            pcmListener = listener
        }
    }
}
