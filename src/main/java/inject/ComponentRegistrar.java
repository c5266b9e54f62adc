package inject;

import com.google.firebase.components.Component;

import java.util.List;

/**
 * Registrars supply a list of components to be registered.
 *
 */
public interface ComponentRegistrar {
    /**
     * @return list of components to register.
     */
    List<Component<?>> getComponents();
}
