package com.cytetor.connect;

import java.util.ArrayDeque;

/** Remembers exactly which series screen owns the next Back press. */
final class SeriesBackStack<T> {
    private final ArrayDeque<Parent<T>> parents = new ArrayDeque<>();

    void clear() { parents.clear(); }

    void push(int serialRequest, int parentDepth, T state) {
        // A push for a new request drops parents saved by an earlier one.
        if (!parents.isEmpty() && parents.peek().request != serialRequest) clear();
        parents.push(new Parent<>(serialRequest, parentDepth, state));
    }

    /** @return a restored parent, or null if Back should use its normal depth behaviour. */
    T pop(int serialRequest) {
        if (parents.isEmpty()) return null;
        // A stale top means the stack belongs to an earlier request. It is discarded and Back uses
        // its normal depth behaviour.
        if (parents.peek().request != serialRequest) {
            clear();
            return null;
        }
        return parents.pop().state;
    }

    /**
     * Returns fallback unless the top parent belongs to this request.
     */
    int parentDepth(int serialRequest, int fallback) {
        return parents.isEmpty() || parents.peek().request != serialRequest
                ? fallback : parents.peek().depth;
    }

    private static final class Parent<T> {
        final int request;
        final int depth;
        final T state;

        Parent(int request, int depth, T state) {
            this.request = request;
            this.depth = depth;
            this.state = state;
        }
    }
}
