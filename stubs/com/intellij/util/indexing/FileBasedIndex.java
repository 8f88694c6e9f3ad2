// Stand-in for the host IDE's file-based indexes: only the members this code calls. The `fileBasedIndex`
// extensions of META-INF/plugin.xml are run over the project folder's files on each query instead of being stored.
package com.intellij.util.indexing;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Stream;

public final class FileBasedIndex {
  private static final FileBasedIndex INSTANCE = new FileBasedIndex();

  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }

  public interface ValueProcessor<V> {
    boolean process(VirtualFile file, V value);
  }

  public <K, V> boolean processValues(ID<K, V> id, K key, VirtualFile inFile, ValueProcessor<? super V> processor, GlobalSearchScope scope) {
    for (Map.Entry<VirtualFile, Map<K, V>> entry : index(id, scope.getProject(), scope).entrySet()) {
      if ((inFile == null || inFile.equals(entry.getKey())) && entry.getValue().containsKey(key) &&
          !processor.process(entry.getKey(), entry.getValue().get(key))) return false;
    }
    return true;
  }

  public static FileBasedIndex getInstance() {
    return INSTANCE;
  }

  public <K, V> Collection<K> getAllKeys(ID<K, V> id, Project project) {
    Set<K> keys = new LinkedHashSet<>();
    // Keys come only from the files indexed at the time of the call, while the IDE's getAllKeys
    // may also return keys whose values are no longer present.
    index(id, project, null).values().forEach(map -> keys.addAll(map.keySet()));
    return keys;
  }

  public <K, V> List<V> getValues(ID<K, V> id, K key, GlobalSearchScope scope) {
    List<V> values = new ArrayList<>();
    index(id, scope.getProject(), scope).values().forEach(map -> {
      if (map.containsKey(key)) values.add(map.get(key));
    });
    return values;
  }

  public <K, V> Collection<VirtualFile> getContainingFiles(ID<K, V> id, K key, GlobalSearchScope scope) {
    List<VirtualFile> files = new ArrayList<>();
    index(id, scope.getProject(), scope).forEach((file, map) -> {
      if (map.containsKey(key)) files.add(file);
    });
    return files;
  }

  private static <K, V> Map<K, V> stored(FileBasedIndexExtension<K, V> extension, Map<K, V> values) {
    Map<K, V> result = new LinkedHashMap<>();
    try {
      for (Map.Entry<K, V> entry : values.entrySet()) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        extension.getValueExternalizer().save(new java.io.DataOutputStream(bytes), entry.getValue());
        result.put(entry.getKey(), extension.getValueExternalizer().read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))));
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return result;
  }

  /**
   * Every query walks the whole base folder and reruns the matching indexers, where the IDE serves
   * stored results that it keeps current as files change.
   */
  private static <K, V> Map<VirtualFile, Map<K, V>> index(ID<K, V> id, Project project, GlobalSearchScope scope) {
    Map<VirtualFile, Map<K, V>> result = new LinkedHashMap<>();
    if (project == null || project.getBasePath() == null) return result;
    for (FileBasedIndexExtension<K, V> extension : ExtensionPointName.<FileBasedIndexExtension<K, V>>create("com.intellij.fileBasedIndex").getExtensionList()) {
      if (!extension.getName().getName().equals(id.getName())) continue;
      try (Stream<java.nio.file.Path> paths = Files.walk(new File(project.getBasePath()).toPath())) {
        paths.filter(Files::isRegularFile).map(VirtualFile::new)
          .filter(file -> extension.getInputFilter().acceptInput(file) && (scope == null || scope.contains(file)))
          .forEach(file -> {
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            result.put(file, stored(extension, extension.getIndexer().map(new FileContent(psiFile))));
          });
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return result;
  }
}
