/*
 * Declares one injection entry point for each activity type that receives dependencies, and
 * AppComponent implements it.
 */
package app.di;

import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.android.activity.SplashScreenActivity;
import by.dalviria.android.activity.articles.ArticlesActivity;

public interface ActivityInjector {

    void injectArticles(ArticlesActivity fragment);

    void injectSplash(SplashScreenActivity fragment);

    void injectMenu(BaseMenuFragmentActivity fragment);
}
