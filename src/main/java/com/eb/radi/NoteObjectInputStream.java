/*
 * Reads serialized objects, swapping each Citation.Form for what its readResolve returns; other
 * objects pass through unchanged.
 */
package com.eb.radi;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;

public class NoteObjectInputStream extends ObjectInputStream
{
public NoteObjectInputStream(InputStream in)
 throws StreamCorruptedException, IOException
 { super(in);
   // Without this call, resolveObject is never invoked.
   enableResolveObject(true);
 }

protected Object resolveObject(Object obj)
 throws IOException
 { if (obj instanceof Citation.Form)
    return ((Citation.Form)obj).readResolve();
   else
    return obj;
 }
}
