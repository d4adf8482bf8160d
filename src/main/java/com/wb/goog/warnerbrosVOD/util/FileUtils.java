/*
 * Static helpers for free storage space, readable size and duration strings, small text files in
 * the app cache directory, content file names and URL-style slugs. Sizes are in bytes, computed as
 * available blocks times block size. The formatters divide by 1024 at each step and add the
 * suffixes Ko, Mo or Go. The cache helpers catch read and write errors and print the stack trace,
 * and a failed read returns null.
 */
package com.wb.goog.warnerbrosVOD.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Locale;

/**
 * File-related helpers.
 */
public class FileUtils {
	/**
	 * Returned by getAvailableExternalMemorySize when external storage is not mounted, so callers
	 * must check for it before formatting.
	 */
	public static final int SIZE_ERROR = -1;

	/**
	 * Check if the external memory is present.
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount reports a different state, so only a writable mount counts.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Returns the available size of internal memory.
	 */
	@SuppressLint("NewApi")
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize;
		long availableBlocks;
		// The long getters exist only from Jelly Bean MR2 on; older devices use the int getters,
		// widened into the long locals.
		if (DeviceUtils.hasJellyBeanMR2()) {
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		} else {
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		// The product is computed in long; for example, 1000 blocks of 4096 bytes gives 4,096,000.
		return availableBlocks * blockSize;
	}

	/**
	 * Returns the available size of external memory.
	 */
	@SuppressLint("NewApi")
	public static long getAvailableExternalMemorySize() {
		long size = SIZE_ERROR;
		if (isExternalStorageWritable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize;
			long availableBlocks;
			if (DeviceUtils.hasJellyBeanMR2()) {
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();
			} else {
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			}
			size = availableBlocks * blockSize;

		}
		return size;
	}

	/**
	 * Will return "free memory/total memory"
	 */
	public static String formatSize(long freeSpace, long totalSpace) {
		String freeSuffix = null;
		String totalSuffix = null;
		// The pattern becomes "0.00" only when the free size reaches Go, and the total is then
		// printed with it too.
		DecimalFormat dec = new DecimalFormat("0.0");
		double formattedFree = freeSpace / 1.0f;
		double formattedTotal = totalSpace / 1.0f;
		// Example: a free size of 1536 bytes passes one step, giving 1.5 Ko, and a total of 2048
		// gives 2.0 Ko, so the result is "1.5 Ko/2.0 Ko".
		if (freeSpace >= 1024) {
			freeSuffix = " Ko";
			formattedFree = formattedFree / 1024;
			if (formattedFree >= 1024) {
				freeSuffix = " Mo";
				formattedFree = formattedFree / 1024;
				if (formattedFree >= 1024) {
					freeSuffix = " Go";
					formattedFree = formattedFree / 1024;
					dec = new DecimalFormat("0.00");
				}
			}
		}
		if (formattedTotal >= 1024) {
			totalSuffix = " Ko";
			formattedTotal = formattedTotal / 1024;
			if (formattedTotal >= 1024) {
				totalSuffix = " Mo";
				formattedTotal = formattedTotal / 1024;
				if (formattedTotal >= 1024) {
					totalSuffix = " Go";
					formattedTotal = formattedTotal / 1024;
				}
			}
		}
		StringBuilder resultBuffer = new StringBuilder(dec.format(formattedFree));
		// Values under 1024 bytes have no suffix, so 512 prints as plain "512.0".
		if (freeSuffix != null) {
			resultBuffer.append(freeSuffix);
		}
		resultBuffer.append("/");
		resultBuffer.append(dec.format(formattedTotal));
		if (totalSuffix != null) {
			resultBuffer.append(totalSuffix);
		}
		return resultBuffer.toString();
	}

	/**
	 * Formats a single size with its unit suffix.
	 */
	public static String formatSize(long size) {
		String suffix = null;

		double formattedSize = size / 1.0f;
		// This gives the same unit steps as the two-argument version, but always with one decimal;
		// for example, 3,145,728 bytes becomes "3.0 Mo".
		if (formattedSize >= 1024) {
			suffix = " Ko";
			formattedSize = formattedSize / 1024;
			if (formattedSize >= 1024) {
				suffix = " Mo";
				formattedSize = formattedSize / 1024;
				if (formattedSize >= 1024) {
					suffix = " Go";
					formattedSize = formattedSize / 1024;
				}
			}
		}

		DecimalFormat dec = new DecimalFormat("0.0");
		StringBuilder resultBuffer = new StringBuilder(dec.format(formattedSize));

		if (suffix != null) {
			resultBuffer.append(suffix);
		}
		return resultBuffer.toString();
	}

	/**
	 * Returns a hour formatted time.
	 */
	public static String minutesToHourFormat(int totalMinutes) {
		int hours = totalMinutes / 60;
		int minutes = totalMinutes % 60;
		// Minutes are zero-padded, so 65 gives "1h05" and 135 gives "2h15".
		return String.format(Locale.getDefault(), "%dh%02d", hours, minutes);
	}

	/**
	 * Deletes a file if it exists.
	 */
	public static void deleteFile(File file) {
		// A missing file is skipped, and a failed delete goes unreported.
		if (file.exists()) {
			//noinspection ResultOfMethodCallIgnored
			file.delete();
		}
	}

	/**
	 * Writes some data to a file in cache directory.
	 */
	public static void writeFileInCache(Context context, String fileName, String data) {
		String filePathToCreate = context.getCacheDir() + "/" + fileName;
		File file = new File(filePathToCreate);

		// FileWriter replaces any existing file of that name; exceptions are printed and
		// swallowed, so the caller cannot tell the write failed.
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a file contents in cache directory.
	 */
	public static String getFileFromCache(Context context, String fileName) {
		File file = new File(context.getCacheDir() + "/" + fileName);
		// Returns null both for a missing file and for a read error.
		if (file.exists()) {
			return getDataFromFile(file);
		}
		return null;
	}

	public static String getDataFromFile(File file) {
		// Reads in 1024-byte chunks until read returns -1; an empty file yields "".
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int length;
		try (FileInputStream inputStream = new FileInputStream(file)) {
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		// Bytes are decoded with the platform default charset.
		return new String(outputStream.toByteArray());
	}

	/**
	 * Returns a file name, given its content type and its id.
	 */
	public static String getFileName(ContentFileType type, String movieId) {
		// Combines the type's prefix, an underscore, the id, a dot and the type's extension.
		return type.getValue() + "_" + movieId + "." + type.getExtension();
	}

	/**
	 * Normalizes a string. Ex: "Mon film d&#233;test 4&#8217;" becomes "mon-film-detest-4".
	 *
	 * @param input The string to normalize.
	 * @return The normalized string.
	 */
	public static String normalize(String input) {
		// NFD splits accented letters into a base letter plus a combining mark, and the non-ASCII
		// filter then drops the marks. Each run of non-word characters, whitespace or plus signs
		// becomes one hyphen, and hyphens at either end are trimmed before lowercasing; for
		// example, "Été 2" becomes "ete-2".
		return Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replaceAll("(?:[^\\w+]|\\s|\\+)+", "-").replaceAll("^-|-$", "").toLowerCase(Locale.getDefault());
	}
}
