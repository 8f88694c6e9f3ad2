// Stand-in for the host IDE's file index extensions: only the members this code calls.
package com.intellij.util.indexing;

public abstract class FileBasedIndexExtension<K, V> {
  public abstract ID<K, V> getName();

  public abstract DataIndexer<K, V, FileContent> getIndexer();

  public abstract FileBasedIndex.InputFilter getInputFilter();

  /**
   * Null here; the host makes each index supply its own.
   */
  public com.intellij.util.io.KeyDescriptor<K> getKeyDescriptor() { return null; }

  public boolean dependsOnFileContent() { return true; }

  public int getVersion() { return 0; }

  /** Values are written through it and read back, as the host's index storage does; none keeps them as computed. */
  public com.intellij.util.io.DataExternalizer<V> getValueExternalizer() { return null; }
}
