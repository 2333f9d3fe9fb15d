/*
 * Hosts a GL2JNIView as the activity's content and offers static helpers for file handles, PCM
 * sound playback, accelerometer samples, key flags, locale and device strings, links and quitting.
 * The static helpers reach the activity through ins, which onCreate sets, so they need onCreate to
 * have run first. Files opened for reading get positive handles kept in s_opened_read_files, and
 * files opened for writing get negative handles kept in s_opened_write_files. ReadFile, WriteFile,
 * getFileSize and CloseFile pick the map by the handle's sign. Playing sounds stay in
 * mPlayingSound until releaseSoundRes stops and releases them, which the sound calls and onPause
 * trigger.
 */
package com.telneza.SimpleGame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

public class GL2JNIActivity extends Activity {

	public static GL2JNIActivity activityInst = null;

	private static String TAG = "GL2JNIActivity";

	private static GL2JNIActivity ins = null;
	GL2JNIView mView;

	/**
	 * Returns a positive read handle, a negative write handle, or 0 on failure. OPEN_READ searches
	 * through openFileInternal, and any other mode writes under the app's internal files
	 * directory.
	 */
	public static int OpenFile(final String filename, final int mode) {
		if (mode == OPEN_READ) {
			try {
				InputStream in = openFileInternal(filename);
				if (in != null)
					return addNewReadFileEntry(in, filename);
				else
					return 0;
			} catch (IOException e) {
				Log.e(TAG, "addNewReadFileEntry Failed " + filename + "  " + e.getMessage());
			}
		} else {
			// Only OPEN_WRITE_APPEND keeps existing content; any other write mode truncates the
			// file.
			final boolean bAppend = (mode == OPEN_WRITE_APPEND);
			try {
				FileOutputStream out = new FileOutputStream(ins.getFilesDir() + "/" + filename, bAppend);
				return addNewWriteFileEntry(out, filename);
			} catch (IOException e) {
				Log.e(TAG, "can't Open FileOutputStream on internal storage" + filename + e.getMessage());
				return 0;
			}
		}
		// Reached only when opening for reading threw an IOException, which was logged above.
		return 0;
	}

	public static String getExternalPath() {
		// When storage is not mounted the empty result makes callers build paths of the form
		// "/filename".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			return "";
	}

	static final int OPEN_READ = 0;

	static final int OPEN_WRITE_NEW = 1;

	static final int OPEN_WRITE_APPEND = 2;

	static HashMap<Integer, ReadFilesInfo> s_opened_read_files = new HashMap<Integer, ReadFilesInfo>();

	static HashMap<Integer, WriteFilesInfo> s_opened_write_files = new HashMap<Integer, WriteFilesInfo>();

	/**
	 * Takes the lowest free handle from 1 upward, so with 1 and 3 in use the new handle is 2. The
	 * stream is marked at its start so ReadFile can reset to it, and m_size stores the byte count
	 * that available() reports at open time.
	 */
	private static int addNewReadFileEntry(InputStream in, String filename) throws IOException {
		Integer i = 1;
		while (s_opened_read_files.containsKey(i))
			i = i + 1;
		if (in.markSupported())
			in.mark(in.available());
		ReadFilesInfo newinfo = new ReadFilesInfo(in, in.available(), filename);
		s_opened_read_files.put(i, newinfo);
		Log.v(TAG, filename + " open: " + Integer.toString(i));
		return i;
	}

	/**
	 * Takes the highest free handle from -1 downward, so write handles never collide with the
	 * positive read handles.
	 */
	private static int addNewWriteFileEntry(FileOutputStream out, String filename) throws IOException {
		Integer i = -1;
		while (s_opened_write_files.containsKey(i))
			i = i - 1;
		WriteFilesInfo newinfo = new WriteFilesInfo(out);
		s_opened_write_files.put(i, newinfo);
		Log.v(TAG, filename + " open: " + Integer.toString(i));
		return i;
	}

	/**
	 * Set from the "ReadSDRes" application metadata in onCreate; when false, external storage is
	 * never searched.
	 */
	static boolean readSDCardFile = false;

	/**
	 * Searches app assets first, then the internal files directory, then external storage only if
	 * readSDCardFile is set, and returns null when every place fails.
	 */
	private static InputStream openFileInternal(String filename) {
		Log.i(TAG, "openFileInternal: " + filename);
		try {
			return ins.getApplication().getAssets().open(filename);
		} catch (IOException e0) {
			try {
				return new FileInputStream(ins.getFilesDir() + "/" + filename);
			} catch (FileNotFoundException e) {
				if (!readSDCardFile) {
					Log.e(TAG, "can't OpenFile on AssetManager and internal storage " + filename);
					return null;
				}

				try {
					return new FileInputStream(getExternalPath() + "/" + filename);
				} catch (FileNotFoundException e1) {
					Log.e(TAG,
							"can't OpenFile on AssetManager, internal and external storage " + filename + "  " + e1.getMessage());
				}
			}
		}

		return null;
	}

