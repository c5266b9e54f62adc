package base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.transition.Fade;

import app.fragment.BackPressHandler;
import app.fragment.StatefulFragment;
import app.logging.ErrorReporter;
import app.text.Log2;

import by.melvono.core.service.TutByAPI;
import by.dalviria.android.app.BaseApplication;

import common.AppContextProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import news.base.BaseNewsActivity;

/**
 * Base of the app's screens. The view is inflated from getLayoutId. The view with id
 * getRootViewId is the loading indicator, shown by showProgress and hidden by hideProgress; when it
 * is a container (a screen's root) it stays shown and a progress bar is laid over its content.
 * Subscriptions given to addDisposable end with the view, those given to disposeOnStop end at
 * onStop. restoreState and saveState read and write SharedPreferences named after the class, on
 * resume and on pause.
 */
public class BaseFragment extends Fragment implements BackPressHandler, StatefulFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CompositeDisposable stopDisposables = new CompositeDisposable();

    public int getLayoutId() {
        return 0;
    }

    public int getRootViewId() {
        return 0;
    }

    public int getTitleRes() {
        return 0;
    }

    public String getTitle() {
        // From the application's resources: the toolbar asks for it as soon as the fragment is committed, before it is attached.
        return getTitleRes() != 0 ? app.debug.AppContext.get().getString(getTitleRes()) : "";
    }

    public String getSubtitle() {
        return "";
    }

    public int getLogo() {
        return 0;
    }

    /**
     * 0 or less shows the menu icon on the toolbar, above 0 the back icon.
     */
    public int getNavigationLevel() {
        return 0;
    }

    public AppContextProvider<String> getAnalyticsScreen() {
        return AppContextProvider.empty();
    }

    public TutByAPI getApi() {
        return BaseApplication.getInstance().getApi();
    }

    public BaseNewsActivity getBaseActivity() {
        return (BaseNewsActivity) getActivity();
    }

    public Context getAppContext() {
        return BaseApplication.getInstance();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void disposeOnStop(Disposable disposable) {
        stopDisposables.add(disposable);
    }

    public <T> Single<T> applySchedulers(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void showProgress() {
        View indicator = getView() != null ? getView().findViewById(getRootViewId()) : null;
        if (indicator instanceof ViewGroup) {
            showOverlayProgress((ViewGroup) indicator);
        } else if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    private static final String PROGRESS_TAG = "base.BaseFragment.progress";

    private void showOverlayProgress(ViewGroup root) {
        if (root.findViewWithTag(PROGRESS_TAG) == null) {
            ProgressBar bar = new ProgressBar(root.getContext());
            bar.setTag(PROGRESS_TAG);
            if (root instanceof FrameLayout) {
                root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            } else {
                root.addView(bar, 0);
            }
        }
    }

    public void hideProgress() {
        View indicator = getView() != null ? getView().findViewById(getRootViewId()) : null;
        if (indicator instanceof ViewGroup) {
            ((ViewGroup) indicator).removeView(indicator.findViewWithTag(PROGRESS_TAG));
        } else if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
    }

    public void onLoadError(Throwable error) {
        hideProgress();
        Log2.getHelper(ErrorReporter.class).logError(error);
    }

    /**
     * Returns true when the fragment consumed the back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    public boolean onUpPressed() {
        return false;
    }

    /**
     * Receives the new arguments when the fragment is shown again while already added.
     */
    @Override
    public void restoreState(Bundle state) {
    }

    public void restoreState(SharedPreferences prefs) {
    }

    public void saveState(SharedPreferences.Editor editor) {
    }

    public void onHide() {
    }

    public boolean isTransitionEnabled() {
        return false;
    }

    public void prepareForDisplay() {
        if (isTransitionEnabled()) {
            setEnterTransition(new Fade());
            setExitTransition(new Fade());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() != 0) {
            return inflater.inflate(getLayoutId(), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreState(requireContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE));
    }

    @Override
    public void onPause() {
        SharedPreferences.Editor editor = requireContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE).edit();
        saveState(editor);
        editor.apply();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        }
    }

    @Override
    public void onStop() {
        stopDisposables.clear();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }
}
