/*
 * Checks the engine-facing static services of PerfectKickActivity and GL2JNIActivity on a launched
 * startup activity: file handles, sound tracks, accelerometer samples, key flags, device facts,
 * links, window flags and quitting. up() clears the static file tables and the playing-sound list
 * before building the activity, because they outlive it. read() and slurp() wrap the file calls,
 * put() writes real files beside them, and tilt() feeds accelerometer events to registered
 * listeners.
 */
package com.telneza.SimpleGame;

import static com.telneza.PerfectKick.PerfectKickActivity.*;
import static com.telneza.SimpleGame.GL2JNIActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.telneza.PerfectKick.google.startup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
	ActivityController<startup> c;
	startup a;
	/**
	 * 16000 zero bytes, which last 2 s of 8-bit mono at 8000 Hz.
	 */
	static byte[] pcm = new byte[16000];

	@Before
	public void up() {
		s_opened_read_files.clear();
		s_opened_write_files.clear();
		mPlayingSound.clear();
		c = Robolectric.buildActivity(startup.class).setup();
		a = c.get();
	}

	static String read(int h, int pos, int n) {
		byte[] b = new byte[n];
		// ReadFile returns the number of bytes read, so a short read yields a shorter string.
		return new String(b, 0, ReadFile(h, pos, n, b));
	}

	static String slurp(String name) {
		int h = OpenFile(name, OPEN_READ);
		// OpenFile returns 0 when no location holds the file, and slurp then returns null. At most
		// 99 bytes are read.
		String s = h == 0 ? null : read(h, 0, 99);
		CloseFile(h);
		return s;
	}

	static void put(File dir, String name, String s) throws Exception {
		Files.write(new File(dir, name).toPath(), s.getBytes());
	}

	void tilt(float... v) {
		shadowOf(a.getSystemService(SensorManager.class)).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(v).build());
	}

	@Test
	public void files() {
		int w = OpenFile("f", OPEN_WRITE_NEW);
		// WriteFile returns bytes written, and a read asking for 9 returns only the 2 present.
		assertEquals(2, WriteFile(w, 0, "hi".getBytes()));
		assertTrue(CloseFile(w));
		int r = OpenFile("f", OPEN_READ);
		assertEquals(2, getFileSize(r));
		assertEquals("hi", read(r, 0, 9));
		assertTrue(CloseFile(r));
	}

	@Test
	public void openLooksInAssetsThenFilesThenExternal() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File ext = Environment.getExternalStorageDirectory();
		put(a.getFilesDir(), "t.txt", "files");
		put(a.getFilesDir(), "g", "files");
		put(ext, "g", "ext");
		put(ext, "x", "ext");
		// t.txt comes from assets even though a files copy exists, g from files over external
		// storage, and x only from external storage.
		assertEquals("0123456789", slurp("t.txt"));
		assertEquals("files", slurp("g"));
		assertEquals("ext", slurp("x"));
		assertNull(slurp("none"));
		readSDCardFile = false;
		// With readSDCardFile false, external storage is no longer searched.
		assertNull(slurp("x"));
	}

	@Test
	public void readSkipsAheadAndStartsAgainBehind() throws Exception {
		put(a.getFilesDir(), "n", "0123456789");
		for (String f : new String[] { "t.txt", "n" }) {
			int h = OpenFile(f, OPEN_READ);
			// Reading forward from 2 to 7 skips ahead, and going back to 1 starts again, for both
			// an asset and a plain file.
			assertEquals("234", read(h, 2, 3));
			assertEquals("78", read(h, 7, 2));
			assertEquals("12", read(h, 1, 2));
			CloseFile(h);
		}
	}

	@Test
	public void writeMakesNewOrAppendsAtPosition() {
		int h = OpenFile("w", OPEN_WRITE_NEW);
		WriteFile(h, 0, "abcdef".getBytes());
		// Writing "XY" at 2 overwrites in place, so the size stays 6.
		WriteFile(h, 2, "XY".getBytes());
		assertEquals(6, getFileSize(h));
		CloseFile(h);
		h = OpenFile("w", OPEN_WRITE_APPEND);
		// Append mode writes after the end even when given position 0.
		WriteFile(h, 0, "gh".getBytes());
		CloseFile(h);
		assertEquals("abXYefgh", slurp("w"));
		h = OpenFile("w", OPEN_WRITE_NEW);
		// Write-new mode truncates an existing file to 0.
		assertEquals(0, getFileSize(h));
		CloseFile(h);
	}

	@Test
	public void handlesAndUnknownOnes() {
		// Read handles count up from 1 and reuse the lowest free one, while write handles count
		// down from -1.
		assertEquals(1, OpenFile("t.txt", OPEN_READ));
		assertEquals(2, OpenFile("t.txt", OPEN_READ));
		assertTrue(CloseFile(1));
		assertEquals(1, OpenFile("t.txt", OPEN_READ));
		assertEquals(-1, OpenFile("w", OPEN_WRITE_NEW));
		assertEquals(-2, OpenFile("v", OPEN_WRITE_NEW));
		for (int h : new int[] { 1, 2, -1, -2 })
			assertTrue(CloseFile(h));
		// Once closed, handles read and write 0 bytes, report size -1 (as does handle 0), and
		// refuse a second close.
		assertEquals(0, ReadFile(1, 0, 1, new byte[1]));
		assertEquals(0, WriteFile(-1, 0, new byte[1]));
		assertEquals(-1, getFileSize(1));
		assertEquals(-1, getFileSize(-1));
		assertEquals(-1, getFileSize(0));
		assertFalse(CloseFile(1));
		assertFalse(CloseFile(-1));
	}

	@Test
	public void sound() {
		int id = PlaySound(8000, SOUND_FORMAT_MONO16, pcm, false);
		// A playing track reports 3, and a stopped one reports 1.
		assertEquals(3, getSoundState(id));
		assertTrue(stopSound(id));
		assertEquals(1, getSoundState(id));
	}

	@Test
	public void formatsGiveRisingIdsUnknownMinusOne() {
		int id = SOUNDID_INDEX;
		// Formats 0 to 3 give channel counts 1, 1, 2, 2 and Android encodings 3 (8-bit PCM) and 2
		// (16-bit PCM), with ids rising by one from SOUNDID_INDEX.
		int[] ch = { 1, 1, 2, 2 }, enc = { 3, 2, 3, 2 };
		for (int i = 0; i < 4; i++) {
			assertEquals(id + i, PlaySound(8000, i, pcm, false));
			AudioTrack t = mPlayingSound.getLast().m_track;
			assertEquals(ch[i], t.getChannelCount());
			assertEquals(enc[i], t.getAudioFormat());
		}
		// Format 4 is unknown and yields -1.
		assertEquals(-1, PlaySound(8000, 4, pcm, false));
	}

	@Test
	public void tracksRunOutButLoopsPlayOnUntilPause() {
		int once = PlaySound(8000, SOUND_FORMAT_MONO8, pcm, false), loop = PlaySound(8000, SOUND_FORMAT_MONO8, pcm, true);
		// 16000 bytes at 8000 Hz: a length of 2 s + 1; the code reads the wall clock, so starts move back
		mPlayingSound.getFirst().m_startTime -= 3100;
		// 3100 ms after its start, the single track still reports playing.
		assertEquals(3, getSoundState(once));
		mPlayingSound.getFirst().m_startTime -= 1800;
		mPlayingSound.getLast().m_startTime -= 4900;
		// At 4900 ms it has ended, while the looping track still plays.
		assertEquals(1, getSoundState(once));
		assertEquals(3, getSoundState(loop));
		int fresh = PlaySound(8000, SOUND_FORMAT_MONO8, pcm, false);
		c.pause();
		// Pausing the activity stops both the loop and a freshly started track.
		assertEquals(1, getSoundState(loop));
		assertEquals(1, getSoundState(fresh));
	}

	@Test
	public void accelerometer() {
		tilt(9.80665f, 0, -19.6133f);
		// Readings are divided by standard gravity, so 9.80665 becomes 1 and -19.6133 becomes -2.
		assertArrayEquals(new float[] { 1, 0, -2 }, GetAccelerator(), 1e-6f);
	}

	@Test
	public void accelerometerGivesLastTenAfterResumeOnce() {
		c.pause();
		// An event sent while paused is not kept.
		tilt(5, 5, 5);
		c.resume();
		tilt(0, 9.80665f, 0);
		// The first read after resume returns the single sample taken since then.
		assertArrayEquals(new float[] { 0, 1, 0 }, GetAccelerator(), 1e-6f);
		for (int i = 0; i < 12; i++)
			tilt(i * 9.80665f, 0, 0);
		float[] g = GetAccelerator();
		// Of 12 samples only the last ten are kept, flattened to 30 floats, so g[0] is sample 2's
		// x and g[27] sample 11's x.
		assertEquals(30, g.length);
		assertEquals(2, g[0], 1e-5f);
		assertEquals(11, g[27], 1e-5f);
		// Reading consumes the buffer, so an immediate second read is empty.
		assertEquals(0, GetAccelerator().length);
	}

	@Test
	public void backAndHomeReportOnce() {
		a.onBackPressed();
		// Each flag reads true once and is reset by the read.
		assertTrue(GetandResetBackKey());
		assertFalse(GetandResetBackKey());
		// userLeaving is the step that raises the home flag.
		c.userLeaving();
		assertTrue(GetandResetHomeKey());
		assertFalse(GetandResetHomeKey());
	}

	@Test
	@Config(qualifiers = "fr-rCA")
	public void deviceFacts() throws Exception {
		Locale.setDefault(Locale.ITALY);
		a = Robolectric.buildActivity(startup.class).setup().get();
		ShadowBuild.setModel("M");
		Secure.putString(a.getContentResolver(), Secure.ANDROID_ID, "aid");
		shadowOf(a.getSystemService(ActivityManager.class)).setProcesses(
				Arrays.asList(new RunningAppProcessInfo("a", 1, null), new RunningAppProcessInfo("b", 2, null)));
		// Language and country come from the fr-rCA resource qualifiers, not the JVM default of
		// Italy.
		assertEquals("fr", GetLocaleLang());
		assertEquals("CA", GetLocaleCountry());
		// The device type is the model, a space, then the OS release.
		assertEquals("M " + Build.VERSION.RELEASE, GetDeviceType());
		assertEquals("1.0", getVersionString());
		assertEquals("aid", new String(getDeviceToken()));
		// getAllAndroidActivity is private, so it is reached by reflection.
		Method m = com.telneza.PerfectKick.PerfectKickActivity.class.getDeclaredMethod("getAllAndroidActivity");
		m.setAccessible(true);
		// Each process name is preceded by a comma.
		assertEquals(",a,b", m.invoke(null));
	}

	@Test
	public void deviceTokenFallsBackToTelephonyThenInstallation() {
		byte[] saved = getSavedDeviceToken();
		// With no ANDROID_ID set, the token is a stored 36-byte value that stays the same across
		// calls.
		assertEquals(36, saved.length);
		assertArrayEquals(saved, getDeviceToken());
		assertArrayEquals(saved, getSavedDeviceToken());
		shadowOf(a.getSystemService(TelephonyManager.class)).setDeviceId("imei");
		Secure.putString(a.getContentResolver(), Secure.ANDROID_ID, "9774d56d682e549c");
		// With this ANDROID_ID and a telephony device id set, the token is the device id.
		assertEquals("imei", new String(getDeviceToken()));
	}

	@Test
	public void externalPathOnlyWhenMounted() throws Exception {
		File d = Files.createTempDirectory("sd").toFile();
		ShadowEnvironment.setExternalStorageDirectory(d.toPath());
		// getExternalPath returns an empty string until storage is mounted.
		assertEquals("", getExternalPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(d.getAbsolutePath(), getExternalPath());
	}

	@Test
	public void openLinkStartsBrowser() {
		openLink("http://t.co/x");
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://t.co/x", i.getDataString());
	}

	@Test
	public void keepScreenOn() {
		int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(0, a.getWindow().getAttributes().flags & on);
		setKeepUnlockScreen();
		assertEquals(on, a.getWindow().getAttributes().flags & on);
	}

	@Test
	public void quitFinishes() {
		QuitGame();
		assertTrue(a.isFinishing());
	}
}
