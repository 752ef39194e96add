package com.bridetra.code.analytics.crash;

import java.util.Comparator;

final class ThreadFirstComparator implements Comparator<Thread> {

    final Thread thread;

    ThreadFirstComparator(Thread thread) {
        this.thread = thread;
    }

    @Override
    public int compare(Thread lhs, Thread rhs) {
        // The given thread sorts after all others; the rest sort by name in descending order.
        if (lhs == rhs) {
            return 0;
        } else if (lhs == thread) {
            return 1;
        } else if (rhs == thread) {
            return -1;
        } else {
            return rhs.getName().compareTo(lhs.getName());
        }
    }
}
