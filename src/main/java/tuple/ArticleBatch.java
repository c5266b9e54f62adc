package tuple;

import java.util.List;

import by.melvono.core.data.article.Article;
import news.fragment.NewsItem2;

/**
 * The pager's articles, the position of the opened one among them, and the opened article.
 */
public class ArticleBatch {
    private final List<NewsItem2> items;
    private final int index;
    private final Article article;

    public ArticleBatch(List<NewsItem2> items, int index, Article article) {
        this.items = items;
        this.index = index;
        this.article = article;
    }

    public List<NewsItem2> first() {
        return items;
    }

    public Integer second() {
        return index;
    }

    public Article third() {
        return article;
    }
}
