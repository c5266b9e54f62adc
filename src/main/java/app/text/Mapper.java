/*
 * Conversion callback for CollectionUtils.map, mapArray and Joiner.join.
 */
package app.text;

public interface Mapper<Input, Output> {
    Output map(Input input);
}
