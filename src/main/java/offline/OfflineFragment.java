/*
 * Loads the news archive when the apply button is tapped. It resets the progress bar and status,
 * calls the API on the io scheduler with a progress callback, and shows completion or error on the
 * main thread. The subscription is handed to addDisposable from the base fragment.
 */
package offline;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.BaseFragment;
import by.dalviria.android.R;
import by.dalviria.android.app.BaseApplication;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Offline archive: loads the main and latest news of the saved city into the local cache, showing
 * the progress in percent.
 */
public class OfflineFragment extends BaseFragment {
    public ProgressBar progressBar;
    public TextView status;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_offline;
    }

    @Override
    public int getTitleRes() {
        return R.string.title_offline_mode;
    }

    @Override
    public int getNavigationLevel() {
        return 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress);
        status = view.findViewById(R.id.status);
        view.findViewById(R.id.apply).setOnClickListener(v -> loadArchive());
    }

    public void loadArchive() {
        // Resets the bar so a repeated tap starts again from 0.
        progressBar.setProgress(0);
        status.setText(R.string.offline_loading);
        // Progress arrives through postProgress while loading runs. The success value is ignored;
        // only completion matters.
        addDisposable(getApi().loadNewsArchive(BaseApplication.getInstance().getLanguage(), true, this::postProgress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> onArchiveLoaded(), this::onLoadError));
    }

    private void postProgress(Integer progress) {
        // The callback may run on the io thread, so the update is posted to the view's queue
        // rather than set directly.
        progressBar.post(() -> progressBar.setProgress(progress));
    }

    private void onArchiveLoaded() {
        // Sets 100 explicitly so the bar ends full even if the last reported progress was lower.
        progressBar.setProgress(100);
        status.setText(R.string.offline_loaded);
    }

    @Override
    public void onLoadError(Throwable error) {
        // The base handling runs first, then the status shows a generic error message.
        super.onLoadError(error);
        status.setText(R.string.error_message);
    }
}
