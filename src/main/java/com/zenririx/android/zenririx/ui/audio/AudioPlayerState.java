/*
 * Plain holder for what is playing: the queue type, the beam queue type and the ids of the playing
 * post and its audio. All four fields are public and mutable, and the no-argument constructor
 * leaves each null.
 */
package com.zenririx.android.zenririx.ui.audio;

public class AudioPlayerState {
    public AudioManager.AudioQueType audioQueType;

    public AudioManager.AudioBeamQueType audioBeamQueType;
    public String playingPostId;
    public String playingAudioId;
    public AudioPlayerState() {
    }

    public AudioPlayerState(AudioManager.AudioQueType audioQueType, AudioManager.AudioBeamQueType audioBeamQueType, String playingPostId, String playingAudioId) {
        this.audioQueType = audioQueType;
        this.audioBeamQueType = audioBeamQueType;
        this.playingPostId = playingPostId;
        this.playingAudioId = playingAudioId;
    }
}
