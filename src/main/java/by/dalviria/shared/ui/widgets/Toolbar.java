/*
 * A toolbar that inflates its own layout into itself and routes the standard title, subtitle,
 * logo, navigation and menu setters to views from that layout. Each setter first calls a find
 * method that looks up its view by id once and caches it in a public field, so later calls reuse
 * the reference. The header shows either the home layout or an apply/cancel action bar:
 * setActionListeners switches to the actions, and reset switches back.
 */
package by.dalviria.shared.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import by.dalviria.android.R;
import app.resources2.ViewIds;

public class Toolbar extends androidx.appcompat.widget.Toolbar {

    public ImageView logo,navigationButton;
    public TextView title;
    public TextView subtitle;
    public ActionMenuView actionMenu;
    public View homeLayout;
    public View actions;
    public View applyButton;
    public View cancelButton;

    /**
     * Has no initializer, so a true value set by ensureInflated during the super constructor is
     * not reset after that constructor returns; the flag keeps the layout from being inflated
     * twice.
     */
    private boolean inflated;

    public Toolbar(Context context) {
        super(context);
        ensureInflated();
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ensureInflated();
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensureInflated();
    }

    /**
     * Called from every constructor and from the title, subtitle, logo and navigation find
     * methods, so those views exist even when a setter is reached before the constructor body
     * runs.
     */
    private void ensureInflated() {
        if (!inflated) {
            inflated = true;
            inflateLayout(getContext());
        }
    }

    /**
     * Undoes setActionListeners by showing the home layout and hiding the apply/cancel bar; the
     * click listeners already set on the buttons stay attached.
     */
    public void reset() {
        findHomeLayout();
        findActions();
        homeLayout.setVisibility(View.VISIBLE);
        actions.setVisibility(View.GONE);
    }

    public final void inflateLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.tut_widget_toolbar, this);
    }

    public final void findActionMenu() {
        if (actionMenu == null) {
            actionMenu = (ActionMenuView) findViewById(ViewIds.action_menu);
        }
    }

    /**
     * Apply and cancel are searched only inside the actions view, and only on the first call;
     * later calls reuse all three cached references.
     */
    public final void findActions() {
        if (actions == null) {
            actions = findViewById(ViewIds.actions);
            applyButton = actions.findViewById(ViewIds.apply);
            cancelButton = actions.findViewById(ViewIds.cancel);
        }
    }

    public final void findHomeLayout() {
        if (homeLayout == null) {
            homeLayout = findViewById(ViewIds.home_layout);
        }
    }

    public final void findLogo() {
        ensureInflated();
        if (logo == null) {
            logo = (ImageView) findViewById(ViewIds.logo);
        }
    }

    public final void findNavigationButton() {
        ensureInflated();
        if (navigationButton == null) {
            navigationButton = (ImageView) findViewById(ViewIds.navigation_button);
        }
    }

    public ActionMenuView getActionMenu() {
        findActionMenu();
        return actionMenu;
    }


    /**
     * Returns the menu of the inflated layout's action menu view, which is found on first use.
     */
    @Override
    public Menu getMenu() {
        ActionMenuView actionMenuView = getActionMenu();
        return actionMenuView.getMenu();
    }

    public final void findSubtitle() {
        ensureInflated();
        if (subtitle == null) {
            subtitle = (TextView) findViewById(ViewIds.sub_title);
        }
    }

    public final void findTitle() {
        ensureInflated();
        if (title == null) {
            title = (TextView) findViewById(ViewIds.title);
        }
    }

    /**
     * Hides the home layout, shows the actions bar and wires the two buttons; passing null for a
     * listener clears that button's handler.
     */
    public void setActionListeners(View.OnClickListener applyListener, View.OnClickListener cancelListener) {
        findHomeLayout();
        findActions();
        homeLayout.setVisibility(View.GONE);
        actions.setVisibility(View.VISIBLE);


        applyButton.setOnClickListener(applyListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    public void setHomeOnClickListener(View.OnClickListener onClickListener) {
        findNavigationButton();
        navigationButton.setOnClickListener(onClickListener);
    }

    /**
     * Any resId above zero shows the logo with that image; zero or a negative id hides it and
     * clears the drawable, so setLogo(0) leaves the logo gone and empty.
     */
    @Override
    public void setLogo(int resId) {
        findLogo();

        if (resId > 0) {
            logo.setVisibility(View.VISIBLE);
            logo.setImageResource(resId);
        } else {
            logo.setVisibility(View.GONE);
            logo.setImageDrawable(null);
        }
    }

    @Override
    public void setLogoDescription(int resId) {
        findLogo();
        logo.setContentDescription(getContext().getText(resId));
    }

    @Override
    public void setLogoDescription(CharSequence description) {
        findLogo();
        logo.setContentDescription(description);
    }

    @Override
    public void setNavigationContentDescription(int resId) {
        findNavigationButton();
        navigationButton.setContentDescription(getContext().getText(resId));
    }

    @Override
    public void setNavigationContentDescription(CharSequence description) {
        findNavigationButton();
        navigationButton.setContentDescription(description);
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        findNavigationButton();
        navigationButton.setImageDrawable(icon);
    }

    @Override
    public void setNavigationIcon(int resId) {
        findNavigationButton();
        navigationButton.setImageResource(resId);
    }

    /**
     * Wraps the toolbar listener type in the ActionMenuView listener type; the wrapper forwards
     * each clicked item and returns the listener's result as the handled flag.
     */
    @Override
    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        findActionMenu();
        actionMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemClick(item);
            }
        });
    }

    /**
     * Resolves the string through the view's context and reuses the CharSequence overload, so its
     * empty-text rule applies.
     */
    @Override
    public void setSubtitle(int resId) {
        setSubtitle(getContext().getString(resId));
    }

    /**
     * Null or empty text hides the subtitle without calling setText, so the previous text stays in
     * the hidden view.
     */
    @Override
    public void setSubtitle(CharSequence subtitleText) {
        findSubtitle();
        if (!TextUtils.isEmpty(subtitleText)) {
            subtitle.setVisibility(VISIBLE);
            subtitle.setText(subtitleText);
        } else {
            subtitle.setVisibility(GONE);
        }
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        findSubtitle();
        subtitle.setTextAppearance(context, resId);
    }

    @Override
    public void setSubtitleTextColor(int color) {
        findSubtitle();
        subtitle.setTextColor(color);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    /**
     * Same rule as setSubtitle: null or empty text hides the title and leaves its old text in
     * place, while any other text is set and shown.
     */
    @Override
    public void setTitle(CharSequence titleText) {
        findTitle();
        if (!TextUtils.isEmpty(titleText)) {
            title.setVisibility(VISIBLE);
            title.setText(titleText);
        } else {
            title.setVisibility(GONE);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        findTitle();
        title.setTextAppearance(context, resId);
    }

    @Override
    public void setTitleTextColor(int color) {
        findTitle();
        title.setTextColor(color);
    }

}