	/**
	 * Reads up to size bytes at absolute offset pos and returns the count from InputStream.read,
	 * or 0 on a bad handle or error.
	 */
	public static int ReadFile(int id, int pos, int size, byte[] buffer) {
		try {
			ReadFilesInfo info = s_opened_read_files.get(id);
			if (info == null)
				throw new IOException("Wrong handler index");

			if (info.m_file == null)
				throw new IOException("null file read");

			// The current offset is m_size minus available(). With m_size 100 and 60 available the
			// stream sits at 40, so pos 30 rewinds and then skips 30 bytes.
			if ((info.m_size - info.m_file.available()) > pos) {
				if (info.m_file.markSupported())
					info.m_file.reset();
				else {
					info.m_file.close();
					// Streams without mark support are reopened to get back to offset 0; the
					// handle keeps its id but holds the new stream.
					info.m_file = openFileInternal(info.m_fileName);
					if (info.m_file == null)
						return 0;// error;
				}
				info.m_file.skip(pos);
			} else {
				// Seeking forward only skips the gap: with the stream at 40, pos 50 skips 10
				// bytes.
				int n = pos - (info.m_size - info.m_file.available());
				if (n > 0)
					info.m_file.skip(n);
			}

			return info.m_file.read(buffer, 0, size);
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "IndexOutOfBoundsException on read file " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException on read file " + e.getMessage());
		}

		return 0;
	}

	/**
	 * Writes the whole buffer starting at byte pos of the file and returns buffer.length, or 0 on
	 * a bad handle or IOException.
	 */
	public static int WriteFile(int id, int pos, byte[] buffer) {
		try {
			WriteFilesInfo info = s_opened_write_files.get(id);
			if (info == null)
				throw new IOException("Wrong handler index");

			info.m_file.getChannel().position(pos);

			info.m_file.write(buffer);

			return buffer.length;
		} catch (IOException e) {
			Log.e(TAG, "IOException on write file " + e.getMessage());
		}

		return 0;
	}

	/**
	 * Read handles report the size stored at open, write handles report the current channel size,
	 * and handle 0 or an unknown handle yields -1.
	 */
	public static int getFileSize(int id) {
		if (id > 0) {

			try {
				ReadFilesInfo info = s_opened_read_files.get(id);
				if (info == null)
					throw new IOException("Wrong handler index");

				return info.m_size;
			} catch (IOException e) {
				Log.e(TAG, "can't get file size " + e.getMessage());
				return -1; // error;
			}

		} else if (id < 0) {

			try {
				WriteFilesInfo info = s_opened_write_files.get(id);
				if (info == null)
					throw new IOException("Wrong handler index");
				return (int) info.m_file.getChannel().size();

			} catch (IOException e) {
				Log.e(TAG, "can't get file size " + e.getMessage());
				return -1; // error;
			}
		}

		Log.e(TAG, "can't get file size for handle == 0 ");
		return -1;
	}

	/**
	 * Handle 0 falls into the write branch, finds no entry and returns false. An entry is removed
	 * from its map only after its stream closes without error.
	 */
	public static boolean CloseFile(int id) {		
		if (id > 0) {
			try {
				ReadFilesInfo info = s_opened_read_files.get(id);
				if (info == null)
					throw new IOException("Wrong handler index");

				if (info.m_file != null)
					info.m_file.close();

				s_opened_read_files.remove(id);
			} catch (IOException e) {
				Log.e(TAG, "IOException on close file " + e.getMessage());
				return false;
			}
		} else {
			try {
				WriteFilesInfo info = s_opened_write_files.get(id);
				if (info == null)
					throw new IOException("Wrong handler index");

				info.m_file.close();

				s_opened_write_files.remove(id);
			} catch (IOException e) {
				Log.e(TAG, "IOException on close file " + e.getMessage());
				return false;
			}
		}
		Log.v(TAG, "close filehandle: " + Integer.toString(id));
		return true;
	}

	/**
	 * Values accepted by PlaySound's soundFormat argument, which select channel count and 8 or
	 * 16-bit PCM.
	 */
	static final int SOUND_FORMAT_MONO8 = 0;
	static final int SOUND_FORMAT_MONO16 = 1;
	static final int SOUND_FORMAT_STEREO8 = 2;
	static final int SOUND_FORMAT_STEREO16 = 3;

	/**
	 * Guarded by synchronizing on the list itself in every method that touches it.
	 */
	static LinkedList<SoundTrackInfo> mPlayingSound = new LinkedList<SoundTrackInfo>();

	/**
	 * Next id to hand out; it grows only when a track starts, so ids start at 0 and are not
	 * reused.
	 */
	static int SOUNDID_INDEX = 0;

