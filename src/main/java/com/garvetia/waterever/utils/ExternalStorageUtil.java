/*
 * Handles the app's files on external storage: it creates the app's own directory there, reads a
 * file into bytes or Base64 text, writes raw bytes, and saves or loads Bitmaps as JPEG files.
 * getFileAsBase64String builds on getFileAsByte; the other methods stand alone and take full paths
 * from the caller.
 */
package com.garvetia.waterever.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.garvetia.waterever.net.algorithm.BASE64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ExternalStorageUtil {
	// 应用在外部存储中使用的目录名
	private static final String DIR = "garvetia";
	/**
	 * 创建该应用的外部存储目录,返回该目录路径
	 */
	public static String getAppExternalStorageDir() {
		// The directory is created on the first call if it is absent. The returned path has no
		// trailing slash, so callers append "/name".
		String sdcardDir = Environment.getExternalStorageDirectory() + "/"
				+ DIR;
		File f = new File(sdcardDir);

		if (!f.exists()) {
			f.mkdirs();
		}
		return sdcardDir;
	}

	
	// 将图片文件转换为Base64字符串
	public static String getFileAsBase64String(String path) {
		File file = new File(path);
		String pic_64 = "";
		// A missing file yields the empty string rather than null, as does any exception during
		// reading or encoding.
		if (!file.exists()) {
			return pic_64;
		}
		try {
			byte[] bt = getFileAsByte(file);
			pic_64 = new String(BASE64.encode(bt));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pic_64;
	}

	public static boolean saveJpegPic(String path, Bitmap photo) {
		String state = Environment.getExternalStorageState();

		// Returns false without touching the file when external storage is not mounted with read
		// and write access.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return false;
		}

		boolean success = false;
		OutputStream out = null;

		try {
			File tgt = new File(path);
			out = new BufferedOutputStream(new FileOutputStream(tgt), 1024);

			// 把bitmap转换成byte[]
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The bitmap is first compressed in memory at JPEG quality 60 and then written in one
			// call. success is set only after the write returns, and the stream is closed in
			// finally either way.
			photo.compress(Bitmap.CompressFormat.JPEG, 60, os);
			byte[] b = os.toByteArray();
			// 写数据
			out.write(b, 0, b.length);

			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (success) {
			return true;
		} else {
			return false;
		}
	}

	public static Drawable getJpegPic(String path) {
		Drawable bm = null;
		FileInputStream fis;
		try {
			// If the file cannot be opened, the IOException is caught and null is returned. A file
			// that opens but does not decode gives a BitmapDrawable around a null bitmap.
			fis = new FileInputStream(path);
			Bitmap dBitmap = BitmapFactory.decodeStream(fis);
			bm = new BitmapDrawable(dBitmap);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Description: 将二进制数据输出至文件
	 * 
	 * @param data
	 *            二进制数据
	 * @param targetFile
	 *            目标文件
	 * @throws IOException
	 *             异常
	 */
	public static void writeByte2File(byte[] data, File targetFile)
			throws IOException {
		FileOutputStream out = null;

		try {
			// Any existing content of targetFile is replaced. IOExceptions reach the caller after
			// the stream is closed.
			out = new FileOutputStream(targetFile);
			out.write(data);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	public static byte[] getFileAsByte(File file) {
		if (file == null || !file.exists())
			return null;
		byte[] fileBytes = null;
		byte[] b = new byte[1];
		int byteSize = 0;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// Reading takes two passes: the first counts the bytes one read at a time to size the
			// array, and the second reopens the file and fills that array with one read. An empty
			// file gives a zero-length array. A null or missing file, or a read error, gives null.
			while (fis.read(b) > 0) {// 先把数据文件读一遍拿长度
				byteSize++;
			}
			fileBytes = new byte[byteSize];
			fis.close();
			fis = new FileInputStream(file);// 再打开一次,从头读取
			fis.read(fileBytes);// 将一瞬间读到大byte数组中，
		} catch (FileNotFoundException e1) {
			System.out.println("文件未找到！！");
			return null;
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					System.out.println("关闭文件流失败！！");
				}
			}
		}

		return fileBytes;
	}

}
