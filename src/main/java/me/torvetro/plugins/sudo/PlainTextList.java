package me.torvetro.plugins.sudo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A read-only view of a text file, one entry per line. Only contains and get work; every other
 * List method throws UnsupportedOperationException. Each call rereads the file, so edits take
 * effect without reloading.
 */
public class PlainTextList implements List {

    private File file;

    public PlainTextList(File file) throws IOException {
        this.file = file;
        // A missing file is created and seeded with two default names, each followed by the
        // platform line separator.
        if (!file.exists()) {
            Writer output = new BufferedWriter(new FileWriter(file));
            try {
                output.write("Notch" + System.getProperty("line.separator") + "dinnerbone" + System.getProperty("line.separator"));
            } finally {
                output.close();
            }
        }
    }

    public int size() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isEmpty() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean contains(Object o) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);

            DataInputStream in = new DataInputStream(stream);
            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            while ((strLine = br.readLine()) != null) {
                // Whole-line, case-sensitive match with no trimming; an argument that isn't an
                // equal String never matches.
                if (strLine.equals(o)) {
                    return true;
                }
            }
            in.close();
            return false;
        } catch (IOException ex) {
            // A read error is logged and the method answers false, the same as a name that is
            // absent.
            Logger.getLogger(PlainTextList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closing the underlying stream here also covers the early return inside the loop,
            // which skips in.close().
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(PlainTextList.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return false;
    }

    public Iterator iterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object[] toArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object[] toArray(Object[] arg0) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean add(Object e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean remove(Object o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean containsAll(Collection arg0) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean addAll(Collection arg0) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean addAll(int index, Collection c) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean removeAll(Collection arg0) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean retainAll(Collection arg0) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void clear() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object get(int index) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);

            DataInputStream in = new DataInputStream(stream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            int lineIndex = 0;
            while ((strLine = br.readLine()) != null) {
                // Zero-based: get(0) is the first line. A negative or too-large index gives null,
                // not IndexOutOfBoundsException.
                if (index == lineIndex) {
                    return strLine;
                }
                lineIndex++;
            }
            in.close();
            return null;
        } catch (IOException ex) {
            // A read error is logged and gives null, the same as an out-of-range index.
            Logger.getLogger(PlainTextList.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(PlainTextList.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }

    public Object set(int index, Object element) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void add(int index, Object element) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object remove(int index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int indexOf(Object o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int lastIndexOf(Object o) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ListIterator listIterator() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ListIterator listIterator(int index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
