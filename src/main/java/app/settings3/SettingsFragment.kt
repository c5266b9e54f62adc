/*
 * Builds the settings screen as one RecyclerView: four items that show the current choice as a
 * description and open a dialog, followed by four plain items that launch other screens. Each
 * description comes from findSelected over an option enum and is read again whenever the item asks
 * its supplier. Language, images and video use showSelectionDialog: a pick is tracked, sent to the
 * server through apiHelper on the IO scheduler, passed to a per-setting callback, and then the
 * dialog closes. Font uses its own dialog but also sends the value and refreshes the list. Two
 * decorations split the list by view type, adding top spacing where the type changes and drawing
 * dividers only between items of the same type.
 */
package app.settings3

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.dispatch.NewsRepository
import app.debug.AppContext
import app.fontsize.FontSizeDialog
import app.fontsize.FontSize
import app.news4.EditMyNewsFragment
import app.settings.AutoUpdateMode
import app.text.Log2
import app.tracking.AnalyticsEvent
import app.tracking.ScreenEventTracker
import by.melvono.core.data.preferences.SimplePreferences
import by.dalviria.android.R
import by.dalviria.android.app.BaseApplication
import decoration.SpacingItemDecoration
import errors.ErrorConsumer
import app.fragment.BackPressHandler
import base.BaseFragment
import common.AppContextProvider
import io.reactivex.functions.Consumer
import items.SettingItem
import news.base.FragmentLauncher
import notifications.NotificationsFragment
import offline.OfflineModeFragment
import options.SyncModeOption
import settings.nightmode.NightModeFragment
import video.AutoplayMode

class SettingsFragment : BaseFragment(), BackPressHandler {
    /**
     * Set in onAttach; it is only used from click handlers on items built in onViewCreated, so it
     * is assigned by the time they run.
     */
    lateinit var apiHelper: NewsRepository

    public override fun getTitle(): String {
        return AppContext.get().getString(R.string.tut_title_settings)
    }

    public override fun onAttach(context: Context) {
        super.onAttach(context)
        apiHelper = NewsRepository(BaseApplication.getInstance().getApi())
    }

    public override fun getAnalyticsScreen(): AppContextProvider<String> {
        return AppContextProvider.of("Settings")
    }

    public override fun getLayoutId(): Int {
        return R.layout.fragment_settings
    }

    public override fun getNavigationLevel(): Int {
        return 0
    }

