/*
 * Extracts every entry of a zip file under a target folder and overwrites files already there.
 */
package com.elnelin.openface.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class StroageUtil {

	/**
	 * 解压zipFile中的所有文件到folderPath下,已有的文件被替换
	 */
	public static void upZipFile(String zipFile, String folderPath) throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names resolve relative to folderPath, so www/index.html lands at
				// folderPath/www/index.html.
				File target = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parents are created for file entries too, because a zip need not list a
				// directory entry before its files.
				target.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			// Closing in finally releases the zip even when an entry fails; the exception still
			// reaches the caller.
			zf.close();
		}
	}
}
