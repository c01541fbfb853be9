/*
 * Keeps only non-hidden entries when StorageUtil.listFiles reads a folder.
 */
package cc.obnolia.storage;

import java.io.File;
import java.io.FileFilter;

final class VisibleFileFilter
  implements FileFilter
{
  @Override
  public final boolean accept(File file)
  {
    return !file.isHidden();
  }
}
