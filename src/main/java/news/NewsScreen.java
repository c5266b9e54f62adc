package news;

import common.AppContextProvider;

/**
 * A screen that shows load errors over its content, with an optional retry action.
 */
public interface NewsScreen {

	<Action extends Runnable> void showError(AppContextProvider<Action> action);

	void hideLoading();

	<Action extends Runnable> void showOfflineError(AppContextProvider<Action> action);
}
