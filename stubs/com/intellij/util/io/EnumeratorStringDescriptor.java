// Stand-in for the host IDE's string key descriptor: only the members this code calls.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class EnumeratorStringDescriptor implements KeyDescriptor<String> {
  public static final EnumeratorStringDescriptor INSTANCE = new EnumeratorStringDescriptor();

  @Override
  public void save(DataOutput out, String value) throws IOException {
    IOUtil.writeUTF(out, value);
  }

  @Override
  public String read(DataInput in) throws IOException {
    return IOUtil.readUTF(in);
  }
}
