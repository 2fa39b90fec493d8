package com.dalnono.elnero.sound;

import com.dalnono.elnero.util.NormalException;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import org.openide.util.RequestProcessor;

/**
 * Plays the program's event sounds: the clip com/dalnono/elnero/sound/resources/NAME.wav, in the
 * background; an event without a clip, or a machine without sound, stays silent.
 */
public class SoundPlayer {
    private static SoundPlayer _instance;
    /**
     * One RequestProcessor, created with the default throughput of one, so sounds load and start
     * one after another off the caller's thread.
     */
    private final RequestProcessor _rp = new RequestProcessor(SoundPlayer.class.getName());

    /**
     * Synchronized so that two threads never create two players.
     */
    public static synchronized SoundPlayer instance() {
        if (_instance == null) {
            _instance = new SoundPlayer();
        }
        return _instance;
    }

    public void play(final String name) {
        _rp.post(new Runnable() {
            @Override
            public void run() {
                // The path is relative to this class's package. A missing file gives null, and
                // nothing plays.
                InputStream in = SoundPlayer.class.getResourceAsStream("resources/" + name + ".wav");
                if (in == null) {
                    return;
                }
                try {
                    final Clip clip = AudioSystem.getClip();
                    clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(in)));
                    // The clip is closed on STOP to free its line, because start returns before
                    // playback ends.
                    clip.addLineListener(e -> {
                        if (e.getType() == LineEvent.Type.STOP) {
                            clip.close();
                        }
                    });
                    clip.start();
                } catch (Exception ex) {
                    // Any failure, such as no audio device or an unreadable file, is only logged,
                    // and the sound stays silent.
                    NormalException.logStackTrace(ex);
                }
            }
        });
    }
}
