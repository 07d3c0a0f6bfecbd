/*
 * Detects file changes by polling. start takes a first snapshot of file modification times, then
 * one daemon thread calls check every interval seconds. check compares a new snapshot with the
 * last one, fires CREATED, MODIFIED or DELETED to every listener and keeps the new snapshot.
 * Watched files and listeners live in copy-on-write lists, so they can be added while polling
 * runs.
 */
package com.velvera.ssm.common.directorywatcher.internal;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.velvera.ssm.common.directorywatcher.IResourceListener;
import com.velvera.ssm.common.directorywatcher.TypeEnum;
import com.velvera.ssm.common.directorywatcher.event.FileEvent;

/**
 * Polls a folder every interval (seconds) and tells the listeners which files were created,
 * modified or deleted. With files added through addWatch only those files are watched; otherwise
 * every file directly in the folder.
 */
public class DirectoryWatcher {

    private static final Logger logger = LoggerFactory.getLogger(DirectoryWatcher.class);

    private final File mFolder;
    private final int mInterval;
    /**
     * Paths are stored absolute. While this list is non-empty only these files are polled, and a
     * listed path that is not a regular file counts as absent.
     */
    private final List<File> mWatched = new CopyOnWriteArrayList<>();
    private final List<IResourceListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each file to its lastModified value. The map is replaced whole on each check, never
     * edited in place.
     */
    private Map<File, Long> mLastSeen = new HashMap<>();
    private ScheduledExecutorService mExecutor;

    public DirectoryWatcher(String aFolder, int aInterval) throws IllegalArgumentException {
        if (aFolder == null || aInterval <= 0) {
            throw new IllegalArgumentException("A folder and an interval above 0 are needed.");
        }
        mFolder = new File(aFolder);
        mInterval = aInterval;
    }

    public void addWatch(File aFile) {
        mWatched.add(aFile.getAbsoluteFile());
    }

    public void addListener(IResourceListener aListener) {
        mListeners.add(aListener);
    }

    public synchronized void start() {
        // A second start is ignored, so one watcher never runs two polling threads.
        if (mExecutor != null) {
            return;
        }
        // The baseline is taken before scheduling, so files already present are not reported as
        // CREATED by the first check.
        mLastSeen = snapshot();
        mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "DirectoryWatcher-" + mFolder.getName());
            // A daemon thread, so polling does not keep the JVM alive.
            t.setDaemon(true);
            return t;
        });
        // With a fixed delay the next check starts interval seconds after the previous one ends,
        // so checks never overlap. The first check runs one interval after start.
        mExecutor.scheduleWithFixedDelay(this::check, mInterval, mInterval, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (mExecutor != null) {
            // shutdownNow interrupts a running check. A later start takes a fresh baseline, so
            // changes made while stopped are not reported.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    private Map<File, Long> snapshot() {
        Map<File, Long> result = new HashMap<>();
        if (!mWatched.isEmpty()) {
            for (File f : mWatched) {
                if (f.isFile()) {
                    result.put(f, f.lastModified());
                }
            }
        } else {
            // Only regular files directly in the folder are listed. A missing or unreadable folder
            // makes listFiles give null, which is treated as empty, so every known file is then
            // reported DELETED.
            File[] files = mFolder.getAbsoluteFile().listFiles(File::isFile);
            if (files != null) {
                for (File f : files) {
                    result.put(f, f.lastModified());
                }
            }
        }
        return result;
    }

    private void check() {
        Map<File, Long> current = snapshot();
        for (Map.Entry<File, Long> e : current.entrySet()) {
            Long last = mLastSeen.get(e.getKey());
            if (last == null) {
                fire(e.getKey(), TypeEnum.CREATED);
            } else if (!last.equals(e.getValue())) {
                fire(e.getKey(), TypeEnum.MODIFIED);
            }
        }
        // Deleted files are those in the old snapshot that are missing from the new one.
        for (File f : mLastSeen.keySet()) {
            if (!current.containsKey(f)) {
                fire(f, TypeEnum.DELETED);
            }
        }
        mLastSeen = current;
    }

    private void fire(File aFile, TypeEnum aType) {
        FileEvent event = new FileEvent(aFile, aType.getValue());
        for (IResourceListener listener : mListeners) {
            try {
                listener.fileChanged(event);
            } catch (RuntimeException e) {
                logger.error("File listener failed for " + aFile, e);
            }
        }
    }
}
