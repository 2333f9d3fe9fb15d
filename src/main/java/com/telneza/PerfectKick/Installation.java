package com.telneza.PerfectKick;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The id of this installation: a random UUID written to the files folder on the first call and
 * read back on every later one.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	public synchronized static byte[] id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			return bytes;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
