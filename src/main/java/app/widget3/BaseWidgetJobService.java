/*
 * Base JobService that loads widget data for the widget id in a job's extras. On success it
 * refreshes that widget and finishes without rescheduling; on error it finishes and asks for a
 * retry. pendingLoads maps each widget id to its live subscription. A new start or a stop for the
 * same id disposes the earlier subscription first. Subclasses supply the load and the refresh.
 */
package app.widget3;

import android.content.Context;
import android.util.SparseArray;

import com.firebase.jobdispatcher.JobService;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import com.firebase.jobdispatcher.JobParameters;

public abstract class BaseWidgetJobService extends JobService {
   public SparseArray<Disposable> pendingLoads = new SparseArray();

   private void onLoadSuccess(int id, JobParameters job, Integer resultCode) {
      this.refreshWidget(this.getApplicationContext(), id);
      this.jobFinished(job, false);
   }

   private void onLoadError(JobParameters job, Throwable error) {
      this.jobFinished(job, true);
   }

   @Override
   public boolean onStartJob(JobParameters job) {
      // Jobs without extras use id -1 and so share one slot in pendingLoads.
      int id = job.getExtras() != null ? job.getExtras().getInt("id") : -1;

      this.cancelPending(id);
      Disposable pending = this.loadWidgetData(this.getApplicationContext(), id).subscribe(result -> {
         this.onLoadSuccess(id, job, result);
      }, error -> {
         this.onLoadError(job, error);
      });
      this.pendingLoads.put(id, pending);
      // Returning true tells the dispatcher the work continues until jobFinished is called from a
      // subscriber.
      return true;
   }

   @Override
   public boolean onStopJob(JobParameters job) {
      int id = -1;
      if (job.getExtras() != null) {
         id = job.getExtras().getInt("id");
      }

      this.cancelPending(id);
      // Returning true asks the dispatcher to run the stopped job again later.
      return true;
   }

   public final void cancelPending(int id) {
      Disposable pendingLoad = this.pendingLoads.get(id, null);
      if (pendingLoad != null) {
         if (!pendingLoad.isDisposed()) {
            pendingLoad.dispose();
         }

         // The entry is removed whether or not its load had already finished.
         this.pendingLoads.remove(id);
      }

   }

   public abstract Observable<Integer> loadWidgetData(Context context, int widgetId);

   public abstract void refreshWidget(Context context, int widgetId);
}
