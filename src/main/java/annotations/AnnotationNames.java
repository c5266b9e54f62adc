/*
 * Reads the name value from a class's runtime NameAnnotation, giving null when the class carries
 * none.
 */
package annotations;

public class AnnotationNames {

    public static String readName(Class<?> modelClass) {
        if (modelClass.isAnnotationPresent(NameAnnotation.class)) {
            return modelClass.getAnnotation(NameAnnotation.class).name();
        } else {
            return null;
        }
    }
}
