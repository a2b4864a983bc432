// Stand-in for Cobblemon's EventObservable: subscribers of one event kind, called by emit in priority order.
package com.cobblemon.mod.common.api.reactive

import com.cobblemon.mod.common.api.Priority

class EventObservable<T> {
    private class Subscription<T>(val priority: Priority, val handler: (T) -> Unit)

    private val subscriptions = mutableListOf<Subscription<T>>()

    fun subscribe(priority: Priority = Priority.NORMAL, handler: (T) -> Unit) {
        subscriptions.add(Subscription(priority, handler))
    }

    /** Called by the host (playing Cobblemon): each event goes to every subscriber, HIGHEST priority first. */
    fun emit(vararg events: T) {
        val ordered = subscriptions.sortedBy { it.priority.ordinal }
        for (event in events) {
            for (subscription in ordered) {
                subscription.handler(event)
            }
        }
    }
}
