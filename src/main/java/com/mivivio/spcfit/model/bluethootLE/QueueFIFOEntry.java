/*
 * Wraps an entry with a creation sequence number so that entries ranking equal under their own
 * compareTo come out first in, first out from a priority structure.
 */
package com.mivivio.spcfit.model.bluethootLE;

import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

public class QueueFIFOEntry<Action extends Comparable<? super Action>>
        implements Comparable<QueueFIFOEntry<Action>> {

    final static AtomicLong seq = new AtomicLong();
    final long seqNum;
    final Action entry;

    public QueueFIFOEntry(Action entry) {
        seqNum = seq.getAndIncrement();
        this.entry = entry;
    }

    public Action getEntry() {
        return entry;
    }

    @Override
    public int compareTo(@NonNull QueueFIFOEntry<Action> other) {
        int res = entry.compareTo(other.entry);
        // Only distinct objects fall back to sequence order; the same object still compares as 0.
        if (res == 0 && other.entry != this.entry)
            res = (seqNum < other.seqNum ? -1 : 1);
        return res;
    }
}
