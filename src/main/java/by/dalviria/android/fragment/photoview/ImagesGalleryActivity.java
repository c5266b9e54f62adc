/*
 * Shows the images of one article in a swipeable full-screen pager, starting at the image the
 * caller opened. onCreate reads the start URL, article id and locale from the intent. loadArticle
 * fetches the article on a background executor, and collectImages turns its non-video images for
 * the chosen locale into pager items and picks the start index. showGallery then builds the pager
 * on the main thread. Each page loads its image with Picasso; once the image is loaded, a long
 * press offers to save it as a PNG in the public Pictures folder, and the header shows the page
 * number and image title.
 */
package by.dalviria.android.fragment.photoview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import news.base.BaseNewsActivity;


import by.melvono.core.data.article.Article;
import by.melvono.core.data.article.Image;
import by.melvono.core.service.TutByAPI;
import by.dalviria.android.R;
import by.dalviria.android.activity.BaseMenuFragmentActivity;
import by.dalviria.shared.ui.menu.NoSelectionMenuItem;

import errors.ErrorConsumer;

import executors.AppExecutors;

import base.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import uk.co.senab.photoview.PhotoView;

import app.text.CollectionUtils;
import app.text.Strings;

public class ImagesGalleryActivity extends BaseNewsActivity {

    public String imageUrl;
    public String normalizedImageUrl;
    /**
     * Index of the start page. It stays 0 when no image matches the opened URL; collectImages
     * writes it on the background thread before showGallery reads it.
     */
    public int selectedIndex;
    public int articleId;
    public String locale;
    public ViewPager viewPager;

    /**
     * Each page is a PhotoView created on demand and used directly as the page key. This is why
     * isViewFromObject compares by identity and destroyItem casts the key back to a View.
     */
    public static class PhotoPagerAdapter extends PagerAdapter {
        public Activity activity;

        public List<ImageItem> items;

        public PhotoPagerAdapter(Activity context, List<ImageItem> items) {
            this.activity = context;
            this.items = items;
        }

        public final void saveToGallery(Bitmap bitmap, String url) {

            File appDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Zerkalo");
            // mkdirs returns false when the folder already exists, so exists() is checked too. If
            // the folder cannot be made, nothing is saved and no toast appears.
            if (appDir.mkdirs() || appDir.exists()) {

                // The file takes the last URL segment as its name, e.g. a URL ending in /a/n1.jpg
                // saves as n1.jpg, so two images with the same last segment overwrite each other.
                String[] name = url.split("/");
                File file = new File(appDir, name[name.length - 1]);

                saveBitmap(bitmap, file);

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The media scanner only accepts file uris.
                Uri picUri = Uri.fromFile(file);
                mediaScanIntent.setData(picUri);
                activity.sendBroadcast(mediaScanIntent);
                // Saving runs off the main thread, where no toast can be shown.
                activity.runOnUiThread(() -> Toast.makeText(activity, R.string.added_to_gallery, Toast.LENGTH_LONG).show());
            }
        }

