/*
 * Wraps the system resolver in a per-host cache that stores the lookup time with the addresses.
 */
package app.net

import okhttp3.Dns
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

/** Dns that keeps each system lookup for ten minutes. */
class CachingDns : Dns {
    private val cache = ConcurrentHashMap<String, Pair<Long, List<InetAddress>>>()

    override fun lookup(hostname: String): List<InetAddress> {
        val now = System.nanoTime() / 1_000_000L
        // For example, an entry stored at 0 ms is reused until 599,999 ms; from 600,000 ms a fresh
        // lookup replaces it.
        cache[hostname]?.let { if (now - it.first < 10 * 60 * 1000L) return it.second }
        val addresses = Dns.SYSTEM.lookup(hostname)
        cache[hostname] = Pair(now, addresses)
        return addresses
    }
}
