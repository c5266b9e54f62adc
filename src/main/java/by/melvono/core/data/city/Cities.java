/*
 * Holds one predefined City built from fixed ids and names.
 */
package by.melvono.core.data.city;

public class Cities {

    public static final City MINSK = new City(15800, 26850, "\u041c\u0438\u043d\u0441\u043a", "\u041ci\u043d\u0441\u043a");
}
