/*
 * Copies a stream into a file, creating the file if needed, and returns false instead of throwing
 * when an IO step fails; the source stream is closed either way.
 */
package me.slack8.ProxyChat.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utility {

  /**
   *  Utility method to copy a stream into a file; returns false on failure.
   */
  public static boolean copy(InputStream source, File destination) {
    try (InputStream in = source) {
      if (!destination.exists() && !destination.createNewFile()) {
        throw new IOException("File extraction failed!");
      }
      try (OutputStream out = new FileOutputStream(destination)) {
        int length;
        byte[] buffer = new byte[8192];
        // The loop stops on end of stream or a zero-length read, and only the first length bytes
        // of each buffer are written.
        while ((length = in.read(buffer)) > 0) {
          out.write(buffer, 0, length);
        }
      }
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

}
