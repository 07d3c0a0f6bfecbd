/*
 * Static helpers that save objects in two formats: JavaBeans XML through XMLEncoder and
 * XMLDecoder, and Java serialization over a file channel. The read methods cast the decoded object
 * to the given class, so a file holding another type throws ClassCastException.
 */
package com.velvera.ssm.common;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Saves objects to files and reads them back: as JavaBeans XML, or Java-serialized through NIO.
 */
public final class BeanUtil {

    private BeanUtil() {
    }

    public static void writeToXML(Object aObject, String aPath) {
        File f = new File(aPath);
        // The absolute path gives a bare file name a parent folder too. Missing folders are
        // created, and the result of mkdirs is not checked.
        File parent = f.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)))) {
            enc.writeObject(aObject);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + aPath, e);
        }
    }

    public static <T> T readObjectFromXML(Class<T> aClass, String aPath) throws FileNotFoundException {
        try (XMLDecoder dec = new XMLDecoder(new BufferedInputStream(new FileInputStream(aPath)))) {
            return aClass.cast(dec.readObject());
        }
    }

    public static void writeObjectWithNIO(Object aObject, FileOutputStream aOut) throws IOException {
        // The stream is flushed but never closed, so aOut stays open and the caller still owns it
        // and must close it.
        ObjectOutputStream oos = new ObjectOutputStream(Channels.newOutputStream(aOut.getChannel()));
        oos.writeObject(aObject);
        oos.flush();
    }

    public static <T> T readObjectWithNIO(Class<T> aClass, String aPath) throws IOException, ClassNotFoundException {
        // Both the channel and the stream are closed when the read returns or fails.
        try (FileChannel ch = FileChannel.open(Paths.get(aPath), StandardOpenOption.READ);
                ObjectInputStream ois = new ObjectInputStream(Channels.newInputStream(ch))) {
            return aClass.cast(ois.readObject());
        }
    }
}