    public override fun onBackPressed(): Boolean {
        return false
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val additionalSettings = view.findViewById<RecyclerView>(R.id.additional_settings)!!
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        additionalSettings.setLayoutManager(linearLayoutManager)
        // The divider drawable is resolved from the theme attribute newsListDivider, so it follows
        // the active theme; the !! requires that attribute to point at a drawable.
        val itemDecoration: DividerItemDecoration =
            SettingsDividerDecoration(activity, linearLayoutManager.orientation)
        val typedValue = TypedValue()
        requireActivity().theme.resolveAttribute(R.attr.newsListDivider, typedValue, true)
        val drawable = ContextCompat.getDrawable(requireActivity(), typedValue.resourceId)!!
        itemDecoration.setDrawable(drawable)
        additionalSettings.addItemDecoration(itemDecoration)
        // getDimension gives pixels as a float; toInt truncates it, so 12.75 becomes 12.
        val titleOffsetTopPx = resources.getDimension(R.dimen.tut_padding_title).toInt()
        additionalSettings.addItemDecoration(SeparatorDecoration(titleOffsetTopPx))
        // Where neighbouring items report different view types from SettingsAdapter,
        // SeparatorDecoration adds spacing and SettingsDividerDecoration leaves out the divider,
        // so the order of these adds decides where the breaks fall.
        val items1: MutableList<SettingItem> = ArrayList()
        // The description is passed as a supplier of languageTitle rather than as a string, so it
        // reflects the current choice each time it is read, for example after
        // notifyDataSetChanged.
        items1.add(
            ExtendedSettingItem(
                R.drawable.ic_video_settings,
                { this.languageTitle },
                R.string.title_language_settings
            ) { v: Void? -> this.onLanguageClick(additionalSettings, v) })
        items1.add(
            ExtendedSettingItem(
                R.drawable.ic_font_settings,
                { this.fontTitle },
                R.string.title_font_settings
            ) { v: Void? -> this.onFontClick(additionalSettings, v) })
        items1.add(
            ExtendedSettingItem(
                R.drawable.ic_photo_settings,
                { this.imagesTitle },
                R.string.title_images_settings
            ) { v: Void? -> this.onImagesClick(additionalSettings, v) })
        items1.add(
            ExtendedSettingItem(
                R.drawable.ic_video_settings,
                { this.videoTitle },
                R.string.title_video_settings
            ) { v: Void? -> this.onVideoSettingsClick(additionalSettings, v) })
        // The remaining items have no description and each opens a separate screen through
        // FragmentLauncher.
        items1.add(
            SettingItem(
                R.string.title_selected_categories
            ) { v: Void? -> this.onSelectedCategoriesClick(v) })
        items1.add(SettingItem(R.string.title_notifications) { v: Void? ->
            this.onNotificationsClick(
                v
            )
        })
        items1.add(SettingItem(R.string.title_offline_mode) { v: Void? ->
            this.onOfflineModeClick(
                v
            )
        })
        items1.add(SettingItem(R.string.title_night_mode) { v: Void? -> this.onNightModeClick(v) })
        additionalSettings.setAdapter(SettingsAdapter(items1))
    }

    /**
     * Returns the first value, in array order, whose isSelected is true, and throws
     * IllegalStateException if none is. For example, if the stored language is "en", neither RU
     * nor BY matches and reading languageTitle throws.
     */
    fun <T : SyncModeOption> findSelected(values: Array<T>): T {
        for (value in values) {
            if (value.isSelected()) {
                return value
            }
        }
        throw IllegalStateException("no value")
    }

    private val languageTitle: String
         get() {
            val selected: Language2 = findSelected<Language2>(Language2.values())
            return requireContext().resources.getString(selected.titleRes)
        }

    private val fontTitle: String
        get() {
            val selected = findSelected<FontSize>(FontSize.values())
            return selected.getTitle(requireContext().resources)
        }

    private val imagesTitle: String
        get() {
            val selected = findSelected<AutoUpdateMode>(AutoUpdateMode.values())
            return requireContext().resources.getString(selected.titleRes)
        }

    val videoTitle: String
        get() {
            val selected = findSelected<AutoplayMode>(AutoplayMode.values())
            return selected.getTitle(requireContext().resources)
        }

    private fun onVideoSettingsClick(view: RecyclerView, v: Void?) {
        // "autoplay" is the analytics action and "video" the server key for the chosen
        // AutoplayMode.
        this.showSelectionDialog(
            R.string.title_video_settings,
            AutoplayMode.values(),
            "autoplay",
            "video"
        ) { value: AutoplayMode -> this.refreshVideoAdapter(view, value) }
    }

    private fun refreshVideoAdapter(view: RecyclerView, value: AutoplayMode?) {
        // The chosen value is not used; the rebind only makes every description read its current
        // selection again.
        val adapter = view.getAdapter()
        adapter!!.notifyDataSetChanged()
    }

    private fun onSelectedCategoriesClick(v: Void?) {
        FragmentLauncher.launch(requireActivity(), EditMyNewsFragment::class.java)
        // Records the "settings"/"open_my_news_settings" event after the launch.
        Log2.getHelper<ScreenEventTracker>(ScreenEventTracker::class.java)
            .trackEvent(AppContextProvider.empty(), AnalyticsEvent("settings", "open_my_news_settings"))
    }

    private fun onNotificationsClick(v: Void?) {
        FragmentLauncher.launch(requireActivity(), NotificationsFragment::class.java)
    }

