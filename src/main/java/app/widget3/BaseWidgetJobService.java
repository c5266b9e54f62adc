package app.widget3;

import android.content.Context;
import android.util.SparseArray;

import com.firebase.jobdispatcher.k_2;

import je.r_2;

import ne.b_2;

import gcmtask.i_2;

public abstract class BaseWidgetJobService extends k_2 {
   /**
    * Keyed by widget id; holds at most one pending load per id.
    */
   public SparseArray<b_2> pendingLoads = new SparseArray();

   private void onLoadSuccess(int id, i_2 job, Integer resultCode) {
      this.applyUpdate(this.getApplicationContext(), id);
      this.b(job, false);
   }

   private void onLoadError(i_2 job, Throwable error) {
      this.b(job, true);
   }

   @Override
   public boolean c(i_2 job) {
      // Jobs without extras use id -1 and so share one pending slot.
      int id = job.getExtras() != null ? job.getExtras().getInt("id") : -1;

      // Drops any earlier load for this id before the new one is stored.
      this.cancelPending(id);
      b_2 pending = this.loadData(this.getApplicationContext(), id).Z(result -> {
         this.onLoadSuccess(id, job, result);
      }, error -> {
         this.onLoadError(job, error);
      });
      this.pendingLoads.put(id, pending);
      return true;
   }

   @Override
   public boolean d(i_2 job) {
      int id = -1;
      if (job.getExtras() != null) {
         id = job.getExtras().getInt("id");
      }

      this.cancelPending(id);
      return true;
   }

   /**
    * No-op when the id has no entry; otherwise the entry is always removed.
    */
   public final void cancelPending(int id) {
      b_2 pendingLoad = this.pendingLoads.get(id, null);
      if (pendingLoad != null) {
         if (!pendingLoad.e()) {
            pendingLoad.f();
         }

         this.pendingLoads.remove(id);
      }

   }

   public abstract r_2<Integer> loadData(Context context, int widgetId);

   public abstract void applyUpdate(Context context, int widgetId);
}