        public final void saveBitmap(Bitmap bitmap, File filePath) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(filePath);
                // The bitmap is always written as PNG, whatever the file name says; the quality
                // value 100 has no effect for PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (IOException e) {
                // Errors are passed on, so the caller does not carry on as if the write succeeded.
                throw new RuntimeException(e);
            } finally {
                // The stream is closed even if compress fails; an error on close is only printed.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public View instantiateItem(final ViewGroup container, int position) {
            final ImageItem item = items.get(position);
            final PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // into shows the image in the page, and fetch with the same request reports when it
            // has loaded. The long-press save is only wired after that success, so a page whose
            // image failed to load offers no save.
            final RequestCreator request =
                Picasso.get().load(item.getUrl());
            request.into(photoView);
            request.fetch(new Callback.EmptyCallback() {
                @Override
                public void onSuccess() {
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            new AlertDialog.Builder(container.getContext())
                                    .setItems(new String[]{activity.getString(R.string.title_save_photo)},
                                        (dialog, which) ->
                                            io.reactivex.Completable.create(subscriber -> {
                                                try {
                                                    saveToGallery(request.get(), item.getUrl());

                                                    subscriber.onComplete();
                                                } catch (IOException e) {
                                                    subscriber.onError(e);
                                                }
                                            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, new ErrorConsumer()))
                                    .create()
                                    .show();
                            // Returning true consumes the long press, so no further click handling
                            // runs.
                            return true;
                        }
                    });
                }
            });

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public static class ImageItem {
            public String title;
            public String url;

            public ImageItem(String title, String url) {
                this.title = title;
                this.url = url;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }
    }

    /**
     * Locale "ru" picks the Russian image list; other locales pick the Belarusian one. Each item
     * prefers the original image URL over the regular one. The start index is matched against both
     * the raw and the normalized opened URL, and if several images match, the last one wins.
     */
    private List collectImages(Article data) {
        List items = new ArrayList();
        int idx = 0;
        for (final Image image : CollectionUtils.filter(Strings.areEqual(locale, "ru") ? data.getImages() : data.getImagesBel(), ImagesGalleryActivity::isImage)) {
            items.add(new PhotoPagerAdapter.ImageItem(image.getTitle(), image.getOriginalImageUrl() != null ? image.getOriginalImageUrl() : image.getUrl()));
            if (matchesImageUrl(image, imageUrl) || matchesImageUrl(image, normalizedImageUrl))
                selectedIndex = idx;
            idx++;
        }

        return items;
    }

    private void showGallery(List items) {
        setupPager(items, selectedIndex);
    }

    private void onExitClicked(View view) {
        finish();
    }

    public static boolean isImage(final Image image) {
        return !image.isVideo();
    }

    // Drops the path segments between the ".by/" host part and the last segment starting with "n".
    public static String normalizeImageUrl(String url) {
        // Example: x.by/a/b/n1.jpg gives group 1 x.by/, group 2 a/b/ and group 3 n1.jpg, so the
        // result is x.by/n1.jpg. A URL with no .by/ part followed by an n-segment is returned
        // unchanged.
        Pattern pattern = Pattern.compile("(.*\\.by/)(.*/)(n.*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(url);
        while (matcher.find()) {
            String gallery = matcher.group(2);
            if (gallery != null)
                return matcher.group(1) + matcher.group(3);
        }
        return url;
    }

    public final boolean matchesImageUrl(Image image, String url) {
        // Compares against both the regular and the original URL, since collectImages may show
        // either one.
        return image.getUrl().equals(url) || (image.getOriginalImageUrl() != null && image.getOriginalImageUrl().equals(url));
    }

    public TutByAPI getApi() {
        return getApp().getApi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.view_pager_img);

        imageUrl = getIntent().getStringExtra("idimg");
        // The normalized form gives collectImages a second candidate for finding the start image.
        normalizedImageUrl = normalizeImageUrl(imageUrl);
        // -1 stands for no article id being passed.
        articleId = getIntent().getIntExtra("id", -1);
        locale = getIntent().getStringExtra("locale");

        loadArticle();
    }

    public final void loadArticle() {
        // Mapping runs on the background executor and showGallery runs on the main thread, where
        // views may be touched. Errors are only printed, which leaves the pager empty.
        addSubscription(getApi().getArticle(articleId)
            .map(this::collectImages)
            .subscribeOn(io.reactivex.schedulers.Schedulers.from(AppExecutors.background))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(this::showGallery, Throwable::printStackTrace));
    }

    @Override
    public void openFragment(Class<? extends BaseFragment> clazz, Bundle args) {
        // Menu navigation from the gallery is handed to BaseMenuFragmentActivity, which receives
        // the fragment class and its arguments as extras. The menu selection is cleared first.
        resetNavigation();
        onItemSelected(new NoSelectionMenuItem());
        Intent intent = new Intent(this, BaseMenuFragmentActivity.class);
        intent.putExtra("fragment", clazz);
        intent.putExtra("arguments", args);
        startActivity(intent);
    }

    /**
     * position must be a valid index into items. The counter is 1-based, e.g. position 2 of 5
     * images passes 3 and 5 to the gallery title. An empty trimmed title hides the author line but
     * keeps its space, because it is INVISIBLE rather than GONE.
     */
    public final void updateHeader(List<PhotoPagerAdapter.ImageItem> items, int position) {
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.txt_gallery_title, position + 1, items.size()));
        String text = items.get(position).getTitle().trim();
        final TextView textAuthor = (TextView) findViewById(R.id.textAuthor);
        textAuthor.setText(text);
        textAuthor.setVisibility(text.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public final void setupPager(final List<PhotoPagerAdapter.ImageItem> items, int position) {
        viewPager.setAdapter(new PhotoPagerAdapter(this, items));
        viewPager.setCurrentItem(position);
        // An empty list has no item to describe, and updateHeader would fail on get(position).
        if (!items.isEmpty())
            updateHeader(items, position);
        findViewById(R.id.exit).setOnClickListener(this::onExitClicked);
        // The listener is added after setCurrentItem, so the first header comes from the explicit
        // call above and later ones from page changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateHeader(items, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getToolbarResId() {
        return 0;
    }

    @Override
    public int getContainerResId() {
        return 0;
    }

    @Override
    public int getAppBarId() {
        return 0;
    }

    @Override
    public int getDrawerLayoutId() {
        return R.id.drawerLayout;
    }

    @Override
    public int getSelectedGroup() {
        return -1;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_view_pager;
    }
}