    private fun onOfflineModeClick(v: Void?) {
        FragmentLauncher.launch(getActivity(), OfflineModeFragment::class.java)
    }

    private fun onNightModeClick(v: Void?) {
        FragmentLauncher.launch(requireActivity(), NightModeFragment::class.java)
    }

    private fun onLanguageClick(view: RecyclerView, v: Void?) {
        this.showSelectionDialog(
            R.string.title_language_settings,
            Language2.values(),
            "language_change",
            "language"
        ) { value: Language2 -> this.onLanguageChanged(view, value) }
    }

    /**
     * The list refreshes first, then recreate() rebuilds the activity and with it this fragment's
     * views.
     */
    private fun onLanguageChanged(view: RecyclerView, value: Language2) {
        val adapter = view.getAdapter()
        adapter!!.notifyDataSetChanged()
        requireActivity().recreate()
    }

    private fun onFontClick(view: RecyclerView, v: Void?) {
        // Font bypasses showSelectionDialog, so no analytics event is sent; onFontChanged sends
        // the "font" key itself.
        FontSizeDialog.show(
            requireActivity(),
            requireContext()
        ) { size: FontSize -> this.onFontChanged(view, size) }
    }

    private fun onFontChanged(view: RecyclerView, size: FontSize) {
        // Fire-and-forget: the result is dropped, errors go to ErrorConsumer, the subscription is
        // not kept, and the list refreshes without waiting for the server.
        apiHelper.checkPreferences(
            getActivity(),
            SimplePreferences(mapOf("font" to size.getValue()))
        )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumer())
        val adapter = view.getAdapter()
        adapter!!.notifyDataSetChanged()
    }

    private fun onImagesClick(view: RecyclerView, v: Void?) {
        // "images" serves as both the analytics action and the server key.
        this.showSelectionDialog(
            R.string.title_images_settings,
            AutoUpdateMode.values(),
            "images",
            "images"
        ) { value: AutoUpdateMode ->
            this.refreshImagesAdapter(
                view,
                value
            )
        }
    }

    private fun refreshImagesAdapter(view: RecyclerView, value: AutoUpdateMode?) {
        val adapter = view.getAdapter()
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Builds a custom dialog with a title, a list of values and a cancel control; OptionsAdapter
     * routes a pick to onOptionSelected together with the dialog, so the dialog can be dismissed
     * after handling. Cancel only dismisses and never calls onUpdate.
     */
    fun <T : SyncModeOption> showSelectionDialog(
        titleRes: Int, values: Array<T>, trackerAction: String, serverKey: String,
        onUpdate: Consumer<T>
    ) {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.view_selectable_setting, null)
        val title = dialogView.findViewById<TextView>(R.id.title)!!
        title.setText(titleRes)
        val list = dialogView.findViewById<RecyclerView>(R.id.list)!!
        val dialog = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
            .setView(dialogView)
            .create()
        val cancel = dialogView.findViewById<View>(R.id.cancel)
        cancel!!.setOnClickListener { view: View? -> this.dismissDialog(dialog, view) }
        list.setAdapter(
            OptionsAdapter(
                requireContext(),
                values,
                Consumer<T> { value: T ->
                    this.onOptionSelected<T>(
                        trackerAction,
                        serverKey,
                        onUpdate,
                        dialog,
                        value
                    )
                })
        )
        list.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        dialog.show()
    }

    private fun dismissDialog(dialog: androidx.appcompat.app.AlertDialog, view: View?) {
        dialog.dismiss()
    }

    /**
     * Works in this order: track the event, start the server update, run onUpdate, dismiss. For
     * example, picking RU in the language dialog sends {"language": 1} and tracks action
     * "language_change" with label "Русский".
     */
    private fun <T : SyncModeOption> onOptionSelected(
        trackerAction: String, serverKey: String, onUpdate: Consumer<T>, dialog: AlertDialog,
        value: T
    ) {
        Log2.getHelper<ScreenEventTracker>(ScreenEventTracker::class.java).trackEvent(
            AppContextProvider.empty(),
            AnalyticsEvent("settings", trackerAction, value.getLabel())
        )
        apiHelper.checkPreferences(
            getActivity(),
            SimplePreferences(mapOf(serverKey to value.getValue()))
        )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumer())
        // onUpdate runs right after the server call is subscribed, not after it completes, so the
        // local refresh never waits on the network.
        onUpdate.accept(value)
        dialog.dismiss()
    }

    // Adds the top offset only where the item type changes from the previous item
    class SeparatorDecoration(offsetTopPx: Int) : SpacingItemDecoration(offsetTopPx) {
        /**
         * Position 0 never gets spacing. Position p gets it only when the type at p-1 differs from
         * the type at p: with types A,A,A,A,B,B,B,B only position 4 is offset. NO_POSITION (-1)
         * fails the position > 0 test and gets none.
         */
        public override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position > 0 &&
                parent.getAdapter()!!.getItemViewType(position - 1) != parent.getAdapter()!!
                    .getItemViewType(position)
            ) {
                super.getItemOffsets(outRect, view, parent, state)
            }
        }
    }

    // No divider after the last item or before an item of another type
    class SettingsDividerDecoration(activity: FragmentActivity?, private val orientation: Int) :
        DividerItemDecoration(activity, orientation) {
        /**
         * A valid position keeps the divider offset only if it is not the last item and the next
         * item has the same view type. With 8 items of types A,A,A,A,B,B,B,B, positions 3 and 7
         * get an empty rect.
         */
        public override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position != parent.getAdapter()!!.itemCount - 1 && (position >= parent.getAdapter()!!
                    .itemCount || parent.getAdapter()!!.getItemViewType(position + 1) == parent.getAdapter()!!
                    .getItemViewType(position))
            ) {
                super.getItemOffsets(outRect, view, parent, state)
            } else {
                outRect.setEmpty()
            }
        }

        /**
         * Horizontal lists fall back to the base drawing. Vertical lists draw only below children
         * that hasDivider accepts, and nothing is drawn when the layout manager or drawable is
         * missing.
         */
        public override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            if (orientation != VERTICAL) {
                super.onDraw(c, parent, state)
                return
            }
            val divider = drawable
            if (parent.layoutManager == null || divider == null) {
                return
            }
            // save/restore keeps the padding clip from affecting drawing done after this
            // decoration.
            c.save()
            val left: Int
            val right: Int
            // With clipToPadding, dividers span the padded width and are clipped to the padded
            // area; otherwise they span the full width.
            if (parent.clipToPadding) {
                left = parent.paddingLeft
                right = parent.width - parent.paddingRight
                c.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
            } else {
                left = 0
                right = parent.width
            }
            val bounds = Rect()
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (!hasDivider(parent, child)) {
                    continue
                }
                parent.getDecoratedBoundsWithMargins(child, bounds)
                // The divider sits at the bottom of the decorated bounds and follows the item's
                // translation: with bounds.bottom 200, translationY 10.4 and intrinsicHeight 2,
                // bottom is 210 and top is 208.
                val bottom = bounds.bottom + Math.round(child.translationY)
                val top = bottom - divider.intrinsicHeight
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
            c.restore()
        }

        /**
         * Uses the same rule as getItemOffsets, and also rejects a null adapter and NO_POSITION,
         * so the space that is reserved and the drawing agree for attached items.
         */
        private fun hasDivider(parent: RecyclerView, view: View): Boolean {
            val adapter = parent.getAdapter() ?: return false
            val position = parent.getChildAdapterPosition(view)
            return position != RecyclerView.NO_POSITION && position < adapter.itemCount - 1 &&
                adapter.getItemViewType(position + 1) == adapter.getItemViewType(position)
        }
    }
}
