package com.obrabex.apps.xinyu.common.container;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list whose first max items are written to a file of the given name after each addAll, remove
 * and clear (the changes its callers make) and read back when a list of that name is made again,
 * so they outlive the process. Items must be Serializable.
 */
public class SolifyArrayList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;
    private static final String TAG = SolifyArrayList.class.getSimpleName();

    private final File file;
    private final int max;

    @SuppressWarnings("unchecked")
    public SolifyArrayList(Context context, String name, int max) {
        this.file = new File(context.getFilesDir(), "solify_" + name);
        this.max = max;
        if (file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                super.addAll((List<E>) in.readObject());
                in.close();
            } catch (Exception e) {
                SwitchLogger.e(TAG, "read " + file + " failed: " + e);
            }
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean result = super.addAll(c);
        save();
        return result;
    }

    @Override
    public E remove(int index) {
        E e = super.remove(index);
        save();
        return e;
    }

    @Override
    public void clear() {
        super.clear();
        save();
    }

    private void save() {
        try {
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(new ArrayList<E>(subList(0, Math.min(size(), max))));
            out.close();
        } catch (Exception e) {
            SwitchLogger.e(TAG, "write " + file + " failed: " + e);
        }
    }
}
