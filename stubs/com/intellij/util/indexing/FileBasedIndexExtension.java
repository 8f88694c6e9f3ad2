// Stand-in for the host IDE's file index extensions: only the members this code calls.
package com.intellij.util.indexing;

public abstract class FileBasedIndexExtension<K, V> {
  public abstract ID<K, V> getName();

  public abstract DataIndexer<K, V, FileContent> getIndexer();

  public abstract FileBasedIndex.InputFilter getInputFilter();

  public abstract com.intellij.util.io.KeyDescriptor<K> getKeyDescriptor();

  public abstract boolean dependsOnFileContent();

  public abstract int getVersion();

  /** Values are written through it and read back, as the host's index storage does; none keeps them as computed. */
  public abstract com.intellij.util.io.DataExternalizer<V> getValueExternalizer();
}
