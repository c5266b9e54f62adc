/*
 * News list screen for one category, read from the "catID" argument (default -1). It builds its
 * adapter from the hosting activity's read-news checker, marks inserted slots in the list, and
 * loads pages by first counting audio items and then asking the repository for a cached category
 * page.
 */
package app.news3;

import android.os.Bundle;

import by.dalviria.android.activity.BaseMenuFragmentActivity;

import java.util.List;

import io.reactivex.SingleSource;
import io.reactivex.Single;

import app.news.NewsAdapter;

import app.core.dispatch.NewsRepository;

import news.fragment.NewsItem2;
import news.fragment.NewsListFragment;
import news.fragment.NoticeWrapperAdapter;

import decoration.ItemSelectionProvider;

public class NewsFragment extends NewsListFragment<NewsAdapter>{
    public int catId2;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key both leave -1, which is not 440, so numbered slots
        // stay enabled.
        catId2 = (getArguments() != null) ? getArguments().getInt("catID", -1) : -1;
    }
    
    @Override
    public boolean hasFooter(){
        return true;
    }
    
    @Override
    public NewsAdapter buildAdapter(List<NewsItem2> baseItems){
        return new NewsAdapter(baseItems, ((BaseMenuFragmentActivity)getActivity()).getReadNewsChecker(), false,
            this::openItem);
    }
    
    @Override
    public String getScreenName(){
        return "rubric_news";
    }
    
    @Override
    public ItemSelectionProvider buildDecorator(NoticeWrapperAdapter<NewsAdapter> wrapped, int inputColumnCount){
        // an inserted slot sits at position 3 and then every 13 positions
        return new ItemSelectionProvider(){
            @Override
            public boolean isAdPosition(int realPos){
                return (realPos % 13) == 3;
            }
            
            @Override
            public int getSelectionType(int realPos){
                // Returns a 1-based slot number: realPos 3 gives 1, 15 still gives 1, 16 gives 2;
                // category 440, a zero column count or any position before 3 gives 0.
                if(catId2 != 440 && inputColumnCount > 0 && realPos >= 3)
                    return (realPos - 3) / 13 + 1;
                return 0;
            }
        };
    }
    
    @Override
    public Single<List<NewsItem2>> loadPageObservable(NewsRepository repository, int columnCount, int imageWidth, int imageHeight, boolean isPortrait){
        // A failed count becomes -1 instead of failing the page load.
        return countAudioItems(true)
            .onErrorResumeNext(Single.just(-1))
            .flatMap(integer -> loadPage(repository, columnCount, imageWidth, imageHeight, isPortrait, integer));
    }
    
    private static SingleSource<List<NewsItem2>> loadPage(NewsRepository repository, int columnCount, int imageWidth, int imageHeight, boolean isPortrait, Integer audioOffset) {
        // The flag is true only when the count is zero, negative, or the -1 from a failed count.
        return repository.categoryNewsCached(columnCount, imageWidth, imageHeight, audioOffset <= 0, isPortrait);
    }
    
    @Override
    public void onItemsAssigned(List<NewsItem2> baseItems){
        getCurrentAdapter().addItems(baseItems);
    }
}
