/*
 * Article DAO with integer keys that adds loadArticle, which takes an article and an id.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.data.article.Article;

import com.j256.ormlite.dao.Dao;

public interface ArticleDao extends Dao<Article, Integer> {
    public Article loadArticle(final Article article,final int id);
}
