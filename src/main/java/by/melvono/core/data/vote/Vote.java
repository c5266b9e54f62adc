/*
 * ORMLite entity for a vote on a comment, holding a thread id, a comment id, an account id and a
 * boolean vote, plus a row id that the database generates. The table name is left to ORMLite's
 * default, and the column names come from the public constants.
 */
package by.melvono.core.data.vote;

import by.melvono.core.orm.dao.VoteImpl;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = VoteImpl.class)
public class Vote {
    public final static String ID = "id";
    public final static String ID_ACC = "id_acc";
    public final static String THREADID = "threadId";
    public final static String IDCOMM = "idComm";
    public final static String VOTE = "vote";

    @DatabaseField(columnName = Vote.ID, generatedId = true)
    int id;
    @DatabaseField(columnName = Vote.THREADID)
    String threadId;
    @DatabaseField(columnName = Vote.IDCOMM)
    int idComment;
    @DatabaseField(columnName = Vote.ID_ACC)
    String idAcc;
    @DatabaseField(columnName = Vote.VOTE)
    public boolean vote;

    public Vote() {
    }

    /**
     * The generated id stays unset until ORMLite inserts the row.
     */
    public Vote(String threadId, int idComment, String idAcc, boolean vote) {
        this.threadId = threadId;
        this.idComment = idComment;
        this.idAcc = idAcc;
        this.vote = vote;
    }
}
