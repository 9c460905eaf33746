/*
 * Hides and restores media files with a repeating-key XOR, which undoes itself, so one call both
 * applies it and removes it. Video files are changed in place: only their first 512 bytes are
 * XORed with the current user id, and the file may then be renamed. Other media are read whole
 * into memory, XORed with a fixed key and written to a new file, and decrypt writes the restored
 * bytes to a temporary .mp3 in the cache directory. The synchronized static methods share the
 * class lock, so video rewrites, xor and hidden-file deletion never overlap across threads.
 */
package com.quavidor.classic.encrypt;

import android.content.Context;

import com.quavidor.classic.utils.ClassicUtil;
import com.quavidor.classic.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EncryptManager {

    private static final String ENCRYPT_EXCEPTION = "Encrypt_";
    /**
     * Log lines use the EncryptService tag, so they mix with that service's own output.
     */
    private static final String TAG = EncryptService.class.getSimpleName();
    public static final int MEDIA_ENCRYPTED = 1;
    public static final int MEDIA_DECRYPTED = 2;

    /**
     * Returns true once the header has been rewritten, and the rename result is not checked. Any
     * exception or OutOfMemoryError, including the one an empty key causes in xor, is printed and
     * gives false.
     */
    public static synchronized boolean encryptDecryptVideo(Context context, boolean isRenameFile, String inputFile, String outputFile) {
        boolean isFileEncrypted = false;
        String userId = ClassicUtil.getUserId(context);
        try {
           byte[] key_byte = userId.getBytes("UTF-8");

           // Only the first 512 bytes are xored with the user id
           byte[] buf = new byte[512];
           // Mode "rw" lets one handle read the header and write it back without copying the rest
           // of the file.
           RandomAccessFile input = new RandomAccessFile(new File(inputFile), "rw");
           input.read(buf);

           byte[] outputXored = xor(buf, key_byte);
           // Rewinds to offset 0 because the read left the file pointer after the header; without
           // the seek, the write would change bytes 512 to 1023 instead.
           input.seek(0);
           input.write(outputXored);
           input.close();

           if (isRenameFile) {
               new File(inputFile).renameTo(new File(outputFile));
           }
           isFileEncrypted = true;
        } catch (OutOfMemoryError e) {
           e.printStackTrace();
        } catch (IOException e) {
           e.printStackTrace();
        } catch (Exception e) {
           e.printStackTrace();
        }
        Log.d(TAG, "Player_InputFile_Path " + inputFile);
        Log.d(TAG, "Player_OutputFile_Path " + outputFile);
        Log.d(TAG, "Player_New_File_Created" + isRenameFile);
        Log.d(TAG, "Player_File_Encrypted " + isFileEncrypted);
        Log.d(TAG, "<-------------------->\n\n");
        return isFileEncrypted;
    }

    /**
     * Does the same header XOR as encryptDecryptVideo, but logs both files' sizes before and after
     * the rename and whether renameTo succeeded. The returned flag still reflects only the XOR
     * step.
     */
    public static synchronized boolean encryptDecryptVideoOnDownload(Context context, boolean isRenameFile, String inputFile, String outputFile) {
        boolean isFileEncrypted = false;
        String userId = ClassicUtil.getUserId(context);
        try {
           byte[] key_byte = userId.getBytes("UTF-8");

           byte[] buf = new byte[512];
           RandomAccessFile input = new RandomAccessFile(new File(inputFile), "rw");
           input.read(buf);

           byte[] outputXored = xor(buf, key_byte);
           input.seek(0);
           input.write(outputXored);
           input.close();

           if (isRenameFile) {
               File input_file = new File(inputFile);
               File output_file = new File(outputFile);
               Log.d(TAG, "Original_file_size " + getFileSize(input_file));
               Log.d(TAG, "Rename_file_size " + getFileSize(output_file));
               boolean b = input_file.renameTo(output_file);
               if (b) {
                   Log.d(TAG, "File_Rename_Done");
               } else {
                   Log.d(TAG, "File_Rename_Error");
               }
               Log.d(TAG, "Original_file_size_after_rename " + getFileSize(input_file));
               Log.d(TAG, "Rename_file_size_after_rename " + getFileSize(output_file));
           }
           isFileEncrypted = true;
        } catch (OutOfMemoryError e) {
           e.printStackTrace();
        } catch (IOException e) {
           e.printStackTrace();
        } catch (Exception e) {
           e.printStackTrace();
        }
        Log.d(TAG, "InputFile_Path " + inputFile);
        Log.d(TAG, "OutputFile_Path " + outputFile);
        Log.d(TAG, "Encrypted " + isFileEncrypted);
        return isFileEncrypted;
    }

    /**
     * Formats a size using integer division, which truncates. For example, 3,500,000 bytes gives
     * 3417 KB, which is at least 1024, so the result is 3 Mb; 500,000 bytes gives 488 Kb.
     */
    private static String getFileSize(File input_file) {
        String fileSize = null;
        long kb = EncryptManager.getFolderSize(input_file);
        kb = kb / 1024;
        if (kb >= 1024) {
           fileSize = kb / 1024 + " Mb";
        } else {
           fileSize = kb + " Kb";
        }
        return fileSize;
    }

    /**
     * Sums file lengths recursively through directories. For a plain file it is just length(),
     * which is 0 for a path that does not exist.
     */
    public static long getFolderSize(File file) {
        long size;
        if (file.isDirectory()) {
           size = 0;
           for (File child : file.listFiles()) {
               size += getFolderSize(child);
           }
        } else {
           size = file.length();
        }
        return size;
    }

    /**
     * Holds the whole input and the whole output in memory at once. Any failure, including
     * OutOfMemoryError, is printed and reported as false instead of being thrown.
     */
    public static boolean encrypt(final String inputData,
                                  final String outputData) {
        boolean isFileEncrypted = false;
        try {
           byte[] key_byte = "ENCRYPTION_KEY_PLACEHOLDER".getBytes("UTF-8");
           byte[] input = readFile(new File(inputData));
           byte[] encrypted_output = xorEncrypt(input, key_byte);
           BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputData));
           out.write(encrypted_output);
           out.flush();
           out.close();
           isFileEncrypted = true;
        } catch (OutOfMemoryError e) {
           e.printStackTrace();
        } catch (IOException e) {
           e.printStackTrace();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return isFileEncrypted;
    }

    /*
    * Decrypt mp3 data to temporary file
    * */
    public static File decrypt(String fileName, String filePath, Context context) throws Exception {
        File outputFile = null;
        try {
           // createTempFile adds a random part to the fileName prefix, so repeated calls get
           // distinct files, and it throws if the prefix is shorter than three characters.
           // deleteOnExit removes the file only when the VM exits normally.
           outputFile = File.createTempFile(fileName, ".mp3", context.getCacheDir());
           outputFile.deleteOnExit();

           byte[] key_byte = "ENCRYPTION_KEY_PLACEHOLDER".getBytes("UTF-8");
           byte[] input = readFile(new File(filePath));
           byte[] decrypted_output = xorEncrypt(input, key_byte);
           BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
           out.write(decrypted_output);
           out.flush();
           out.close();
        } catch (OutOfMemoryError e) {
           e.printStackTrace();
           // Every failure is rethrown as a plain Exception that carries only the message, so
           // callers lose the original type and cause.
           throw new Exception(e.getMessage());
        } catch (IOException e) {
           e.printStackTrace();
           throw new Exception(e.getMessage());
        } catch (Exception e) {
           e.printStackTrace();
           throw new Exception(e.getMessage());
        }
        return outputFile;
    }

    /**
     * Cycles the key over the input. With a 3-byte key, input index 3 uses key byte 0 again and
     * index 4 uses key byte 1. An empty key throws after the output array has already been
     * allocated.
     */
    private static byte[] xorEncrypt(byte[] input, byte[] keyBytes) throws OutOfMemoryError, Exception {
        byte[] output = new byte[input.length];
        if (keyBytes.length == 0) {
           throw new IllegalArgumentException("empty security key");
        }
        for (int i = 0, j = 0; i < input.length; i++, j++) {
           if (j >= keyBytes.length)
               j = 0;
           output[i] = (byte) (input[i] ^ keyBytes[j]);
        }
        return output;
    }

    /**
     * Mode "rw" creates an empty file when the path is missing, which gives a zero-length array.
     */
    public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "rw");
        try {
           // Get and check length
           long longlength = f.length();
           // A length of 2^31 bytes or more changes when cast to int (3 GB wraps to a negative
           // value), and this comparison detects that.
           int length = (int) longlength;
           if (length != longlength)
               throw new IOException("File size >= 2 GB");
           // Read file and return data
           byte[] data = new byte[length];
           // readFully keeps reading until the array is full, unlike a single read, and throws
           // EOFException if the file shrinks first.
           f.readFully(data);
           return data;
        } finally {
           f.close();
        }
    }

    /**
     * Works the same way as xorEncrypt; being synchronized it also takes the class lock, which its
     * synchronized callers already hold.
     */
    private static synchronized byte[] xor(byte[] input, byte[] keyBytes) throws OutOfMemoryError {
        byte[] output = new byte[input.length];
        if (keyBytes.length == 0) {
           throw new IllegalArgumentException("empty security key");
        }
        for (int i = 0, j = 0; i < input.length; i++, j++) {
           if (j >= keyBytes.length)
               j = 0;
           output[i] = (byte) (input[i] ^ keyBytes[j]);
        }
        return output;
    }

    /**
     * Deletes the file named by a dot followed by mediaId inside the given directory. listFiles
     * returns null when path is not a readable directory, and that case returns without doing
     * anything.
     */
    public static synchronized void deleteHiddenFileFromPath(String mediaId, String path) {
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files == null) {
           return;
        }
        Log.d(TAG, "Size: " + files.length);
        for (int i = 0; i < files.length; i++) {
           Log.d(TAG, "FileName: " + files[i].getName());
           String hiddenFileName = "." + mediaId;
           if (files[i].getName() != null && files[i].getName().equals(hiddenFileName)) {
               files[i].delete();
           }
        }
    }
}
