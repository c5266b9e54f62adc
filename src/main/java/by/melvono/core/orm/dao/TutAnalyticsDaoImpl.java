/*
 * Plain ORMLite DAO for TutAnalytics rows with Integer keys; it only binds the entity class to the
 * base implementation.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.ta.TutAnalytics;

import com.j256.ormlite.support.ConnectionSource;

public class TutAnalyticsDaoImpl extends NewsBaseDaoImpl<TutAnalytics, Integer> {
    public TutAnalyticsDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, TutAnalytics.class);
    }
}
