package cc.obnolia.storage;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator for file names.
 * Utilizes a collator to support various locales.
 * Handles null names.
 */
final class FileNameComparator implements Comparator {
  final Collator collator;

  FileNameComparator(Collator collator) {
    this.collator = collator;
  }

  @Override
  public final int compare(Object obj1, Object obj2) {
    File file1 = (File)obj1;
    File file2 = (File)obj2;
    String name1 = file1.getName();
    String name2 = file2.getName();
    
    // Identical references, including two nulls, give 0. A null name sorts before any non-null
    // name. Otherwise the collator decides the locale order.
    return name1 == name2 ? 0 : 
    	   (name1 == null) && (name2 != null) ? -1 : 
    	   ((name1 != null) && (name2 == null)) ? 1 : 
    	   collator.compare(name1, name2);
  }
}
