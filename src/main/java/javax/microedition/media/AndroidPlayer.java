package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.IOException;

public class AndroidPlayer extends MediaPlayer
{
   private String path;
   /**
    * Volume, looping and timePos mirror the caller's settings so load() can apply them to
    * whichever backend it creates, and the setters update them even before anything is loaded.
    */
   private float leftVolume = 1.0f, rightVolume = 1.0f;
   private boolean looping;

   /**
    * Becomes true once load() has picked a backend; while pcm is null and loaded is true, the
    * MediaPlayer superclass is the active backend.
    */
   private boolean loaded;
   private PcmPlayback pcm;
   private int timePos;
   
   /**
    * Kept here because PcmPlayback completions are forwarded by hand, passing this player as the
    * source.
    */
   private MediaPlayer.OnCompletionListener completionListener;
   
   // Only remembers the path; the source is loaded lazily on start()
   @Override
   public void setDataSource(String path) throws IOException, IllegalArgumentException, IllegalStateException, SecurityException {
      this.path = path;
   }
   
   @Override
   public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
      completionListener = listener;
      super.setOnCompletionListener(listener);
   }
   
   @Override
   public void seekTo(int msec) throws IllegalStateException {
      if (pcm != null) {
         pcm.seekTo(msec);
      }
      else if (loaded) {
         super.seekTo(msec);
      }
      // Stored even after loading, so a seek issued before start() is replayed by load().
      timePos = msec;
   }
   
   @Override
   public int getCurrentPosition() {
      if (pcm != null)
         return pcm.getCurrentPosition();
      if (loaded)
         return super.getCurrentPosition();
      // Before loading, this reports the last seek target.
      return timePos;
   }

   @Override
   public int getDuration() {
      if (pcm != null)
         return pcm.getDuration();
      if (loaded)
         return super.getDuration();
      // Nothing is known about the source until load() runs.
      return 0;
   }

   @Override
   public void setLooping(boolean looping) {
      if (pcm != null)
         pcm.setLooping(looping);
      else if (loaded)
         super.setLooping(looping);
      this.looping = looping;
   }
   
   @Override
   public void setVolume(float leftVolume, float rightVolume) {
      if (pcm != null)
         pcm.setVolume(leftVolume, rightVolume);
      else if (loaded)
         super.setVolume(leftVolume, rightVolume);
      this.leftVolume = leftVolume;
      this.rightVolume = rightVolume;
   }
   
   @Override
   public void start() throws IllegalStateException {
      load();
      // Cleared only after load() has already applied the stored position, so a seek made before
      // start still takes effect.
      timePos = 0;
      if (pcm != null) {
         pcm.start();
      } else {
         super.start();
      }
   }
   
   @Override
   public void pause() throws IllegalStateException {
      if (pcm != null)
         pcm.pause();
      else
         super.pause();
   }

   @Override
   public void release() {
      releasePcm();
      super.release();
   }

   @Override
   public void reset() {
      releasePcm();
      // Only a loaded player resets the superclass; clearing loaded makes the next start() load
      // the path again.
      if (loaded) {
         super.reset();
         loaded = false;
      }
   }

   private void releasePcm() {
      if (pcm != null) {
         pcm.release();
         pcm = null;
      }
   }

   private void load()
   {
      if (loaded)
         return;

      // Prefer PCM playback while audio is being tapped; fall back to MediaPlayer otherwise
      if (PcmPlayback.isTapping()) {
         PcmPlayback p = new PcmPlayback(path);
         if (p.prepare()) {
            p.setOnCompletion(() -> {
               if (completionListener != null)
                  completionListener.onCompletion(this);
            });
            p.setVolume(leftVolume, rightVolume);
            p.setLooping(looping);
            // Settings go to the PCM backend before it becomes active, as in the MediaPlayer
            // branch below.
            p.seekTo(timePos);

            pcm = p;
            loaded = true;
            return;
         }
         // A PCM source that fails to prepare is released, and playback falls back to MediaPlayer.
         p.release();
      }

      try {
         super.setDataSource(path);
         // MediaPlayer accepts seekTo only once prepared, so prepare() runs before the stored
         // settings are applied.
         super.prepare();
         super.setVolume(leftVolume, rightVolume);
         super.setLooping(looping);
         super.seekTo(timePos);
      } catch (IOException e) {
         e.printStackTrace();
         // The flag is set even on failure, so later calls go to the superclass instead of
         // retrying the load.
         loaded = true;
         throw new IllegalStateException(e);
      }
      loaded = true;
   }
}
