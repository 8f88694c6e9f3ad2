// Stand-in for the host IDE's index key descriptors: only the members this code calls.
package com.intellij.util.io;

public interface KeyDescriptor<T> extends DataExternalizer<T> {
}
