/*
 * App constants; 1000 * 60 * 15 is 900,000, fifteen minutes in milliseconds.
 */
package by.melvono.core.service;

public class Config
{
    public static final long NEWS_INTERVAL_UPDATE = 1000 * 60 * 15;
    public static final int FIREBASE_CACHE = 10;
}