	/**
	 * Returns the new sound id, or -1 for an unknown format or a track that failed to initialize.
	 */
	public static int PlaySound(int samplerate, int soundFormat, byte[] samples, boolean m_loop) {
		long time = new Date().getTime();
		// Frees non-looping tracks whose time has run out before a new track is created.
		releaseSoundRes(time, false);

		int nsamples = 0;
		int nChannel = AudioFormat.CHANNEL_OUT_MONO;
		int nbit = AudioFormat.ENCODING_PCM_8BIT;
		int bytepersample;
		switch (soundFormat) {
		case SOUND_FORMAT_MONO8:
			// nsamples counts frames, not bytes: bytes divided by channels times bytes per sample.
			// For example, 88200 bytes of STEREO16 give 22050 frames.
			nsamples = samples.length;
			break;
		case SOUND_FORMAT_MONO16:
			nsamples = samples.length / 2;
			nbit = AudioFormat.ENCODING_PCM_16BIT;
			break;
		case SOUND_FORMAT_STEREO8:
			nsamples = samples.length / 2;
			nChannel = AudioFormat.CHANNEL_OUT_STEREO;
			break;
		case SOUND_FORMAT_STEREO16:
			nsamples = samples.length / 4;
			nChannel = AudioFormat.CHANNEL_OUT_STEREO;
			nbit = AudioFormat.ENCODING_PCM_16BIT;
			break;
		default:
			Log.e(TAG, "PlaySound Unknown format");
			return -1;// error
		}

		// MODE_STATIC with a buffer of exactly samples.length bytes, so the whole clip is written
		// once before play.
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, nChannel, nbit, samples.length,
				AudioTrack.MODE_STATIC);
		audioTrack.write(samples, 0, samples.length);

		// Looping and play need an initialized track.
		if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			// A loop count of -1 repeats the whole clip without end, and 0 plays it once.
			audioTrack.setLoopPoints(0, nsamples, m_loop ? -1 : 0);
			Log.v(TAG, "Sound Track number " + Integer.toString(mPlayingSound.size()));
			audioTrack.play();

			SoundTrackInfo info = new SoundTrackInfo();
			int chanel = 1;
			if (nChannel == AudioFormat.CHANNEL_OUT_STEREO)
				chanel = 2;
			else
				chanel = 1;

			if (nbit == AudioFormat.ENCODING_PCM_16BIT)
				bytepersample = 2;
			else
				bytepersample = 1;

			// length in whole seconds, rounded up
			info.m_Length = samples.length / chanel / bytepersample / samplerate + 1;
			info.m_startTime = time;
			info.m_track = audioTrack;
			info.m_soundid = SOUNDID_INDEX;
			info.m_loop = m_loop;
			SOUNDID_INDEX++;

