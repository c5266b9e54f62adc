package inject;

/**
 * Creates an instance with the help of a container.
 */
public interface ComponentFactory<T> {
    /**
     * Creates an instance.
     *
     * @param container the container to create the instance with.
     * @return the instance.
     */
    T instantiate(ComponentContainer container);
}
