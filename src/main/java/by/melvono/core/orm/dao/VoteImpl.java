/*
 * Keeps one vote per thread, comment and account. getVote reads that vote, and setVote replaces it
 * by deleting any matching rows and then creating a new one.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.cache.dao.NewsBaseDaoImpl;
import by.melvono.core.data.vote.Vote;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class VoteImpl extends NewsBaseDaoImpl<Vote, String> implements VoteDao {
    public VoteImpl(ConnectionSource connectionSource) {
        super(connectionSource, Vote.class);
    }

    public Vote getVote(String threadId, int idComm, String idAcc) throws SQLException {
        // A null threadId returns null without running a query.
        if (threadId == null) {
            return null;
        }

        Vote vote = null;
        QueryBuilder<Vote, String> b = queryBuilder();
        b.where()
         .eq("threadId", threadId)
         .and()
         .eq("idComm", idComm)
         .and()
         .eq("id_acc", idAcc);
        List<Vote> list = query(b.prepare());
        // If several rows match, the first one returned is used; an empty result leaves the vote
        // null.
        if (list != null && list.size() > 0) {
            vote = list.get(0);
        }
        return vote;
    }

    public void setVote(String threadId, int idComm, String idAcc, boolean isUp)
            throws SQLException {
        // Every row with the same thread, comment and account is deleted first, so after the new
        // vote is written only one vote exists for that combination.
        DeleteBuilder<Vote, String> b = deleteBuilder();
        b.where()
         .eq("threadId", threadId)
         .and()
         .eq("idComm", idComm)
         .and()
         .eq("id_acc", idAcc);
        b.delete();
        createOrUpdate(new Vote(threadId, idComm, idAcc, isUp));
    }
}
