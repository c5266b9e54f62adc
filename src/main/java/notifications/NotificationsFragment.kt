/*
 * Lets the user switch notifications on and off and, when on, shows a list of setting and category
 * options. On view creation it reads the stored switch state and loads categories asynchronously
 * with a fixed set of ids removed. It calls applyNotificationsEnabled both at once and again after
 * loading, so the list is first built with no categories. Turning the switch on asks for the
 * notification permission on newer platforms, and the permission result feeds back into
 * applyNotificationsEnabled. On back, the stored flags and visible category ids are sent off
 * without waiting.
 */
package notifications

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.melvono.core.data.categories.Category
import by.melvono.core.data.preferences.NotificationsPreferences
import by.melvono.core.data.preferences.SimplePreferences
import by.dalviria.android.R
import by.dalviria.android.app.BaseApplication
import by.dalviria.android.fragment.preferences.SwitchView
import base.BaseFragment
import decoration.SpacingItemDecoration
import app.core.dispatch.NewsRepository
import errors.ErrorConsumer
import messaging.NotificationSetup
import app.settings2.NotificationSetting
import settings.AppPreferences
import common.AppContextProvider

class NotificationsFragment : BaseFragment() {

    /**
     * When granted, the second pass through applyNotificationsEnabled finds the permission held
     * and builds the adapter; when denied, it takes the disabled branch.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        applyNotificationsEnabled(it)
    }

    /**
     * Drops categories whose id is in a fixed list and keeps the rest in their order; an empty
     * input gives an empty list.
     */
    object HiddenCategoryFilter : (List<Category>) -> List<Category> {
        override fun invoke(allCategories: List<Category>): List<Category> {
            val hiddenIds = listOf(50, -3, 99011, -5)
            val checkedCategories = mutableListOf<Category>()
            for (category in allCategories) {
                if (category.id !in hiddenIds) {
                    checkedCategories.add(category)
                }
            }
            return checkedCategories
        }
    }

    object StackTraceLogger : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    private lateinit var apiHelper: NewsRepository
    private lateinit var list: RecyclerView
    private lateinit var appConfig: AppPreferences
    /**
     * Empty until the category request succeeds; the adapter and onBackPressed both read whatever
     * it holds at that moment.
     */
    private var categories: List<Category> = listOf()

    override fun getTitleRes() = R.string.title_notifications

    override fun getAnalyticsScreen(): AppContextProvider<String> {
        return AppContextProvider.of("SettingsNotifications")
    }

    override fun getLayoutId() = R.layout.fragment_notification_preferences

    override fun getNavigationLevel() = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        apiHelper = NewsRepository(BaseApplication.getInstance().api)
        list = view.findViewById<RecyclerView>(R.id.list)!!
        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val titleSpacing = resources.getDimension(R.dimen.tut_padding_title).toInt()
        list.addItemDecoration(CategorySpacingDecoration(titleSpacing))
        appConfig = AppPreferences(activity)
        val headerSwitch = view.findViewById<SwitchView>(R.id.header_switch)!!
        headerSwitch.setChecked(appConfig.isNotificationEnabled())
        headerSwitch.setText(R.string.title_notifications_switch)
        headerSwitch.setCheckedChangedListener { onHeaderSwitchChanged(it) }
        // Errors from this request are only printed, so categories stays empty and the adapter is
        // not rebuilt.
        addDisposable(api.getCategories(false, false) {}
            .map(HiddenCategoryFilter)
            .doOnSuccess {categories = it}
            .subscribe({ applyNotificationsEnabled(headerSwitch.isToggleChecked) }, StackTraceLogger))
        // This runs before the request completes, so an enabled list first shows no categories.
        applyNotificationsEnabled(headerSwitch.isToggleChecked)
    }

    fun applyNotificationsEnabled(enabled: Boolean) {
        if(enabled) {
            // On API 33 and up without POST_NOTIFICATIONS granted, the adapter is not built here
            // and waits for the launcher's result instead.
            requestNotificationPermission {
                list.adapter = NotificationSettingsAdapter(
                    requireContext(),
                    NotificationSetting.values().toList(),
                    categories,
                    api
                )
            }
        } else {
            list.adapter = null
            NotificationSetting.QUITE_HOURS.apply(true)
            NotificationSetting.WITH_SOUND.apply(true)
            NotificationSetting.WITH_VIBRATION.apply(true)
        }
    }

    fun requestNotificationPermission(action: () -> Unit) {
        // The runtime permission exists only from TIRAMISU on; below that, or when it is already
        // granted, action runs at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            action()
        }
    }

    override fun onBackPressed(): Boolean {
        // Only categories flagged isNotificationsVisible are sent, by id, and if categories has
        // not loaded yet the id list is empty.
        val notificationsPreferences = NotificationsPreferences(appConfig.isNotificationEnabled(), appConfig.isSoundEnabled(),
            appConfig.isVibrationEnabled(), appConfig.isQuietHoursEnabled(), categories.filter { it.isNotificationsVisible }.map { it.id})
        // Runs on the io scheduler with success ignored and errors handed to ErrorConsumer, and
        // back navigation does not wait for it.
        apiHelper.checkPreferences(activity, SimplePreferences(mapOf("notifications" to notificationsPreferences))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumer())
        return super.onBackPressed()
    }

    private fun onHeaderSwitchChanged(newValue: Boolean) {
        appConfig.setNotificationsEnabled(newValue)
        applyNotificationsEnabled(newValue)
        NotificationSetup.setup(activity as Context, true)
    }

    /**
     * Applies the parent's spacing only to items whose adapter view type is 2 and leaves outRect
     * untouched for every other item.
     */
    class CategorySpacingDecoration(pixelSize: Int): SpacingItemDecoration(pixelSize) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if(parent.adapter!!.getItemViewType(parent.getChildAdapterPosition(view)) == 2) {
                super.getItemOffsets(outRect, view, parent, state)
            }
        }
    }
}
