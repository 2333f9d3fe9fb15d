/*
 * Tracks one open read stream, its size at open time and the name used to reopen it.
 */
package com.telneza.SimpleGame;

import java.io.InputStream;

class ReadFilesInfo {
	public InputStream m_file;
	public int m_size;
	public String m_fileName;

	ReadFilesInfo(InputStream file, int size, String filename) {
		m_file = file;
		m_size = size;
		m_fileName = filename;
	}
}
