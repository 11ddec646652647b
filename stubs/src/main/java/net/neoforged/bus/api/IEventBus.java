// Stand-in for NeoForge's IEventBus (stubs/ is not the real loader), with its one implementation: listeners
// by event type, static @SubscribeEvent methods of registered classes, and post.
package net.neoforged.bus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    void register(Class<?> subscriber);

    <T extends Event> T post(T event);

    static IEventBus create() {
        return new Bus();
    }

    final class Bus implements IEventBus {
        private final List<Consumer<? extends Event>> listeners = new ArrayList<>();
        private final List<Method> handlers = new ArrayList<>();

        @Override
        public <T extends Event> void addListener(Consumer<T> listener) {
            listeners.add(listener);
        }

        @Override
        public void register(Class<?> subscriber) {
            for (Method method : subscriber.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                    method.setAccessible(true);
                    handlers.add(method);
                }
            }
        }

        @Override
        public <T extends Event> T post(T event) {
            for (Consumer<? extends Event> listener : listeners) {
                deliver(listener, event);
            }
            for (Method handler : handlers) {
                if (handler.getParameterTypes()[0].isInstance(event)) {
                    try {
                        handler.invoke(null, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                    }
                }
            }
            return event;
        }

        /**
         * A Consumer does not say which event it takes, so each listener is offered every event. One
         * for another type fails its cast on entry, which is thrown from this frame (the lambda's own
         * frame is hidden); a cast failing inside the listener's body is rethrown.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Event> void deliver(Consumer<T> listener, Event event) {
            try {
                listener.accept((T) event);
            } catch (ClassCastException e) {
                StackTraceElement top = e.getStackTrace().length == 0 ? null : e.getStackTrace()[0];
                if (top == null || !Bus.class.getName().equals(top.getClassName())) {
                    throw e;
                }
            }
        }
    }
}
