/*
 * Keeps one signature as a list of touch points plus canvas width and height, persisted in a
 * binary data file, alongside a per-user PNG image path. create builds the single instance, which
 * loads the data file at once. update replaces the points and writes the file immediately, and
 * release writes it again before dropping the instance. getInstance returns null until create has
 * been called. Image helpers copy files into and out of the per-user image path.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.widget.BezierCurve.TouchPoint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class SignatureStore {
    private static SignatureStore instance;
    /**
     * The data file name has no user id in it, while the image file name is prefixed with the
     * current user id.
     */
    private static String signatureFileName = "belrazo_signature.data";
    private ArrayList<TouchPoint> strokes = new ArrayList<TouchPoint>();
    private int width = 0;
    private int height = 0;
    private String dataFile;
    private String imageFile;

    /**
     * Any existing instance is released first, so its points are written out before a new one
     * reloads from disk.
     */
    public static void create() {
        if (instance != null) {
            release();
        }
        instance = new SignatureStore();
    }

    public static SignatureStore getInstance() {
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.flush();
        }
        instance = null;
    }

    private SignatureStore() {
        dataFile = ApplicationDelegate.getStoragePath() + signatureFileName;
        // Both paths are fixed when the instance is built, so the image path belongs to whoever is
        // the current user at create time.
        imageFile = ApplicationDelegate.getStoragePath() + BinderSession.getCurrentUserId() + "_sign.png";
        initState();
    }


    private void initState() {
        loadFromFile();
    }

    private void flush() {
        saveToFile();
    }

    /**
     * Null or empty input is ignored and keeps the previous signature; otherwise the size and
     * points are replaced and saved.
     */
    public void update(ArrayList<TouchPoint> nstrokes, int w, int h) {
        if (nstrokes == null || nstrokes.size() == 0) {
            return;
        }
        width = w;
        height = h;

        strokes.clear();
        strokes.addAll(nstrokes);

        // save to file
        this.saveToFile();
    }

    /**
     * Returns the live list, so a caller's changes alter what the next save writes.
     */
    public ArrayList<TouchPoint> getStrokes() {
        return strokes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean hasImageFile() {
        File file = new File(imageFile);

        return file.exists();
    }

    /**
     * Copies the stored image to a new, randomly named PNG and returns that name; if no stored
     * image exists, the copy is skipped but the name is still returned.
     */
    public String createImageFile() {
        String newFileName = ApplicationDelegate.getStoragePath() + UUID.randomUUID() + ".png";

        copyFile(imageFile, newFileName);

        return newFileName;
    }

    public void copyImageFrom(String fromFile) {
        copyFile(fromFile, imageFile);
    }

    /**
     * Does nothing when the source is missing, deletes any existing destination first, and copies
     * in 1024-byte chunks. Any exception is swallowed, which can leave a partly written
     * destination.
     */
    private void copyFile(String fromFile, String toFile) {
        File file = new File(fromFile);

        if (!file.exists()) {
            return;
        }

        try {
            FileInputStream fis = new FileInputStream(fromFile);

            File destFile = new File(toFile);

            if (destFile.exists()) {
                destFile.delete();
            }

            FileOutputStream fos = new FileOutputStream(toFile);

            int readcount = 0;
            byte[] buffer = new byte[1024];
            while ((readcount = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, readcount);
            }

            fis.close();
            fos.close();

        } catch (Exception e) {

        }
    }

    /**
     * Rewrites the data file as width, height and point count as ints, then for each point x and y
     * as floats, time as a long, and the corner and flagged booleans, 18 bytes per point. Example:
     * two points give 12 + 36 = 48 bytes.
     */
    private void saveToFile() {

        try {
            File file = new File(dataFile);

            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);
            DataOutputStream dos = new DataOutputStream(fos);

            dos.writeInt(width);
            dos.writeInt(height);
            dos.writeInt(strokes.size());
            for (TouchPoint tp : strokes) {
                dos.writeFloat(tp.x);
                dos.writeFloat(tp.y);
                dos.writeLong(tp.time);
                dos.writeBoolean(tp.isCorner());
                dos.writeBoolean(tp.isFlagged());
            }

            dos.close();

            fos.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Reads the same layout back when the file exists. An early end of file is caught silently and
     * leaves the points read before it in the list; a missing file leaves the initial empty state.
     */
    private void loadFromFile() {
        try {

            File file = new File(dataFile);

            if (file.exists()) {

                FileInputStream fis = new FileInputStream(file);
                DataInputStream dis = new DataInputStream(fis);

                width = dis.readInt();
                height = dis.readInt();
                Integer size = dis.readInt();

                strokes.clear();
                for (int i = 0; i < size; i++) {
                    float x, y;
                    long time;
                    boolean iscorner;
                    boolean isflaged;

                    x = dis.readFloat();
                    y = dis.readFloat();
                    time = dis.readLong();
                    iscorner = dis.readBoolean();
                    isflaged = dis.readBoolean();

                    TouchPoint tp = new TouchPoint(x, y, time, iscorner, isflaged);
                    strokes.add(tp);
                }

                dis.close();

                fis.close();

            }

        } catch (FileNotFoundException e1) {

            e1.printStackTrace();

        } catch (EOFException e2) {

        } catch (IOException e) {

            e.printStackTrace();

        }
    }

}
