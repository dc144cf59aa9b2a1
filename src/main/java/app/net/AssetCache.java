/*
 * Keeps downloaded assets and small settings as files in local storage and turns them back into
 * bytes, strings, numbers, flags, readers and bitmaps. Network data arrives through downloadText,
 * downloadBytes or fetchImage, and zipped bundles are split by unzipAssets into flat file names
 * that go through writeFile. Most typed readers (readString, readInt, readBoolean, openDataReader,
 * readBitmap) sit on readFile, and their writers sit on writeFile, so each value round-trips
 * through one named file. Almost every method catches its own exceptions and reports failure as
 * null, false, a default or Integer.MIN_VALUE instead of throwing.
 */
package app.net;

import app.battle.Util;

import app.bitmap.Bitmap2;

import app.game.EmptyScreen;

import app.storage.StoragePaths;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetCache {

	/**
	 * Directory that Util.fileAt resolves for the listing and deleting methods; it is public and
	 * mutable, so changing it redirects all of them at once.
	 */
	public static String rootDir = "njstory/";

	/**
	 * Returns the first name in directory-list order that starts with the prefix, or null when
	 * nothing matches or the listing throws.
	 */
	public static String findFileWithPrefix(String prefix) {
		try {
			FileHandle[] files = Util.fileAt(rootDir).list();
			for (FileHandle f : files) {
				if (f.name().startsWith(prefix))
					return f.name();
			}
		} catch (Exception e) {
			Util.logError();
		}
		return null;
	}

	/**
	 * Deletes every matching file, not just the first; for example the prefix "arr_" would remove
	 * both "arr_keys" and "arr_sc".
	 */
	public static void deleteFilesWithPrefix(String prefix) {
		try {
			FileHandle[] files = Util.fileAt(rootDir).list();
			for (FileHandle f : files) {
				if (f.name().startsWith(prefix))
					f.delete();
			}
		} catch (Exception e) {
			Util.logError();
		}
	}

	public static void unzipAssets(byte[] bytes) {
		ZipInputStream inputStream = null;
		try {
			inputStream = new ZipInputStream(new ByteArrayInputStream(bytes));
			ZipEntry entry;
			// A failure on one entry is swallowed by the inner catch, so the loop moves on to the
			// next entry instead of aborting the whole archive.
			while ((entry = inputStream.getNextEntry()) != null) {
				try {
					final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					final byte[] temp = new byte[512 * 1024];
					int bytesRead;
					// ZipInputStream.read returns -1 at the end of the current entry, so this loop
					// collects exactly one entry's bytes.
					while ((bytesRead = inputStream.read(temp)) != -1) {
						outputStream.write(temp, 0, bytesRead);
					}
					outputStream.flush();
					// Flattens the entry path into a file name, e.g. "iconChar/a.png" becomes
					// "char_icon/a.png", then "char_icon_a.png", then "char_icon_a"; the order
					// matters because "/" must become "_" before the extensions are stripped.
					String entryName = entry.getName();
					entryName = entryName.replaceAll("bitmapC", "");
					entryName = entryName.replaceAll("iconTree", "tree");
					entryName = entryName.replaceAll("iconChar", "char_icon");
					entryName = entryName.replaceAll("iconClient", "client_icon");
					entryName = entryName.replaceAll("/", "_");
					entryName = entryName.replaceAll(".png", "");
					entryName = entryName.replaceAll(".bin", "");
					final byte[] outputBytes = outputStream.toByteArray();
					// Entries with no bytes, such as directory entries, are not written.
					if (outputBytes.length > 0)
						writeFile(entryName, outputBytes);
					outputStream.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Rebuilds the body line by line with "\r\n" after each line; returns null for an empty body
	 * or any failure. Connect waits up to 10 s, each read up to 30 s.
	 */
	public static String downloadText(String url) {
		BufferedReader reader = null;
		try {
			URL fileUrl = new URL(url);
			URLConnection conn = fileUrl.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String results = "";
			String line;
			while ((line = reader.readLine()) != null) {
				results += line + "\r\n";
			}
			if (results.length() > 0) {
				return results;
			}
			return null;
		} catch (Exception e) {
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				Util.logError();
			}
		}
		return null;
	}

	/**
	 * Chooses which host path variant to download from, then delegates to downloadBytes.
	 */
	public static byte[] fetchImage(String url) {
		if (Gdx.app.getType() != ApplicationType.Desktop) {
			if (!url.contains(".zip")) {
				// Non-zip URLs are first reset to the plain "img" path; an alternative path is
				// only tried once GameCore.started is set.
				url = url.replaceAll("imgfake", "img");
				if (!GameCore.started) {

				} else {
					if (GameCore.refreshing) {
						String url2 = url.replaceAll("img", "imgfake1");
						// The alternative is used only when a HEAD request answers 200; otherwise
						// the plain URL stays.
						if (isUrlReachable(url2)) {
							url = url2;
						}
					} else {
						String url2 = url.replaceAll("img", "imgfake");
						if (isUrlReachable(url2)) {
							url = url2;
						}
					}
				}
			} else if (!isUrlReachable(url)) {
				url = url.replaceAll("imgfake1", "img");
				url = url.replaceAll("imgfake", "img");
			}
		} else {
			// On desktop both variants are always reset to "img"; "imgfake1" is replaced first,
			// otherwise it would become "img1".
			url = url.replaceAll("imgfake1", "img");
			url = url.replaceAll("imgfake", "img");
		}
		return downloadBytes(url);
	}

	/**
	 * Returns the whole body, or null if anything fails, including a failure mid-stream, because
	 * imageData is only assigned after the loop completes.
	 */
	public static byte[] downloadBytes(final String file_url) {
		BufferedInputStream input = null;
		ByteArrayOutputStream output = null;
		byte[] imageData = null;
		try {
			final URL url = new URL(file_url);
			final URLConnection connection = url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			input = new BufferedInputStream(connection.getInputStream());
			output = new ByteArrayOutputStream();
			byte data[] = new byte[1024 * 512];
			int count;
			while ((count = input.read(data)) != -1) {
				// Every chunk read adds its length to both shared DownloadStats counters.
				DownloadStats.getInstance().bytesReceived += count;
				DownloadStats.getInstance().bytesTotal += count;
				output.write(data, 0, count);
			}
			output.flush();
			imageData = output.toByteArray();
		} catch (final Exception e) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (final Exception e) {
					Util.logError();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (final Exception e) {
					Util.logError();
				}
			}
		}
		return imageData;
	}

	public static void createEmptyFile(String fileName, boolean registerArr) {
		try {
			writeFile(fileName, new byte[] {});
		} catch (Exception e) {
			Util.logError();
		}
	}

	public static void deleteFile(String fileName) {
		try {
			FileHandle file = Util.fileAt(rootDir + fileName);
			file.delete();
		} catch (Exception e) {
			Util.logError();
		}
	}

	/**
	 * Target path comes from StoragePaths.binPath; writeBytes with append false means the new
	 * content replaces the old. Errors are dropped without logging.
	 */
	public static void writeFile(String fileName, byte[] content) {
		CacheFile cacheFile = null;
		try {
			cacheFile = CacheFile.open(StoragePaths.binPath(fileName));
			// existing content is replaced in both cases
			if (cacheFile.size() > 0) {
				final int len = content.length;
				cacheFile.file.writeBytes(content, false);
			} else {
				final int len = content.length;
				cacheFile.file.writeBytes(content, false);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (cacheFile != null)
					cacheFile.file = null;
			} catch (Exception e) {
				Util.logError();
			}
		}
	}

	/**
	 * Same replace-on-write as writeFile, but the path is built from the name and alias, and
	 * failures are logged.
	 */
	public static void writeFileAt(String fileName, byte[] content, String alias) {
		CacheFile cacheFile = null;
		try {
			cacheFile = CacheFile.open(StoragePaths.buildPath(fileName, alias));
			// existing content is replaced in both cases
			if (cacheFile.size() > 0) {
				final int len = content.length;
				cacheFile.file.writeBytes(content, false);
			} else {
				final int len = content.length;
				cacheFile.file.writeBytes(content, false);
			}
		} catch (Exception e) {
			Util.logError();
		} finally {
			try {
				if (cacheFile != null)
					cacheFile.file = null;
			} catch (Exception e) {
				Util.logError();
			}
		}
	}

	/**
	 * Returns null when the file is absent. For names containing any listed marker and not
	 * containing "size", the data is passed to Util.validate; if that throws, the error is logged
	 * and the bytes already read are still returned by the final return.
	 */
	public static byte[] readFile(String fileName) {
		CacheFile cacheFile = null;
		byte[] data = null;
		try {
			cacheFile = CacheFile.open(StoragePaths.binPath(fileName));
			if (cacheFile.file != null && cacheFile.file.exists()) {
				data = cacheFile.file.readBytes();
			}
			if (!fileName.contains("size") && (fileName.contains("mapmini") || fileName.contains("mapsmall")//
					|| fileName.contains("char_") || fileName.contains("client_") || fileName.contains("tree_")//
					|| fileName.contains("font_"))) {
				Util.validate(data);
			}
			return data;
		} catch (Exception e) {

			Util.logError();
		} finally {
			try {
				if (cacheFile != null)
					cacheFile.file = null;
			} catch (Exception e) {
				Util.logError();
			}
		}
		return data;
	}

	public static void clearCache() {
		try {
			FileHandle snapshotsDir = Util.fileAt(rootDir);
			FileHandle[] files = snapshotsDir.list();
			for (FileHandle f : files) {
				try {
					if (f.name().startsWith(""))
						continue;
					if (f.name().startsWith("arr_config"))
						continue;
					if (f.name().startsWith("arr_token"))
						continue;
					if (f.name().startsWith("arr_sc"))
						continue;
					if (f.name().startsWith("arr_server"))
						continue;
					f.delete();
				} catch (Exception e) {
				}
			}
			// Counters are reset only when the listing did not throw.
			final GameCore app = GameCore.getInstance();
			app.resetCounters();
		} catch (Exception e) {
			Util.logError();
		}
		// Outside the try, so the screen switches to EmptyScreen even after a failure.
		GameCore.getInstance().setScreen(new EmptyScreen());
	}

	// Other names callers use for the key map and for storing bytes.
	public static short[] loadKeyBindings() {
		return loadKeys();
	}

	public static void saveBytes(String fileName, byte[] content) {
		writeFile(fileName, content);
	}

	/**
	 * Reads nine shorts in fixed order; a missing file or a file too short for nine reads falls
	 * back to the defaults below.
	 */
	public static short[] loadKeys() {
		MessageReader reader = null;
		try {
			reader = AssetCache.openDataReader("arr_keys");
			if (reader != null) {
				short[] keys = new short[9];
				keys[0] = reader.readShort();
				keys[1] = reader.readShort();
				keys[2] = reader.readShort();
				keys[3] = reader.readShort();
				keys[4] = reader.readShort();
				keys[5] = reader.readShort();
				keys[6] = reader.readShort();
				keys[7] = reader.readShort();
				keys[8] = reader.readShort();
				return keys;
			}
		} catch (Exception e) {
			Util.logError();
		} finally {
			if (reader != null)
				reader.close();
		}
		// without a stored map: the default bindings, as the options screen restores them
		return new short[] { 45, 51, 33, 46, 19, 20, 21, 22, 48 };
	}

	/**
	 * Reads two shorts from "arr_sc"; without that file, or if reading fails, returns 1024 and
	 * 600.
	 */
	public static short[] loadScreenSize() {
		MessageReader reader = null;
		try {
			reader = AssetCache.openDataReader("arr_sc");
			if (reader != null) {
				short[] keys = new short[2];
				keys[0] = reader.readShort();
				keys[1] = reader.readShort();
				return keys;
			}
		} catch (Exception e) {
			Util.logError();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return new short[] { 1024, 600 };
	}

	/**
	 * A missing file makes bytes null, and the length access throws, so the result is null, as it
	 * is for data Bitmap2 cannot decode.
	 */
	public static Bitmap2 readBitmap(String fileName) {
		Bitmap2 bitmap = null;
		try {
			byte[] bytes = AssetCache.readFile(fileName);
			final int len = bytes.length;
			bitmap = Bitmap2.fromBytes(bytes);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Parses the text written by writeInt, e.g. bytes "42" give 42; a missing file or non-numeric
	 * text yields Integer.MIN_VALUE.
	 */
	public static int readInt(String fileName) {
		try {
			String s = AssetCache.readString(fileName);
			return Integer.parseInt(s);
		} catch (Exception e) {
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Only the first byte counts: any non-zero value is true and a missing file is false.
	 */
	public static boolean readBoolean(String fileName) {
		byte[] file = AssetCache.readFile(fileName);
		if (file == null)
			return false;
		return file[0] != 0x00;
	}

	/**
	 * Stores a flag as one byte, 1 or 0, as readBoolean reads it.
	 */
	public static void putBoolean(String fileName, boolean flag) {
		writeFile(fileName, new byte[] { (byte) (flag ? 1 : 0) });
	}

	public static boolean getBoolean(String fileName) {
		return readBoolean(fileName);
	}

	public static String readString(String fileName) {
		byte[] file = null;
		try {
			file = AssetCache.readFile(fileName);
			if (file != null) {
				return new String(file, "UTF-8");
			}
		} catch (Exception e) {
			Util.logError();
			// Falls back to the platform default charset when UTF-8 decoding throws.
			return new String(file);
		}
		return null;
	}

	public static void writeString(String fileName, String content) {
		try {
			// A null value deletes the first file whose name starts with fileName instead of
			// writing anything.
			if (content == null) {
				AssetCache.deleteFile(AssetCache.findFileWithPrefix(fileName));
				return;
			}
			AssetCache.writeFile(fileName, content.getBytes("UTF-8"));
		} catch (Exception e) {
			Util.logError();
		}

	}

	/**
	 * Stores the number as decimal UTF-8 text, e.g. -7 becomes the bytes "-7", so readInt can
	 * parse it back.
	 */
	public static void writeInt(String fileName, int content) {
		try {
			AssetCache.writeFile(fileName, String.valueOf(content).getBytes("UTF-8"));
		} catch (Exception e) {
			Util.logError();
		}
	}

	/**
	 * Returns null when the file is missing, so callers such as loadKeys must check before
	 * reading.
	 */
	public static MessageReader openDataReader(String fileName) {
		byte[] file = AssetCache.readFile(fileName);
		if (file != null)
			return new MessageReader(file);
		return null;
	}

	public static void releaseBitmap(Bitmap2 bitmap) {
		if (bitmap != null)
			bitmap.toTexture();
	}

	public static void recycleBitmap(Bitmap2 bitmap) {
		if (bitmap != null)
			bitmap.dispose();
	}

	public static Bitmap2 subBitmap(Bitmap2 bitmap, final int x, final int y, final int size1, final int size2) {
		try {
			return Bitmap2.copyRegion(bitmap, x, y, size1, size2);
		} catch (Exception e) {
			Util.logError();
		}
		return null;
	}

	/**
	 * A null array throws on the length access and is logged, returning null like any decode
	 * failure.
	 */
	public static Bitmap2 decodeBitmap(byte[] bitmapData) {
		try {
			final int len = bitmapData.length;
			return Bitmap2.fromBytes(bitmapData);
		} catch (Exception e) {
			Util.logError();
		}
		return null;
	}

	public static Bitmap2 createBitmap(final int size1, final int size2) {
		try {
			return Bitmap2.create(size1, size2);
		} catch (Exception e) {
			Util.logError();
		}
		return null;
	}

	/**
	 * Sends a HEAD request with a 5 s connect timeout and reports true only for status 200.
	 * setFollowRedirects is static, so it turns off redirects for every HttpURLConnection created
	 * afterwards, and a redirect response here counts as unreachable; any exception gives false.
	 */
	public static boolean isUrlReachable(String urlName) {
		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(urlName).openConnection();
			con.setRequestMethod("HEAD");
			con.setConnectTimeout(5000);
			return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			return false;
		}
	}
}
