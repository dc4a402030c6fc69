/*
 * Binds a VolumeBar to one audio stream in both directions. Companion.attach disables the bar when
 * the device volume is fixed; otherwise it installs a new controller as the bar's listener. The
 * constructor sets the bar's maximum and joins the lifecycle of the owner found for the bar. Each
 * resume refreshes the bar and observes system settings, so outside volume changes reach onChange
 * on the main thread, and onDestroy unregisters. Touch start and stop write the bar's value to the
 * stream, and progress during a drag is ignored.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.podcasts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.ErrorReporter;
import unnamed.SystemServices;
import unnamed.ViewLifecycleUtils;

public final class AudioController extends ContentObserver implements VolumeBar.OnVolumeChangeListener, DefaultLifecycleObserver {
    public static final Companion Companion = new Companion();

    public final VolumeBar bar;
    public final AudioManager audioManager;
    public final int streamType;
    public final ContentResolver contentResolver;

    public static final class Companion {
        public Companion() {
        }

        public final void attach(final VolumeBar volumeBar, final int streamType) {
            final Context context = volumeBar.getContext();
            final AudioManager audioManager = SystemServices.getAudioManager(context);
            if (audioManager.isVolumeFixed()) {
                volumeBar.setEnabled(false);
                return;
            }

            volumeBar.setOnVolumeChangeListener(new AudioController(volumeBar, audioManager, streamType));
        }
    }

    public AudioController(VolumeBar bar, AudioManager audioManager, int streamType) {
        // A main-looper Handler makes onChange run on the UI thread, where touching the bar is
        // allowed.
        super(new Handler(Looper.getMainLooper()));
        this.bar = bar;
        this.audioManager = audioManager;
        this.streamType = streamType;
        this.contentResolver = bar.getContext().getContentResolver();

        LifecycleOwner lifecycleOwner = ViewLifecycleUtils.findLifecycleOwner(bar);
        // Adding an observer to a lifecycle already past resume replays the missed events, so
        // onResume still runs and the first refresh happens.
        lifecycleOwner.getLifecycle().addObserver(this);

        this.bar.setMaxVolume(audioManager.getStreamMaxVolume(streamType));
    }

    @Override
    public void onProgressChanged(@NonNull VolumeBar volumeBar, int newVolume, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(@NonNull VolumeBar volumeBar, int newVolume) {
        this.setVolume(newVolume);
    }

    @Override
    public void onStopTrackingTouch(@NonNull VolumeBar volumeBar, int newVolume) {
        this.setVolume(newVolume);
    }

    public final void setVolume(int newVolume) {
        final AudioManager audioManager = this.audioManager;
        final int streamType = this.streamType;
        final int currentVolume = audioManager.getStreamVolume(streamType);

        // Skipping equal values avoids a redundant set and the feedback sound FLAG_PLAY_SOUND
        // would play.
        if (currentVolume == newVolume) return;

        // Failures are reported and printed rather than thrown, so a rejected change does not
        // escape the touch callback.
        try {
            audioManager.setStreamVolume(streamType, newVolume, AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
            ErrorReporter.report(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        this.contentResolver.unregisterContentObserver(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        this.refreshVolume();
        // Watches the whole Settings.System tree with descendants; any change there refreshes the
        // bar from the stream's current volume.
        this.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public final void refreshVolume() {
        this.bar.setVolume(this.audioManager.getStreamVolume(streamType));
    }

    @Override
    public void onChange(boolean selfChange) {
        this.refreshVolume();
    }
}