			synchronized (mPlayingSound) {
				mPlayingSound.add(info);
			}
			return info.m_soundid;
		} else {
			Log.e(TAG, "too much sound tracks");
			audioTrack.release();
			return -1;
		}
	}

	/**
	 * Returns 1 once the id is no longer in mPlayingSound and 3 while it still is, after expired
	 * tracks are released.
	 */
	public static int getSoundState(int id) {
		releaseSoundRes(new Date().getTime(), false);
		SoundTrackInfo track = findTrack(id);
		if (track == null)
			return 1;

		return 3;
	}

	/**
	 * Zeroing m_startTime makes the elapsed time huge and clearing m_loop makes the track
	 * eligible, so the releaseSoundRes call below removes it at once. An unknown id still returns
	 * true.
	 */
	public static boolean stopSound(int id) {
		SoundTrackInfo track = findTrack(id);
		if (track == null)
			return true;

		track.m_track.stop();
		track.m_startTime = 0;
		track.m_loop = false;
		releaseSoundRes(new Date().getTime(), false);
		return true;
	}

	private static SoundTrackInfo findTrack(int id) {
		synchronized (mPlayingSound) {
			ListIterator<SoundTrackInfo> li = mPlayingSound.listIterator();
			while (li.hasNext()) {
				SoundTrackInfo track = li.next();
				if (track.m_soundid == id)
					return track;
			}
		}
		return null;
	}

	/**
	 * With bAll set every track is released; otherwise only non-looping tracks whose whole elapsed
	 * seconds exceed m_Length are released. Removal goes through the iterator so the list can
	 * change during the loop.
	 */
	private static void releaseSoundRes(long currentTime, boolean bAll) {
		synchronized (mPlayingSound) {
			ListIterator<SoundTrackInfo> li = mPlayingSound.listIterator();
			while (li.hasNext()) {
				SoundTrackInfo track = li.next();
				long duration = (currentTime - track.m_startTime) / 1000;
				if (bAll || track.m_Length < duration && !track.m_loop) {
					track.m_track.stop();
					track.m_track.release();
					li.remove();
				}
			}
		}
	}

	public static float[] GetAccelerator() {

		// Delegates to the listener, which hands over and clears its buffered samples.
		return ins.mAccelerometerListener.GetAccelerator();
	}

	public static void QuitGame() {
		// Finishes the activity and then kills its own process.
		int pid = android.os.Process.myPid();
		ins.finish();
		android.os.Process.killProcess(pid);
	}

	public boolean m_backPressed = false;

	/**
	 * Reads and clears the flag, so each press is reported at most once.
	 */
	public static boolean GetandResetBackKey() {
		boolean bret = ins.m_backPressed;
		ins.m_backPressed = false;
		return bret;
	}

	public boolean m_HomePressed = false;

	/**
	 * Set by onUserLeaveHint and cleared on read.
	 */
	public static boolean GetandResetHomeKey() {
		boolean bret = ins.m_HomePressed;
		ins.m_HomePressed = false;
		return bret;
	}

	private Locale m_locale;

	public static String GetLocaleLang() {
		return ins.m_locale.getLanguage();
	}

	public static String GetLocaleCountry() {
		return ins.m_locale.getCountry();
	}

	public static String GetDeviceType() {
		return (Build.MODEL + " " + Build.VERSION.RELEASE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApplicationInfo ai = null;
		boolean supportsEs2 = false;
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// If the metadata or the key lookup throws, the catch below sets supportsEs2 to true.
			int glesversion = ai.metaData.getInt("glesversion");
			System.out.println("glesversion:" + glesversion);

			supportsEs2 = glesversion != 2;
		} catch (Exception e) {
			supportsEs2 = true;
		}

		if (ai != null) {
			try {
				// Failures here leave readSDCardFile false.
				readSDCardFile = ai.metaData.getBoolean("ReadSDRes");
			} catch (Exception e) {
			}
		}

		// Display.getRealSize needs KITKAT; older devices pass 0 for both sizes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Display display = getWindowManager().getDefaultDisplay();
			Point dispSize = new Point();
			display.getRealSize(dispSize);

			mView = new GL2JNIView(getApplication(), supportsEs2, dispSize.x, dispSize.y);
		} else
			mView = new GL2JNIView(getApplication(), supportsEs2, 0, 0);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mAccelerometerListener = new AccelerometerListener(this);
		setContentView(mView);
		// Assigned only after the view and sensors exist, so static helpers that use ins work only
		// after this point.
		ins = this;
		activityInst = this;
		m_locale = getResources().getConfiguration().locale;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
		mSensorManager.unregisterListener(mAccelerometerListener);
		// Stops and releases every playing track; the time argument is ignored when bAll is set.
		releaseSoundRes(0, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
		// Registration for the accelerometer only, so sensor events arrive between onResume and
		// onPause or onStop.
		mSensorManager.registerListener(mAccelerometerListener, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(mAccelerometerListener);
		super.onStop();
		// Returns volume keys to their default stream.
		setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
	}

	@Override
	public void onUserLeaveHint () {  
		// Raised whenever the user leaves the activity by choice and cleared by
		// GetandResetHomeKey.
		m_HomePressed = true;
	}  
	
	private AccelerometerListener mAccelerometerListener;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	private class AccelerometerListener implements SensorEventListener {
		public AccelerometerListener(Context context) {

		}

		/**
		 * Flat x, y, z triples in units of g, capped at 30 values, so at most the 10 newest
		 * samples are kept.
		 */
		private ArrayList<Float> mAccValues = new ArrayList<Float>();

		public void onSensorChanged(SensorEvent event) {
			synchronized (this) {
				if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
					for (int i = 0; i < 3; i++) {
						mOrientationValues[i] = event.values[i];
					}

				}
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					// store acceleration in units of g, keeping the last 10 samples
					for (int i = 0; i < 3; i++) {
						mAccValues.add(event.values[i] / SensorManager.GRAVITY_EARTH);
					}
					// Dropping the first three values removes the oldest whole sample and keeps
					// the triples aligned.
					if (mAccValues.size() > 30) {
						mAccValues.remove(0);
						mAccValues.remove(0);
						mAccValues.remove(0);
					}
				}
			}
		}

		/**
		 * Copies every buffered value in arrival order and clears the buffer, so a second call
		 * with no new events returns an empty array.
		 */
		public float[] GetAccelerator() {
			synchronized (this) {
				Float[] outs = new Float[mAccValues.size()];
				mAccValues.toArray(outs);

				float[] raw = new float[mAccValues.size()];
				for (int i = 0; i < mAccValues.size(); i++)
					raw[i] = outs[i];

				mAccValues.clear();
				return raw;
			}
		}

		private float mOrientationValues[] = new float[3];

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	public static void openLink(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ins.startActivity(browserIntent);
	}
}
