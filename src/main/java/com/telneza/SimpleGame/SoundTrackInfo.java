/*
 * Holds a playing AudioTrack with the start time, length, id and looping flag used for its
 * release.
 */
package com.telneza.SimpleGame;

import android.media.AudioTrack;

class SoundTrackInfo {
	public AudioTrack m_track;
	long m_startTime;
	long m_Length;
	int m_soundid;
	boolean m_loop;
}
