/*
 * Emits the bottom edge of a view's visible part on each scroll change. Each subscriber gets its
 * own listener on the view tree, removed when it is disposed.
 */
package data.comments;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.android.MainThreadDisposable;

public final class ScrollObservable extends Observable<Integer> {
    public final View view;

    public ScrollObservable(View view) { this.view = view; }

    @Override
    public void subscribeActual(Observer<? super Integer> observer) {
        if (!Preconditions.checkObserver(observer)) {return;}

        final ScrollListener listener = new ScrollListener(view,observer);
        // onSubscribe comes before registering, so the observer holds the disposable before the
        // first event.
        observer.onSubscribe(listener);
        view.getViewTreeObserver().addOnScrollChangedListener(listener);
    }

    public static final class ScrollListener extends MainThreadDisposable implements ViewTreeObserver.OnScrollChangedListener {

        public final View view;
        public final Observer<? super Integer> observer;

        public ScrollListener(View view, Observer<? super Integer> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onDispose() { view.getViewTreeObserver().removeOnScrollChangedListener(this); }

        @Override
        public void onScrollChanged() {
            // Drops scroll events that arrive after dispose.
            if (isDisposed()) { return; }

            final Rect visibleViewRect = new Rect();
            view.getLocalVisibleRect(visibleViewRect);
            // The rect is in the view's own coordinates: a 1000 px view with its lower 400 px off
            // screen emits 600.
            int contentHeightVisible = visibleViewRect.bottom;
            observer.onNext(contentHeightVisible);
        }
    }
}
