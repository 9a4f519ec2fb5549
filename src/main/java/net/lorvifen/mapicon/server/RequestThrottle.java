package net.lorvifen.mapicon.server;

/** One per player: at most LIMIT requests in each one-second window. */
final class RequestThrottle {
    private static final int LIMIT = 20;
    private static final long WINDOW = 1_000_000_000L;
    private long windowStart = System.nanoTime();
    private int count;

    synchronized boolean accept() {
        long now = System.nanoTime();
        if (now - windowStart >= WINDOW) { windowStart = now; count = 0; }
        return ++count <= LIMIT;
    }
}
