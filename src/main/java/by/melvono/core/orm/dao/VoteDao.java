/*
 * ORMLite DAO contract for Vote rows with String keys, adding no methods.
 */
package by.melvono.core.orm.dao;

import by.melvono.core.data.vote.Vote;

import com.j256.ormlite.dao.Dao;

public interface VoteDao extends Dao<Vote, String> {
}
