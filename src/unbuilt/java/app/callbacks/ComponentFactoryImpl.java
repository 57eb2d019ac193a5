/*
 * Firebase ComponentFactory that waits until the container asks for an instance and then creates
 * it along one of two paths. The name and payload are captured at construction and passed along
 * with the container.
 */
package app.callbacks;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.tracing.ComponentMonitor;

public final class ComponentFactoryImpl implements ComponentFactory {
    public final int kind;
    public final String name;
    public final Object payload;

    public ComponentFactoryImpl(String name, Object payload, int kind) {
        this.kind = kind;
        this.name = name;
        this.payload = payload;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        int kind = this.kind;
        String name = this.name;
        Object payload = this.payload;
        // Kind 0 needs payload to be a LibraryVersionComponent.VersionExtractor, and every other
        // kind treats it as a Component, so a wrong pairing fails with ClassCastException inside
        // create.
        switch (kind) {
            case 0:
                return LibraryVersionComponent.a(name, (LibraryVersionComponent.VersionExtractor) payload, componentContainer);
            default:
                return ComponentMonitor.a(name, (Component) payload, componentContainer);
        }
    }
}
