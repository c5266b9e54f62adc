/*
 * Reports whether a throwable is an HttpException with a status from 400 through 499.
 */
package by.melvono.core.utils;

import retrofit2.HttpException;

public class ErrorsUtils {

  public static boolean isClientHttpException(Throwable throwable) {
    return throwable instanceof HttpException && ((HttpException) throwable).code() >= 400 && ((HttpException) throwable).code() < 500;
  }
}
