package com.pelmevex.android.workflow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The files an ad needs. The storage manager reports each one through fetchDone (0: in place,
 * else failed), and an empty set once; the set then goes on once: to ok when all are in place, to
 * fail at the first failure.
 */
public class DownloadSet implements Iterable<DownloadItem> {

    private final Continuation ok;
    private final Continuation fail;
    private final List<DownloadItem> items = new ArrayList<DownloadItem>();
    private int done;
    private boolean failed;

    public DownloadSet(Continuation ok, Continuation fail) {
        this.ok = ok;
        this.fail = fail;
    }

    public void add(DownloadItem item) {
        items.add(item);
    }

    @Override
    public Iterator<DownloadItem> iterator() {
        return items.iterator();
    }

    public synchronized boolean failed() {
        return failed;
    }

    public void fetchDone(String url, String file, int result) {
        Continuation next = null;
        synchronized (this) {
            if (failed) {
                return;
            }
            if (result != 0) {
                failed = true;
                next = fail;
            } else if (++done >= items.size()) {
                next = ok;
            }
        }
        if (next != null) {
            next.proceed();
        }
    }
}
