package config;

/**
 * Options of one ad request.
 */
public class RequestConfig {
}
