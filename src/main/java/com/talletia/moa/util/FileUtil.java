/*
 * Static file helpers: existence and size checks, writing bytes, copying, zipping a single file,
 * clearing a directory, and removing the local media behind a chat Message. The I/O methods mostly
 * catch errors, print the stack trace and report failure as a false, zero or negative result
 * rather than throwing; resizeImage passes its exception on. deleteMessageFiles builds target
 * paths from BaseUtil's directory fields. It hands each path to a Delete*Task that calls
 * deleteFile on a fresh thread.
 */
package com.talletia.moa.util;

import android.util.Log;

import com.talletia.bms.model.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
	public static Comparator<File> comparator = new FileSortComparator();
	
	public static FileFilter fileFilter = new FileListFilter();
    
	/**
	 * Shared VisibleFileFilter instance, which keeps only regular files whose names do not start
	 * with a dot.
	 */
	public static FileFilter visibleFileFilter = new VisibleFileFilter();
	
	public static boolean fileExists(String path) {
		File f = new File(path);
		return f.exists();
	}
	
	/**
	 * 获取指定文件大小
	 * 
	 * @param filePath
	 * @return
	 */
	public static long getFileSize(String filePath) {
		// The size comes from FileInputStream.available(); a missing file skips the stream, so 0
		// is logged and returned.
		long size = 0;
		File file = new File(filePath);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				size = fis.available();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					fis.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		Log.i("FileUtil", "file size      " + size);
		return size;
	}

	public static long getFileSize(File file) {
		long size = 0;
		// A null or missing file returns 0 without opening a stream.
		if (file != null && file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				size = fis.available();
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	public static boolean writeBytesToFile(byte[] datas, File file) {
		// Null or empty data writes nothing and returns false, so no zero-length file is ever
		// created here.
		if (datas == null || datas.length == 0 || file == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			// createNewFile does nothing when the file already exists; the FileOutputStream below
			// then truncates it, so old content is replaced, not appended.
			file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(datas);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static String resizeImage(String filePath) throws Exception {
		return ImageUtils.compressImageFile(filePath, 720.0);
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath) {
		// Only regular files are deleted; a directory, a missing file or a path that
		// BaseUtil.isBlankStr accepts returns false.
		if (!BaseUtil.isBlankStr(filePath)) {
			File file = new File(filePath);
			if (file.isFile() && file.exists()) {
				return file.delete();
			}
		}
		return false;
	}

	/**
	 * 在后台线程中删除消息对应的本地媒体文件
	 * 
	 * 1，语音消息：删除语音文件
	 * 
	 * 2，图片消息：删除原图
	 * 
	 * 3，文件消息：删除文件，主题含有两段时另删除以消息ID命名的文件
	 * 
	 * @param mMessage
	 */
	public static void deleteMessageFiles(Message mMessage) {
		final String path;
		boolean publicadd = false;
		// getSession_id must not be null; a session id containing "publicaccount" makes the voice
		// and image branches use only the last path segment under BaseUtil.recorderDir.
		String sessionId = mMessage.getSession_id();
		if (sessionId.contains("publicaccount")) {
			publicadd = true;
		}
		if (mMessage.getMsgType() == 4) {
			// 1.删除语音文件
			path = mMessage.getData().getPath();
			String targetPath = path;
			// With statues 0 the stored path is prefixed with BaseUtil.recorderDir; any other
			// status uses it unchanged.
			if (mMessage.getStatues() == 0) {
				targetPath = BaseUtil.recorderDir + mMessage.getData().getPath();
			}
			if (publicadd) {
				// E.g. ".../rec/a1.amr" yields "a1.amr" and the final path recorderDir + "a1.amr";
				// with no "/", lastIndexOf gives -1 and the whole string is kept.
				String fileName = targetPath.substring(
						targetPath.lastIndexOf("/") + 1, targetPath.length());
				targetPath = BaseUtil.recorderDir + fileName;
			}
			// Deletion runs on a new thread, so this method returns before the file is gone and
			// never learns whether it succeeded.
			new Thread(new DeleteFileTask(targetPath)).start();
		} else if (mMessage.getMsgType() == 3) {
			// Images are deleted only when statues is 0; other statuses leave the file in place.
			if (mMessage.getStatues() == 0) {
				// 2.删除原图
				String src_bigimg = BaseUtil.imgDir + mMessage.getData()
						.getPath() + ".jpg";

				// For public accounts the imgDir + ".jpg" name is replaced by the last path
				// segment under recorderDir, the same rule as for voice files.
				if (publicadd) {
					String path2 = mMessage.getData().getPath();
					String fileName = path2.substring(path2.lastIndexOf("/") + 1,
							path2.length());
					src_bigimg = BaseUtil.recorderDir + fileName;
				}
				new Thread(new DeleteImageFileTask(src_bigimg)).start();
			}
		} else if (mMessage.getMsgType() == 12) {
			// 3.删除文件
			if (mMessage.getStatues() == 0) {
				path = mMessage.getData().getPath();
				if (path != null) {
					String subject = mMessage.getData().getSubject();
					String[] array = subject.split(":");
					// Only a subject with exactly one colon splits into two parts: id 42 with
					// subject "report.pdf:1024" gives "42_report.pdf", while "a:b:c" or no colon
					// skips this delete.
					if (array.length == 2) {
						final String path2 = mMessage.getId() + "_"
								+ array[0];
						new Thread(new DeleteSubjectFileTask(path2)).start();
					}
					// The stored path is deleted as given, whether or not the subject check
					// matched.
					new Thread(new DeleteRecordFileTask(path)).start();
				}
			}
		}
	}

	public static void zipFile(String path, String fileName, String zipName) {
		File file = new File(path);
		ZipOutputStream zip_out = null;
		BufferedInputStream bufferedInputStream = null;
		// A missing source creates no archive and reports nothing.
		if (file.exists()) {
			try {
				// The output path is fileName and zipName joined with no separator, so
				// "/sdcard/logs/" + "a.zip" gives "/sdcard/logs/a.zip"; an existing file there is
				// overwritten.
				zip_out = new ZipOutputStream(new FileOutputStream(fileName
						+ zipName));
				byte buffer[] = new byte[1024];
				int size;
				// The archive holds one entry named after the source's simple name, carrying its
				// length and modification time.
				ZipEntry entry = new ZipEntry(file.getName());
				entry.setSize(file.length());
				entry.setTime(file.lastModified());
				zip_out.putNextEntry(entry);
				bufferedInputStream = new BufferedInputStream(new FileInputStream(
						file));
				while ((size = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
					zip_out.write(buffer, 0, size);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bufferedInputStream != null) {
						bufferedInputStream.close();
					}
					if (zip_out != null) {
						zip_out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 清空一个文件夹
	 * 
	 * @param dir
	 */
	public static boolean clearDirectory(String dir) {
		try {
			File file = new File(dir);
			// Only regular files directly inside dir are removed; subdirectories stay, and true is
			// returned even if a single delete fails.
			if (file.exists() && file.isDirectory()) {
				String[] filelist = file.list();
				for (int i = 0; i < filelist.length; i++) {
					File readfile = new File(dir + File.separator + filelist[i]);
					if (readfile.isFile()) {
						readfile.delete();
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldFilePath
	 *            String 原文件路径
	 * @param newFilePath
	 *            String 复制后路径
	 * @return int 1成功，-1文件不存在，-2不可读，-3不是文件，-4文件未找到，-5其他异常
	 */
	public static int copyFile(String oldFilePath, String newFilePath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		int byteread = 0;

		File f = new File(oldFilePath);
		if (f.exists()) { // 文件存在时
			if (f.canRead()) {
				if (f.isFile()) {
					File NewFile = new File(newFilePath);
					if (!NewFile.getParentFile().exists()) {
						NewFile.getParentFile().mkdirs();
					}
					// The result codes follow the order of the checks above: -1 when the file is
					// missing, -2 when it is unreadable, -3 when it is not a regular file.
					if (NewFile.exists())
						NewFile.delete();
					try {
						inStream = new FileInputStream(oldFilePath); // 读入原文件
						fs = new FileOutputStream(newFilePath);
						byte[] buffer = new byte[1024 * 5];

						// The file is copied in 5 KB chunks until read returns -1; the finally
						// block still closes both streams after the method returns 1.
						while ((byteread = inStream.read(buffer)) > 0) {
							fs.write(buffer, 0, byteread);
						}
						return 1;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return -4;
					} catch (Exception e) {
						e.printStackTrace();
						return -5;
					} finally {
						if (fs != null) {
							try {
								fs.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (inStream != null) {
							try {
								inStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else
					return -3;
			} else
				return -2;
		} else
			return -1;
	}
}
