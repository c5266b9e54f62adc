/*
 * Static list helpers driven by Filter and Mapper callbacks. Each one builds a new result rather
 * than changing its input. findFirst and indexOfFirst wrap their answer in AppContextProvider.of,
 * or return empty when nothing matches. Only the isEmpty overloads treat a null input as empty.
 */
package app.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import common.AppContextProvider;

public class CollectionUtils {
   /**
    * Keeps, in input order, the elements for which test returns true. An empty input gives an
    * empty list.
    */
   public static <Data> List<Data> filter(List<Data> inputList, Filter<Data> filter) {
      List<Data> result = new ArrayList<>();
      for (Data element : inputList) {
         if (filter.test(element)) {
            result.add(element);
         }
      }

      return result;
   }

   public static <Data> List<Data> filterArray(Data[] inputArray, Filter<Data> filter) {
      // Arrays.asList only views the array; filter copies the matches into a new ArrayList, so the
      // result does not depend on the array.
      return filter(Arrays.asList(inputArray), filter);
   }

   /**
    * Same walk as filter: matching elements are copied, in order, into a fresh ArrayList.
    */
   public static <Data> List<Data> filterCopy(List<Data> inputList, Filter<Data> filter) {
      List<Data> result = new ArrayList<>();
      for (Data element : inputList) {
         if (filter.test(element)) {
            result.add(element);
         }
      }

      return result;
   }

   /**
    * Stops at the first element the filter accepts. An empty list or no match gives empty.
    */
   public static <Data> AppContextProvider<Data> findFirst(List<Data> inputList, Filter<Data> filter) {
      for (Data element : inputList) {
         if (filter.test(element)) {
            return AppContextProvider.of(element);
         }
      }

      return AppContextProvider.empty();
   }

   /**
    * The index counts elements in iteration order; for example, a match on the third element gives
    * 2.
    */
   public static <Data> AppContextProvider<Integer> indexOfFirst(List<Data> inputList, Filter<Data> filter) {
      int index = 0;
      for (Data element : inputList) {
         if (filter.test(element)) {
            return AppContextProvider.of(index);
         }

         ++index;
      }

      return AppContextProvider.empty();
   }

   public static <Data> boolean isEmpty(List<Data> inputList) {
      return inputList == null || inputList.isEmpty();
   }

   public static <Data> boolean isEmpty(Data[] inputList) {
      return inputList == null || inputList.length == 0;
   }

   /**
    * Sorts a copy so the caller's list keeps its order. Collections.sort is stable, so equal
    * elements keep their relative order.
    */
   public static <Data> List<Data> sortedCopy(List<Data> inputList, Comparator<Data> comparator) {
      ArrayList<Data> inputCopy = new ArrayList<>(inputList);
      Collections.sort(inputCopy, comparator);
      return inputCopy;
   }

   /**
    * Produces one output per input in iteration order, so the result size always equals
    * input.size().
    */
   public static <Input, Output> List<Output> map(Collection<Input> input, Mapper<Input, Output> op) {
      List<Output> result = new ArrayList<>();
      for (Input inputElement : input) {
         result.add(op.map(inputElement));
      }

      return result;
   }

   /**
    * Array version of map: one output per element, in index order.
    */
   public static <Input, Output> List<Output> mapArray(Input[] input, Mapper<Input, Output> op) {
      List<Output> result = new ArrayList<>();
      for (Input inputElement : input) {
         result.add(op.map(inputElement));
      }

      return result;
   }
}
