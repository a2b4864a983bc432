// Stand-in for NeoForge EventBus's IEventBus: listeners by event class (from @SubscribeEvent methods or addListener), run by post in priority order.
package net.neoforged.bus.api

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import java.util.function.Consumer

open class IEventBus {
    private class Listener(
        val eventType: Class<*>,
        val priority: EventPriority,
        val receiveCanceled: Boolean,
        val call: (Event) -> Unit,
    )

    private val listeners = mutableListOf<Listener>()
    private val registered = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>())

    /** The event class is taken from the listener's type argument (lambdas, function references). */
    inline fun <reified T : Event> addListener(listener: Consumer<T>) {
        addListener(EventPriority.NORMAL, false, T::class.java, listener)
    }

    fun <T : Event> addListener(
        priority: EventPriority,
        receiveCanceled: Boolean,
        eventType: Class<T>,
        listener: Consumer<T>,
    ) {
        listeners.add(Listener(eventType, priority, receiveCanceled) { listener.accept(eventType.cast(it)) })
    }

    /**
     * An object: its instance methods annotated @SubscribeEvent; a Class: its static ones.
     * Each such method takes one event parameter, whose class selects the events it receives.
     */
    open fun register(target: Any) {
        // A target with no @SubscribeEvent methods registers nothing here without error, unlike
        // NeoForge, which throws in that case.
        if (!registered.add(target)) return
        val isClass = target is Class<*>
        var type: Class<*>? = if (target is Class<*>) target else target.javaClass
        while (type != null && type != Any::class.java) {
            for (method in type.declaredMethods) {
                val annotation = method.getAnnotation(SubscribeEvent::class.java) ?: continue
                if (method.isSynthetic || method.isBridge) continue
                val isStatic = Modifier.isStatic(method.modifiers)
                require(isStatic == isClass) {
                    "@SubscribeEvent method $method must ${if (isClass) "" else "not "}be static when registering " +
                        (if (isClass) "a class" else "an object")
                }
                require(method.parameterCount == 1 && Event::class.java.isAssignableFrom(method.parameterTypes[0])) {
                    "@SubscribeEvent method $method must take exactly one Event parameter"
                }
                addMethod(if (isClass) null else target, method, annotation)
            }
            type = type.superclass
        }
    }

    private fun addMethod(instance: Any?, method: Method, annotation: SubscribeEvent) {
        method.isAccessible = true
        listeners.add(Listener(method.parameterTypes[0], annotation.priority, annotation.receiveCanceled) { event ->
            try {
                method.invoke(instance, event)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        })
    }

    /** Runs every listener whose event class matches, HIGHEST priority first (then in registration order). */
    open fun <T : Event> post(event: T): T {
        for (listener in listeners.sortedBy { it.priority.ordinal }) {
            if (!listener.eventType.isInstance(event)) continue
            if (event is ICancellableEvent && event.isCanceled && !listener.receiveCanceled) continue
            listener.call(event)
        }
        return event
    }
}
