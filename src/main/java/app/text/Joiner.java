/*
 * Joins mapped elements with ", " between them, e.g. "a, b". An empty input gives "".
 */
package app.text;

public class Joiner {
    public static <Input> String join(Iterable<Input> input, Mapper<Input, String> op) {
        StringBuilder result = new StringBuilder();
        String separator = "";
        for (Input element : input) {
            result.append(separator).append(op.map(element));
            separator = ", ";
        }
        return result.toString();
    }
}
